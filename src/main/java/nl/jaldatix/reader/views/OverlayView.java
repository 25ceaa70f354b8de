package nl.jaldatix.reader.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;

import nl.jaldatix.reader.magazine.Edition;
import nl.jaldatix.reader.magazine.Module;
import nl.jaldatix.reader.magazine.ViewAnimation;
import nl.jaldatix.reader.modules.PDFArticle;
import nl.jaldatix.reader.modules.PDFLink;
import nl.jaldatix.reader.modules.PDFVideoPlayer;

/**
 * The layer over one page that holds the views of the page's modules: article areas (type 16),
 * links (content "/Action/...") and videos (content a web address). It also plays the page's sound.
 */
public class OverlayView extends FrameLayout {
	private ArrayList<Module> mModules = new ArrayList<Module>();
	private ArrayList<View> mViews = new ArrayList<View>();
	private String mAudio;
	private MediaPlayer mMediaPlayer;

	public OverlayView(Context context, Edition edition, int page) {
		super(context);
		Edition.Page thePage = edition.Pages.get(page);
		mAudio = thePage.Audio;
		for (Module module : thePage.Modules) {
			View view;
			if (module.ModuleType == 16) {
				PDFArticle article = new PDFArticle(context);
				article.setEdition(edition);
				article.setPageModules(thePage.Modules);
				article.initModule(module, context, this);
				view = article;
			} else if (module.Content.contains("/Action/")) {
				PDFLink link = new PDFLink(context);
				link.initModule(module, context, this);
				view = link;
			} else if (module.Content.startsWith("http")) {
				PDFVideoPlayer video = new PDFVideoPlayer(context);
				video.initModule(module, context, this);
				view = video;
			} else {
				continue;
			}
			LayoutParams params = new LayoutParams(module.Width, module.Height);
			params.leftMargin = module.X;
			params.topMargin = module.Y;
			addView(view, params);
			mModules.add(module);
			mViews.add(view);
		}
	}

	/**
	 * Once the page has its size, each module shows or hides as its animation says.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldw == 0 && w > 0) {
			for (int i = 0; i < mViews.size(); i++) {
				ViewAnimation.createAnimation(mModules.get(i), mViews.get(i), false, this);
			}
		}
	}

	/**
	 * Starts the animation of the modules with this ID.
	 */
	public void checkViews(int moduleId) {
		for (int i = 0; i < mViews.size(); i++) {
			if (mModules.get(i).ID != null && mModules.get(i).ID == moduleId) {
				mViews.get(i).clearAnimation();
				ViewAnimation.createAnimation(mModules.get(i), mViews.get(i), true, this);
			}
		}
	}

	/**
	 * Shows the page with this 0-based number in the pager that holds this overlay.
	 */
	public void gotoPage(int page) {
		ViewParent parent = getParent();
		while (parent != null && !(parent instanceof ViewPager)) {
			parent = parent.getParent();
		}
		if (parent != null) {
			((ViewPager) parent).setCurrentItem(page);
		}
	}

	/**
	 * Plays the page's sound, or pauses it when it plays.
	 */
	public void playMediaPlayer() {
		playMediaPlayer(mMediaPlayer == null || !mMediaPlayer.isPlaying());
	}

	public void playMediaPlayer(boolean play) {
		if (mAudio == null) {
			return;
		}
		try {
			if (!play) {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
			} else if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(mAudio);
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				mMediaPlayer.prepareAsync();
			} else {
				mMediaPlayer.start();
			}
		} catch (Exception e) {
			Log.e("OverlayView", "cannot play " + mAudio, e);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDetachedFromWindow();
	}
}
