package nl.jaldatix.reader.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.jaldatix.parser.XMLHandler;
import nl.jaldatix.parser.XMLObject;

/**
 * A downloaded edition: the folder that holds its index.xml (pages and their modules), the page
 * thumbnails and its articles.txt.
 */
public class Edition {
	private String mFolder;
	public ArrayList<Page> Pages = new ArrayList<Page>();
	private HashMap<Long, Article> mArticles = new HashMap<Long, Article>();

	/**
	 * @param folder the edition folder, ending with a separator
	 */
	public Edition(String folder) {
		mFolder = folder;
		try {
			XMLObject root = new XMLHandler(FileUtils.readFileToString(new File(folder + "index.xml"), "UTF-8")).getXMLResult();
			ArrayList<XMLObject> pages = root.optChildren("Pages", new ArrayList<XMLObject>());
			for (XMLObject page : pages) {
				Pages.add(new Page(page));
			}
		} catch (Exception e) {
			Log.e("Edition", "no pages in " + folder, e);
		}
		try {
			Article[] articles = new Gson().fromJson(FileUtils.readFileToString(new File(folder + "articles.txt"), "UTF-8"), Article[].class);
			for (Article article : articles) {
				mArticles.put(article.ID, article);
			}
		} catch (Exception e) {
			Log.e("Edition", "no articles in " + folder, e);
		}
	}

	public Article getArticleById(Long id) {
		return mArticles.get(id);
	}

	/**
	 * The thumbnail of the page (0-based) that the download saved, or null when there is none.
	 */
	public Bitmap getMagazinePageThumb(Context context, int page) {
		if (page < 0 || page >= Pages.size() || Pages.get(page).Thumbnail.isEmpty()) {
			return null;
		}
		String thumbnail = Pages.get(page).Thumbnail;
		return BitmapFactory.decodeFile(mFolder + thumbnail.substring(thumbnail.lastIndexOf("/") + 1));
	}

	/**
	 * One page of index.xml: its thumbnail URL, its optional sound URL and its modules.
	 */
	public static class Page {
		public String Thumbnail = "";
		public String Audio;
		public ArrayList<Module> Modules = new ArrayList<Module>();

		Page(XMLObject page) {
			if (page.getChild("Thumbnail") != null) {
				Thumbnail = page.getChild("Thumbnail").getStringValue();
			}
			if (page.getChild("Audio") != null) {
				Audio = page.getChild("Audio").getStringValue();
			}
			for (XMLObject module : page.optChildren("Modules", new ArrayList<XMLObject>())) {
				Modules.add(new Module(module));
			}
		}
	}
}
