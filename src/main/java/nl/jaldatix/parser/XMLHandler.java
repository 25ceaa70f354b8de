/*
 * The constructor parses the whole text at once with the platform DOM parser. toObject then copies
 * the element tree recursively into XMLObjects, and the result is kept for getXMLResult.
 */
package nl.jaldatix.parser;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses an XML text into a tree of XMLObject. getXMLResult gives the root element, or null when
 * the text is not well-formed XML.
 */
public class XMLHandler {
	/**
	 * Stays null when parsing throws.
	 */
	private XMLObject mResult;

	public XMLHandler(String xml) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			mResult = toObject(root);
		} catch (Exception e) {
			// Every exception is logged and swallowed, so callers must check for a null result.
			Log.e("XMLHandler", "cannot parse xml", e);
		}
	}

	private static XMLObject toObject(Element element) {
		XMLObject object = new XMLObject(element.getTagName());
		StringBuilder text = new StringBuilder();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				object.addChild(toObject((Element) node));
			} else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				// Only direct text and CDATA are joined, so <a>x<b>z</b>y</a> gives a the value
				// "xy" and b the value "z".
				text.append(node.getNodeValue());
			}
		}
		object.setValue(text.toString());
		return object;
	}

	public XMLObject getXMLResult() {
		return mResult;
	}
}
