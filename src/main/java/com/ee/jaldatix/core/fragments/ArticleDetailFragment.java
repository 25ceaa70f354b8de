/*
 * Shows one article from a list in a fragment: a swipeable image pager, title, author, date,
 * category, and an HTML body in a WebView, plus share, favourite, text-size, read-aloud, in-page
 * search and previous/next controls. onCreateView picks the article and builds the views, and
 * onResume starts a fresh TextToSpeech engine and fills the views through setDetails. onPause
 * shuts that engine down again. setDetails decodes the article's typed content items into the
 * title, subtitle, intro and body fields, which the click handlers and the speech task reuse
 * afterwards. Previous/next change selectedPos and start a slide animation whose callbacks come
 * back to this fragment.
 */
package com.ee.jaldatix.core.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.activities.PreviewActivity;
import com.ee.jaldatix.core.activities.WebActivity;
import com.ee.jaldatix.core.adapters.ArticleImageAdapter;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.ad.AdDTO;
import com.ee.jaldatix.core.dto.ad.AdManager;
import com.ee.jaldatix.core.dto.ad.AdPosition;
import com.ee.jaldatix.core.dto.article.ArticleContentDTO;
import com.ee.jaldatix.core.dto.article.ArticleDTO;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.views.BetterPopupWindow;
import com.google.common.base.Splitter;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.jaldatix.tagmanager.TagManagerUtil;

/**
 * Listens for clicks on its own controls and for the slide animation started by previous/next, so
 * both interfaces route back into this one instance.
 */
