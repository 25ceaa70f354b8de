package nl.jaldatix.parser;

import java.util.ArrayList;

/**
 * One element of a parsed XML document: its name, its text and its child elements.
 */
public class XMLObject {
	private String mName;
	private String mValue = "";
	private ArrayList<XMLObject> mChildren = new ArrayList<XMLObject>();

	public XMLObject(String name) {
		mName = name;
	}

	void setValue(String value) {
		mValue = value;
	}

	void addChild(XMLObject child) {
		mChildren.add(child);
	}

	/**
	 * The first child element with this name, or null.
	 */
	public XMLObject getChild(String name) {
		for (XMLObject child : mChildren) {
			if (child.mName.equals(name)) {
				return child;
			}
		}
		return null;
	}

	public ArrayList<XMLObject> getChildren() {
		return mChildren;
	}

	/**
	 * The children of the child element with this name, or the fallback when there is no such child.
	 */
	public ArrayList<XMLObject> optChildren(String name, ArrayList<XMLObject> fallback) {
		XMLObject child = getChild(name);
		return child != null ? child.mChildren : fallback;
	}

	/**
	 * The element's text, trimmed.
	 */
	public String getStringValue() {
		return mValue.trim();
	}

	/**
	 * The text as a number, or null when it is not one.
	 */
	public Long getLongValue() {
		try {
			return Long.valueOf(getStringValue());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Integer getIntegerValue() {
		try {
			return Integer.valueOf(getStringValue());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
