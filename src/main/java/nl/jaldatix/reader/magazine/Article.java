package nl.jaldatix.reader.magazine;

import java.io.Serializable;

/**
 * An article of an edition, as listed in its articles.txt (a JSON array of these objects).
 */
public class Article implements Serializable {
	private static final long serialVersionUID = 1L;

	public Long ID;
	public String Title;
	public String Text;
}
