/*
 * Lists magazines, each in a row with a content panel and a coverflow panel that starts hidden.
 * Pressing preview swaps the two panels with a flip animation, then hands the coverflow, its
 * progress bar and the magazine id to the click listener to load the preview. Shared fields record
 * the one open coverflow and its position. Opening another row's preview restores the earlier row,
 * and getView resets recycled rows except the open position.
 */
package com.jaldatix.storyboard3.adapters;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.views.coverflow.CoverFlow;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.listener.OnListItemClick;

import java.util.List;

public class StoreMagazineAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Stored as passed, not copied, so getCount and getItem follow whatever the caller's list
	 * holds.
	 */
	List<MagazineDetailDto> allMagazineList;
	OnListItemClick listItemClick;
	boolean isStoreFirstMagazine;
	String magazineTitle;

	public StoreMagazineAdapter(Context context, List<MagazineDetailDto> magazineDetailList, String mMagazineTitle, OnListItemClick mListItemClick, boolean mIsStoreFirstMagazine) {
		mContext = context;
		allMagazineList = magazineDetailList;
		listItemClick = mListItemClick;
		isStoreFirstMagazine = mIsStoreFirstMagazine;
		magazineTitle = mMagazineTitle;
	}

	@Override
	public int getCount() {
		return allMagazineList.size();
	}

	@Override
	public Object getItem(int position) {
		return allMagazineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// Views are looked up once per inflated row and cached in the holder tag.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.magazine_content, null);

			holder = new ViewHolder();
			holder.storeNameTv = (TextView)view.findViewById(R.id.store_name);
			holder.magazineTitleTv = (TextView)view.findViewById(R.id.magazine_title_tv);
			holder.magazineCoverIv = (ImageView)view.findViewById(R.id.magazine_cover_iv);
			holder.previewBtn = (Button)view.findViewById(R.id.preview_btn);
			holder.detailsBtn = (Button)view.findViewById(R.id.details_btn);
			holder.shareBtn = (Button)view.findViewById(R.id.share_btn);
			holder.magazineContentLl = (RelativeLayout)view.findViewById(R.id.magazine_content_ll);
			holder.magazineHeaderLl = (LinearLayout)view.findViewById(R.id.magazine_header_ll);
			holder.allEditionsTv = (TextView)view.findViewById(R.id.all_editions);
			holder.magazinePriceTv = (TextView)view.findViewById(R.id.magazine_price_tv);
			holder.coverflowLl = (LinearLayout)view.findViewById(R.id.coverflow_ll);
			holder.coverFlowView = (CoverFlow)view.findViewById(R.id.coverflow);
			holder.closeBtn = (ImageButton)view.findViewById(R.id.close_btn);
			holder.progressBar = (ProgressBar)view.findViewById(R.id.cover_progress_bar);

			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		// The views are captured per bind so the click listener acts on this row's panels, not on
		// whatever row the holder later shows.
		RelativeLayout mainViewFinal = holder.magazineContentLl;
		LinearLayout coverViewFinal = holder.coverflowLl;
		ProgressBar progressBarFinal = holder.progressBar;
		CoverFlow coverFlowFinal = holder.coverFlowView;
		// Compared with lastCoverFlowPos so the open row keeps its coverflow when it is rebound.
		final int finalPos = position;
		// A recycled row shows its content again unless it shows the row whose coverflow is open.
		if (finalPos != lastCoverFlowPos) {
			mainViewFinal.setVisibility(View.VISIBLE);
			coverViewFinal.setVisibility(View.GONE);
		}
		holder.previewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				CommonUtility.showLog("Position:" + position);
				// If a different row's coverflow is open, that row's content is shown again and
				// its coverflow hidden. The progress bar hidden here is the current row's.
				if (lastCoverFlowView != null) {
					if (lastCoverFlowView != coverViewFinal) {
						lastMagazineContentView.setVisibility(View.VISIBLE);
						lastCoverFlowView.setVisibility(View.GONE);
						progressBarFinal.setVisibility(View.GONE);
					}
				}

				// Content is made INVISIBLE rather than GONE, so it still takes its layout space
				// while the coverflow shows.
				mainViewFinal.setVisibility(View.INVISIBLE);
				coverViewFinal.setVisibility(View.VISIBLE);
				// Records the open panels and position. Later clicks and getView use them to
				// restore or keep that row.
				lastCoverFlowView = coverViewFinal;
				lastMagazineContentView = mainViewFinal;
				lastCoverFlowPos = finalPos;

				// A new animator is loaded on each click and targets the coverflow panel.
				Animator flipAnimation = AnimatorInflater.loadAnimator(mContext, R.anim.flip_left);
				flipAnimation.setTarget(coverViewFinal);
				flipAnimation.start();
				// Loading the preview, and the progress bar's state during it, are left to the
				// listener.
				listItemClick.onListPreviewClicked(coverFlowFinal, progressBarFinal, allMagazineList.get(finalPos).id);

			}
		});

		return view;
	}

	/**
	 * These are shared by all rows and are null (-1) until the first preview click.
	 */
	View lastCoverFlowView;
	View lastMagazineContentView;
	int lastCoverFlowPos = -1;
	View progressBarView;

	/**
	 * Kept as the row view's tag.
	 */
	class ViewHolder {
		RelativeLayout magazineContentLl;
		LinearLayout magazineHeaderLl;
		TextView storeNameTv;
		TextView magazineTitleTv;
		Button previewBtn, detailsBtn, shareBtn;
		ImageView magazineCoverIv;
		TextView allEditionsTv;
		TextView magazinePriceTv;
		ImageView closeIv;
		LinearLayout coverflowLl;
		CoverFlow coverFlowView;
		ImageButton closeBtn;
		ProgressBar progressBar;
	}

}