public class ArticleDetailFragment extends Fragment implements View.OnClickListener,
		Animation.AnimationListener {

	protected View detailView;
	protected LinearLayout magazineContentLl;
	/**
	 * Intent extra key under which the image URL list is passed to PreviewActivity.
	 */
	public static final String ARTICLE_IMAGE_URLS = "image_url_list";

	protected ImageView searchBtn, favoriteBtn, previewIv, shareBtn,
			resizeBtn, soundBtn, closeIv;
	protected TextView titleTv, authorTv, dateTv, categoryTv, latestMagTv,
			specialMagTv, remainingTimeValuesTv;
	protected TextView buyBtn, subscribeBtn;
	protected View previousBtn, nextBtn, contentLayout, purchaseLayout,
			detailLayout, nextPreviousView, remainingLL;
	protected WebView detailWv;

	/**
	 * articleList and selectedPos together give the article currently shown; previous/next move
	 * selectedPos within the list.
	 */
	protected List<ArticleDTO> articleList;
	protected int selectedPos;
	protected boolean isFavorite;
	protected ArticleDTO articleObj;

	protected CirclePageIndicator mIndicator;
	protected ViewPager articleVp;

	protected ArticleImageAdapter imageAdapter;
	protected ProgressDialog progressDialog;

	protected String subTitle = "";
	protected String description = "";
	protected String title = "";
	protected String intro = "";

	protected ScrollView theScrollView;

	protected View articleDetailLl;

	protected boolean isSizeChanged = false;
	/**
	 * Image URLs of the current article; the same list is given to the pager adapter, so after
	 * setDetails it always holds at least one entry (a placeholder when the article has none).
	 */
	protected ArrayList<String> imgUrlList = new ArrayList<String>();
	protected List<String> ttsList = new ArrayList<String>();

	protected String categoryTitle = "";

	protected TextToSpeech textToSpeech;
	/**
	 * True only between a successful TextToSpeech init and the next onPause; speech calls are
	 * guarded by it where noted.
	 */
	private boolean ttsWorks = false;
	protected String ttsContent;

	/**
	 * Ads for the article screen, loaded once when the fragment is built with an article list.
	 */
	private List<AdDTO> _ads = new ArrayList<>();

	public ArticleDetailFragment() {

	}

	/**
	 * Selects articleList.get(pos) right away, so pos must be a valid index into a non-empty list.
	 */
	public ArticleDetailFragment(List<ArticleDTO> articleList, int pos,
			String categoryTitle, boolean isFavorite) {
		selectedPos = pos;
		this.articleList = articleList;
		articleObj = articleList.get(selectedPos);
		this.categoryTitle = categoryTitle;
		this.isFavorite = isFavorite;
		_ads = AdManager.getAdsForScreen(AdDTO.AdScreen.ArticleMessage);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		detailView = inflater.inflate(R.layout.article_detail_core, container,
				false);

    // A serialized "article" in the arguments takes priority over the article picked in the
    // constructor.
    Bundle bundle = getArguments();

    if(bundle != null)
      articleObj = (ArticleDTO)bundle.getSerializable("article");

    // Falls back to the list entry at selectedPos only when neither the arguments nor the
    // constructor gave an article.
    if (articleObj == null && articleList.size() > 0)
      articleObj = articleList.get(selectedPos);

		LinearLayout ad_bottomLL = (LinearLayout) detailView.findViewById(R.id.articledetail_ad_bottom);
		// Position -1 is passed to ask the ad manager for the bottom slot; the bottom container
		// stays as laid out unless an ad is found there.
		AdPosition bottomAd = AdManager.isAdOnPosition(_ads, -1);
		if(bottomAd.hasAd){
			ad_bottomLL.addView(AdManager.createNewView(LayoutInflater.from(Core.getInstance().getCoreSetup().getAppContext()),null,bottomAd.ad,getActivity(),true,true));
			ad_bottomLL.setVisibility(View.VISIBLE);
		}
		Log.d("EELCO-DETAIL","created, preAds");

		initView(detailView);
		setListeners();

		// articleObj must be non-null here, since its title is read for the screen tracking event.
		TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(), "articleDetailScreen",
				articleObj.articleTitle);
		return detailView;
	}

	@Override
	public void onResume() {
		// A new engine is made on every resume because onPause shuts the previous one down; until
		// onInit reports success, ttsWorks stays false and the sound button only shows the "not
		// available" toast.
		textToSpeech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {

			@Override
			public void onInit(int status) {
				if (status != TextToSpeech.ERROR) {
					// Speech is set to Dutch with rate and pitch both at 0.8 of normal.
					textToSpeech.setLanguage(new Locale("nl"));
					textToSpeech.setSpeechRate((float) 0.8); // setting speech
																// rate
					textToSpeech.setPitch((float) 0.8);
					ttsWorks = true;
				} else {
					showNoTTS();
				}
			}
		});

		// Details are refilled on each resume, so returning to the fragment redraws the current
		// articleObj.
		setDetails(articleObj);
    // Articles opened from the reader show their content directly and drop the remaining-articles,
    // magazine and navigation areas.
    if(articleObj.isFromReader){
      showArticleContent();
      hideContentForReader();
    }
		super.onResume();
	}

	private void showNoTTS(){
		CommonUtility.showToast(Core.getInstance().getCoreSetup().getAppContext(), getResources().getString(R.string.tts_not_available));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		// Stopping before shutdown ends any speech in progress; clearing ttsWorks makes later taps
		// act as if speech were unavailable until the next resume.
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
			ttsWorks = false;
		}
		super.onPause();
	}

	/* Initializing the layout control objects. */
	private void initView(View v) {
		// The dialog made here is dismissed at the end of setDetails.
		progressDialog = CommonUtility.getProgressDialog(getActivity(), "",
				getString(R.string.loading), false);

		detailLayout = v.findViewById(R.id.detail_ll);
		articleDetailLl = v.findViewById(R.id.article_detail_ll);
		remainingLL = v.findViewById(R.id.remainingarticles_ll);
		theScrollView = (ScrollView) v.findViewById(R.id.theScrollView);
		purchaseLayout = v.findViewById(R.id.article_detail_purchase_ll);
		purchaseLayout.setVisibility(View.GONE);
		contentLayout = v.findViewById(R.id.article_detail_content_ll);
		nextPreviousView = v.findViewById(R.id.nextprevious_rl);
		// Resets the scroll position so a newly shown article starts at its top.
		theScrollView.fullScroll(ScrollView.FOCUS_UP);
		theScrollView.smoothScrollTo(0, 0);

		latestMagTv = (TextView) v.findViewById(R.id.latest_tv);
		specialMagTv = (TextView) v.findViewById(R.id.special_tv);
		// Magazine links are hidden when no store name is configured for them.
		if (CoreConstant.lastEditionStoreName.isEmpty())
			latestMagTv.setVisibility(View.GONE);
		if (CoreConstant.lastEditionStoreName2.isEmpty())
			specialMagTv.setVisibility(View.GONE);

		titleTv = (TextView) v.findViewById(R.id.title_tv);
		authorTv = (TextView) v.findViewById(R.id.person_tv);
		dateTv = (TextView) v.findViewById(R.id.date_tv);
		categoryTv = (TextView) v.findViewById(R.id.category_tv);
		articleVp = (ViewPager) v.findViewById(R.id.article_vp);
		previewIv = (ImageView) v.findViewById(R.id.preview_iv);

		shareBtn = (ImageView) v.findViewById(R.id.share_btn);
		resizeBtn = (ImageView) v.findViewById(R.id.resize_btn);
		searchBtn = (ImageView) v.findViewById(R.id.search_btn);
		favoriteBtn = (ImageView) v.findViewById(R.id.favourite_btn);
		soundBtn = (ImageView) v.findViewById(R.id.sound_btn);
		soundBtn.setImageResource(R.drawable.ic_speak_off);

		previousBtn = v.findViewById(R.id.previous_btn);
		nextBtn = v.findViewById(R.id.next_btn);

		buyBtn = (TextView) v.findViewById(R.id.buy_btn);
		subscribeBtn = (TextView) v.findViewById(R.id.subscribe_btn);

		detailWv = (WebView) v.findViewById(R.id.detail_wv);
		detailWv.getSettings().setDefaultTextEncodingName("utf-8");
		detailWv.setFocusable(false);

		closeIv = (ImageView) v.findViewById(R.id.article_detail_close_iv);
		mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
		remainingTimeValuesTv = (TextView) v
				.findViewById(R.id.remainingTimeValues_tv);
		magazineContentLl = (LinearLayout) v
				.findViewById(R.id.magazine_content_ll);

		// Favourites are shown on their own, so list navigation and the magazine area are removed.
		if (isFavorite) {
			nextPreviousView.setVisibility(View.GONE);
			previousBtn.setVisibility(View.GONE);
			nextBtn.setVisibility(View.GONE);
			magazineContentLl.setVisibility(View.INVISIBLE);
		}

		// At the first position the previous button is hidden; otherwise at the last position the
		// next button is hidden.
		if (selectedPos == 0) {
			previousBtn.setEnabled(false);
			previousBtn.setVisibility(View.INVISIBLE);
		} else if (selectedPos == articleList.size() - 1) {
			nextBtn.setEnabled(false);
			nextBtn.setVisibility(View.INVISIBLE);
		}
	}

	/* Click Listeners for the layout controllers. */
	private void setListeners() {

		previewIv.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		previousBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		resizeBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		latestMagTv.setOnClickListener(this);
		specialMagTv.setOnClickListener(this);
		soundBtn.setOnClickListener(this);
		favoriteBtn.setOnClickListener(this);
		subscribeBtn.setOnClickListener(this);
		closeIv.setOnClickListener(this);
	}


	/*
	 * Fills the views and the web view with the content of the given article.
	 */
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	protected void setDetails(ArticleDTO article) {
		Log.d("EELCO-DETAILS", "setDetails CALLED ! ! ! ! ! ! ! ! ! ");
		// Stores the article so the click handlers (favourite, share) act on the one being shown.
		articleObj = article;
		// an item that this article lacks shows nothing, not the previous article's
		title = subTitle = intro = description = "";
		titleTv.setText("");
		dateTv.setText("");
		categoryTv.setText("");
		if (authorTv != null)
			authorTv.setText("");
		// The favourite icon reflects whether the article is already stored among the saved
		// favourites.
		if (favoriteBtn != null) {
			if (FileUtility.getFavArticle(Core.getInstance().getCoreSetup().getAppContext(),
					articleObj.articleId) == null)
				favoriteBtn.setImageResource(R.drawable.ic_fav_no);
			else
				favoriteBtn.setImageResource(R.drawable.ic_fav_yes);
		}
		if (detailWv != null) {
			detailWv.invalidate();
			detailWv.setWebChromeClient(new WebChromeClient());
			detailWv.setWebViewClient(new WebViewClient());
		}

		// The image list is emptied before the content loop refills it, so images never carry over
		// from the previously shown article.
		imgUrlList.clear();

		if (imageAdapter != null)
			imageAdapter.notifyDataSetChanged();

		// Each content item carries a numeric type; the switch copies its text into the matching
		// field or view, and types not listed are ignored.
		List<ArticleContentDTO> contentList = article.contentList;
		for (int i = 0; i < contentList.size(); i++) {
			int fieldId = contentList.get(i).isType;
			String content = contentList.get(i).content;
			switch (fieldId) {
            case 1:
                title = content;
                if (title != null)
                    titleTv.setText(title.toUpperCase());
                break;
            // Types 12 and 5 both fill subTitle and only when non-empty, so when both appear the
            // later item in the list wins.
            case 12:
                if (!content.isEmpty())
                    subTitle = content;
                break;
            case 5:
                if (!content.isEmpty())
                    subTitle = content;
                break;
            case 6:
                intro = content;
                break;
            case 2:
                description = content;
                break;
            case 7:
                if (content != null)
                    if(authorTv != null)
                    authorTv.setText(content);
                break;
            case 4:
                // Each known pattern is tried in order and the first that parses sets the date
                // text; a value in day-month-year dash form fails the three ISO and RFC patterns
                // and is matched by "d-M-yyyy". If none parse, the date stays empty and one error
                // is logged per pattern.
                if (!content.equals("")) {
                    List<String> knownPatterns =
                            new ArrayList<>();
                    knownPatterns.add("yyyy-M-dd'T'HH:mm:ss");
                    knownPatterns.add("yyyy-M-dd'T'HH:mm:ssZ");
                    knownPatterns.add("EEE, dd MMM yyyy HH:mm:ss Z");
                    knownPatterns.add("yyyy-M-dd'T'HH:mm:ss");
                    knownPatterns.add("d-M-yyyy");
                    knownPatterns.add("d/M/yyyy");
                    SimpleDateFormat output =
                            new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                    for(String pattern : knownPatterns) {
                        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                        try {
                            Date
                                    formattedDate = sdf.parse(content);
                            dateTv.setText(output.format(formattedDate));
                            break;
                        } catch (ParseException e) {
                            Log.e("EELCO_date", "pattern error: "+pattern);
                        }
                    }
                }
                break;
            // Every non-empty type-3 item adds one image URL, so an article can have several pager
            // pages.
            case 3:
                if (!content.equals("")) {
                    imgUrlList.add(content);
                    if (imageAdapter != null)
                        imageAdapter.notifyDataSetChanged();
                }
                break;
            case 8:
                categoryTv.setText(content);
                break;
            }
		}

		// Starts at normal size; the resize button switches between this and the zoom dimension.
		detailWv.getSettings().setDefaultFontSize(
				(int) getResources().getDimension(R.dimen.article_web_normal));
		String desc_start = "";
		// A nine-character colour string such as "#ff123456" carries an alpha byte; dropping "#ff"
		// and re-adding "#" gives "#123456", a form CSS accepts.
		String titleColor = getResources().getString(R.color.magazine_title_text);
		if (titleColor.length() == 9) {
            titleColor = "#" + titleColor.substring(3);
        }
		// Intro and subtitle are placed in bold title colour above the body, intro first, and
		// skipped when empty.
		if (intro != null && !intro.isEmpty()) {
            desc_start = desc_start + "<div style=\"color:" + titleColor
                    + ";font-weight:bold;\">"
                    + intro
                    + "</div>";
        }
		if (subTitle != null && !subTitle.isEmpty()) {
            desc_start = desc_start + "<div style=\"color:" + titleColor
                    + ";font-weight:bold;\">"
                    + subTitle
                    + "</div>";
        }

		String style = "";
        detailWv.getSettings().setJavaScriptEnabled(true);
        detailWv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        detailWv.getSettings().setLoadWithOverviewMode(true);
        detailWv.setWebChromeClient(new WebChromeClient());
        // Link taps in the body are routed through NewsWebViewClient, replacing the plain client
        // set earlier in this method.
        detailWv.setWebViewClient(new NewsWebViewClient());
        // The head fixes the body font and forces images to the full WebView width with
        // proportional height.
        style =
                "<head><meta name='viewport' content='target-densitydpi=medium-dpi', width='device-width'/><style type=\"text/css\"> body,html{font-family:"
                        + CoreConstant.DefaultArticleFont
                        + ";}"
                        + "img{width:100%!important;height:auto!important;}"
                        + "</style></head>";
        // A null base URL loads the HTML as inline data, with the body trimmed and set at double
        // line height.
        detailWv.loadDataWithBaseURL(null, style
                        + "<div style='line-height: 2em'>" + desc_start
                        + description.trim() + "</div>", "text/html",
                "UTF-8", null);
			// With no images the preview tap target is hidden and a placeholder entry is added, so
			// the pager and the share action still have one item to use.
			if (imgUrlList.size() == 0) {
					previewIv.setVisibility(View.GONE);
					imgUrlList.add(ArticleImageAdapter.NO_IMAGE);
					if (imageAdapter != null)
							imageAdapter.notifyDataSetChanged();
					} else
					previewIv.setVisibility(View.VISIBLE);
					// The adapter is created once and reused for later articles; it is bound to
					// imgUrlList.
					if (imageAdapter == null)
							imageAdapter = new ArticleImageAdapter(getChildFragmentManager(), imgUrlList, false);
					imageAdapter.notifyDataSetChanged();
					// Detaching then reattaching the adapter makes the pager rebuild its pages for
					// the new image list instead of keeping old ones.
					articleVp.setAdapter(null);
					articleVp.setAdapter(imageAdapter);

					// The page indicator is shown only with two or more images; one image or the
					// placeholder hides it.
					if (imgUrlList.size() > 1) {
							articleVp.setOffscreenPageLimit(1);
							mIndicator.setViewPager(articleVp);
							mIndicator.setVisibility(View.VISIBLE);
						} else
							mIndicator.setVisibility(View.GONE);
						progressDialog.dismiss();

					}

	/**
	 * Blanks the main views and the image list when a slide animation starts, so the old article
	 * is not visible while moving; it needs initView and setDetails to have run, since it uses the
	 * adapter directly.
	 */
	private void clearDetails() {
		favoriteBtn.setImageResource(R.drawable.ic_fav_no);
		imgUrlList.clear();
		imageAdapter.notifyDataSetChanged();
		titleTv.setText("");
		dateTv.setText("");
		authorTv.setText("");
		previewIv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Opens the full-screen preview with every image URL of the article.
		if (id == R.id.preview_iv) {
            if (imgUrlList != null && imgUrlList.size() > 0) {
                TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().
                                getAppContext(), "articleimageButton",
                        title);
                startActivity(new Intent(getActivity(), PreviewActivity.class)
                        .putStringArrayListExtra(ARTICLE_IMAGE_URLS, imgUrlList));
            }
		} else if (id == R.id.share_btn) {
			// Running speech is stopped before sharing, and the sound icon is reset to match.
			if (ttsWorks && textToSpeech.isSpeaking()) {
				
				soundBtn.setImageResource(R.drawable.ic_speak_off);
				textToSpeech.stop();
			}
			TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "articleshareButton",
					title);
			// The image shared is the one on the pager's current page; the body is shared as plain
			// text stripped of HTML.
			InternetUtility.share(getActivity(), title, Html.fromHtml(
					description).toString(), imgUrlList.get(articleVp
					.getCurrentItem()), articleObj.articleTitle,true);
		} else if (id == R.id.sound_btn) {
			TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "articlespeakButton",
					title);

			// A tap starts reading when idle and stops it when speaking; the text is prepared on a
			// background thread pool.
			if (ttsWorks) {
				if (!textToSpeech.isSpeaking()) {
					soundBtn.setImageResource(R.drawable.ic_speak_on);
					new ComputeSpeechTextAsynchTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					// else option for The If
					soundBtn.setImageResource(R.drawable.ic_speak_off);
					textToSpeech.stop();
				}
			} else {
				showNoTTS();
			}

		} else if (id == R.id.search_btn) {
			// The popup opens slightly to the left of the search button, by the -60 offset.
			SearchPopupWindow popup = new SearchPopupWindow(v);
			TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "articlesearchButton",
					title);
			popup.showLikePopDownMenu(-60, 0);
		} else if (id == R.id.previous_btn) {
			// At the first article the button is just hidden again and nothing else happens.
			if (selectedPos == 0) {
				previousBtn.setEnabled(false);
				previousBtn.setVisibility(View.INVISIBLE);
				return;
			}
			if (ttsWorks && textToSpeech.isSpeaking()) {
				soundBtn.setImageResource(R.drawable.ic_speak_off);
				textToSpeech.stop();
			}

			if (!nextBtn.isEnabled()) {
				nextBtn.setEnabled(true);
				nextBtn.setVisibility(View.VISIBLE);
			}
			// Steps back one, then checks that position and up to two more before it, keeping the
			// first that holds a non-null article; if none do, it ends two positions before the
			// stepped one.
			selectedPos--;
			int tryPos = selectedPos;
			// Look up to three positions back for an existing article.
			for (int i = 0; i < 3; i++) {
				tryPos = selectedPos - i;
				if (tryPos < articleList.size()) {
					if (articleList.get(tryPos) != null) {
						break;
					}
				}
			}
			selectedPos = tryPos;

			if (selectedPos == 0) {
				previousBtn.setEnabled(false);
				previousBtn.setVisibility(View.INVISIBLE);
			}
			TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(),
					"previousarticleButton", "Previous article");
			// The view slides right; this fragment's animation callbacks then clear the old
			// details on start.
			CommonUtility.slideToRight(articleDetailLl, this);
		} else if (id == R.id.next_btn) {
			// At the last article the button is hidden again and nothing else happens.
			if (selectedPos == articleList.size() - 1) {
				nextBtn.setEnabled(false);
				nextBtn.setVisibility(View.INVISIBLE);
				return;
			}
			if (textToSpeech.isSpeaking()) {
				soundBtn.setImageResource(R.drawable.ic_speak_off);
				textToSpeech.stop();
			}

			if (!previousBtn.isEnabled()) {
				previousBtn.setEnabled(true);
				previousBtn.setVisibility(View.VISIBLE);
			}

			// Steps forward one, then checks that position and up to two after it within the list,
			// keeping the first non-null article; for example, from 4 with entry 5 null and 6
			// present it lands on 6.
			selectedPos++;
			int tryPos = selectedPos;
			// Look up to three positions ahead for an existing article.
			for (int i = 0; i < 3; i++) {
				tryPos = selectedPos + i;
				if (tryPos < articleList.size()) {
					if (articleList.get(tryPos) != null) {
						break;
					}
				}
			}
			selectedPos = tryPos;

			// Reaching the last index hides the next button so the list end cannot be passed.
			if (selectedPos == articleList.size() - 1) {
				nextBtn.setEnabled(false);
				nextBtn.setVisibility(View.INVISIBLE);
			}
			TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(),
					"nextarticleButton", "Next article");
			CommonUtility.slideToLeft(articleDetailLl, this);

		} else if (id == R.id.favourite_btn) {
			// Toggles the favourite: a missing entry is added and the icon filled, an existing one
			// is removed and the icon emptied.
			if (FileUtility.getFavArticle(Core.getInstance().getCoreSetup().getAppContext(),
					articleObj.articleId) == null) {
				TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(),
						"addfavouritearticleButton", title);
				favoriteBtn.setImageResource(R.drawable.ic_fav_yes);
				FileUtility.addArticleToFav(Core.getInstance().getCoreSetup().getAppContext(), articleObj);
			} else {
				TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(),
						"removefavouritearticleButton", title);
				favoriteBtn.setImageResource(R.drawable.ic_fav_no);
				FileUtility.removeFavArticles(Core.getInstance().getCoreSetup().getAppContext(), articleObj);
			}
		} else if (id == R.id.resize_btn) {
			// Each tap flips between zoom and normal default font size in the WebView.
			isSizeChanged = !isSizeChanged;
			if (isSizeChanged) {
				TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(),
						"articleresizeButton", title);
				detailWv.getSettings().setDefaultFontSize(
						(int) getResources().getDimension(
								R.dimen.article_web_zoom));
			} else
				detailWv.getSettings().setDefaultFontSize(
						(int) getResources().getDimension(
								R.dimen.article_web_normal));
		} else if (id == R.id.article_detail_close_iv) {
					// Closing returns the navigation to the search view and ends the hosting
					// activity.
					Core.getInstance().getNavController().ShowSearchView();
					getActivity().finish();
		}
	}

	/**
	 * Builds the spoken text off the main thread and queues it on the engine when done; it uses
	 * title, subTitle and description as filled by the last setDetails.
	 */
	protected class ComputeSpeechTextAsynchTask extends AsyncTask<Void, Void,List<String>>{
		@Override
		protected List<String> doInBackground(Void... params) {
			// Title, subtitle and body are joined and HTML tags stripped before speaking; the
			// intro is not included.
			ttsContent = (Html.fromHtml(title + subTitle + description)
					.toString()).trim();
			// Each task fills its own list, so two quick taps do not share one.
			List<String> ttsList = new ArrayList<String>();
			// Text longer than 3999 characters is cut into fixed 3999-character pieces, under the
			// 4000-character input limit of one TextToSpeech call; for example 9000 characters
			// become pieces of 3999, 3999 and 1002.
			if (ttsContent.length() > 3999) {
				ttsList.addAll(Splitter.fixedLength(3999).splitToList(
						ttsContent));
			} else {
				ttsList.add(ttsContent);
			}
			return ttsList;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// Skips speaking when the engine was shut down or failed while the task ran.
			if(ttsWorks && textToSpeech != null) {
				if (result != null) {
					if (result.size() > 0) {
						for (int i = 0; i < result.size(); i++) {
							// The first piece flushes anything queued, and the rest are appended
							// in order so they play back to back.
							if (i == 0) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									textToSpeech.speak(result.get(i),
											TextToSpeech.QUEUE_FLUSH, null, null);
								} else
									textToSpeech.speak(result.get(i),
											TextToSpeech.QUEUE_FLUSH, null);
							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									textToSpeech.speak(result.get(i),
											TextToSpeech.QUEUE_ADD, null, null);
								} else
									textToSpeech.speak(result.get(i),
											TextToSpeech.QUEUE_ADD, null);
							}
						}
					} else {
						soundBtn.setImageResource(R.drawable.ic_speak_on);
						textToSpeech.stop();
					}
				}
			}
			super.onPostExecute(result);
		}
	}


	/**
	 * Shows the readable article layout and hides the purchase area.
	 */
	protected void showArticleContent(){
		if (nextPreviousView != null)
			nextPreviousView.setVisibility(View.VISIBLE);
		else
			Log.e("MISSING", "nextPreviousView IS NULL  ! "+ CommonUtility.isTablet(getActivity()));
		articleVp.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		purchaseLayout.setVisibility(View.GONE);
	}

	/**
	 * Removes the list-related areas for articles opened from the reader.
	 */
	protected void hideContentForReader(){
		remainingLL.setVisibility(View.GONE);
		magazineContentLl.setVisibility(View.INVISIBLE);
		nextPreviousView.setVisibility(View.GONE);
	}

	/**
	 * Swaps the article content for the purchase area while leaving the image pager visible.
	 */
	protected void hideArticleContent(){
		nextPreviousView.setVisibility(View.GONE);
		articleVp.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		purchaseLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides every content area, checking each view for null first so it can run before initView.
	 */
	protected void hideAll(){
		if (nextPreviousView != null)
			nextPreviousView.setVisibility(View.GONE);
		else
			Log.e("MISSING", "nextPreviousView IS NULL  ! "+ CommonUtility.isTablet(getActivity()));
		if(articleVp != null)
			articleVp.setVisibility(View.GONE);
		if(contentLayout != null)
			contentLayout.setVisibility(View.GONE);
		if(purchaseLayout != null)
			purchaseLayout.setVisibility(View.GONE);

	}

	/**
	 * Start of the previous/next slide: the current article is cleared from the views.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		clearDetails();
	}

	/**
	 * End of the slide: the fragment's activity-created callback is run with the fragment's
	 * arguments.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		onActivityCreated(getArguments());

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Opens every link tapped in the article body in WebActivity, passing the URL and the "news"
	 * load mode.
	 */
	private class NewsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent browserIntent = new Intent(getActivity(), WebActivity.class);
			browserIntent.putExtra("loadWebUrl", "news");
			browserIntent.putExtra("newsUrl", url);
			startActivity(browserIntent);
			// Returning true keeps the article WebView itself from navigating away.
			return true;
		}
	}

	/**
	 * Popup holding a text field whose search action highlights matching words in the article
	 * WebView.
	 */
	protected class SearchPopupWindow extends BetterPopupWindow implements
			View.OnClickListener {

		public SearchPopupWindow(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			// inflate layout
			LayoutInflater inflater = (LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with no parent because the popup window becomes its container through
			// setContentView.
			ViewGroup root = (ViewGroup) inflater.inflate(
					R.layout.article_search_popup, null);

			final EditText searchET = (EditText) root.findViewById(R.id.popup_et);
			searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
					// Both the search key and the next key on the soft keyboard start the search;
					// other actions are left to the system.
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| actionId == EditorInfo.IME_ACTION_NEXT) {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden first so the highlighted results are not covered.
						imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
						if (textToSpeech.isSpeaking()) {
							soundBtn.setImageResource(R.drawable.ic_speak_off);
							textToSpeech.stop();
						}
						// Highlights every match of the typed text in the article body
						// asynchronously.
						detailWv.findAllAsync(v.getEditableText().toString());
						// The find-bar state is set by reflection on a hidden WebView method; any
						// failure is printed and ignored, so the highlight still stands.
						try {
							Method m = WebView.class.getMethod("setFindIsUp",
									Boolean.TYPE);
							m.invoke(detailWv, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						handled = true;
					}
					return handled;
				}
			});
			// set the inflated view as what we want to display
			this.setContentView(root);
		}

		/**
		 * Button clicks inside the popup show the button's text as a toast and close the popup.
		 */
		@Override
		public void onClick(View v) {
			Button b = (Button) v;
			Toast.makeText(anchor.getContext(), b.getText(), Toast.LENGTH_SHORT).show();
			dismiss();
		}
	}
}
