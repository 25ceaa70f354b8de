/*
 * Fills an asymmetric grid with either articles or downloaded magazines, depending on which
 * constructor was used. For each position, getActualView asks AdManager whether an ad belongs
 * there and inflates a new cell, choosing a tablet layout from the position modulo 10. It then
 * marks articles found in the reading history and loads the title and image, or puts AdManager's
 * ad view in place of the cell. In magazine mode each cell has a delete icon that opens a
 * confirmation dialog. Confirming deletes the magazine's files, its download record, its list
 * entry and its grid item. One position indexes both the grid items and the data list, so the two
 * must stay in step.
 */
package com.jaldatix.storyboard3.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.ad.AdDTO;
import com.ee.jaldatix.core.dto.ad.AdManager;
import com.ee.jaldatix.core.dto.ad.AdPosition;
import com.ee.jaldatix.core.dto.article.ArticleContentDTO;
import com.ee.jaldatix.core.dto.article.ArticleDTO;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.views.asymmetricgrid.AsymmetricGridItem;
import com.ee.jaldatix.core.views.asymmetricgrid.AsymmetricGridView;
import com.ee.jaldatix.core.views.asymmetricgrid.AsymmetricGridViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jaldatix.storyboard3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AsymmetricAdapter extends AsymmetricGridViewAdapter<AsymmetricGridItem> {
	/**
	 * Stays null until setAds is called and is passed to AdManager for every position drawn.
	 */
	private List<AdDTO> _ads = null;
	public int ads_used = 0;

	private Context mContext;
	/**
	 * Only one of mArticleList and magazineList is set, by the matching constructor; the other
	 * stays null.
	 */
	private List<ArticleDTO> mArticleList;
	private List<MagazineDetailDto> magazineList;
	private boolean isTablet;
	private boolean isMagazine;
	/**
	 * When set, the history marker is always hidden.
	 */
	private boolean isFavorite;

	/**
	 * Article mode: isMagazine is forced to false, so getActualView reads mArticleList.
	 */
	public AsymmetricAdapter(Context context, AsymmetricGridView listView,
	        ArrayList<AsymmetricGridItem> itemsRef, List<ArticleDTO> articleList, boolean isTablet, boolean favorite) {
		super(context, listView, itemsRef);
		mContext = context;
		mArticleList = articleList;
		this.isTablet = isTablet;
		isFavorite = favorite;
		isMagazine = false;
	}

	public AsymmetricAdapter(Context context, AsymmetricGridView listView,
	        ArrayList<AsymmetricGridItem> itemsRef, List<MagazineDetailDto> magazineList, boolean isTablet, boolean favorite, boolean isMagazine) {
		super(context, listView, itemsRef);
		mContext = context;
		this.magazineList = magazineList;
		this.isTablet = isTablet;
		isFavorite = favorite;
		this.isMagazine = isMagazine;
	}

	public void setAds(List<AdDTO> ads) {
		_ads = ads;
	}

	/**
	 * Returns the same list object the constructor received, so the caller and the adapter share
	 * changes.
	 */
	public List<ArticleDTO> getArticleList(){
		return mArticleList;
	}
	
	
	
	@SuppressLint("DefaultLocale")
	@Override
	public View getActualView(int position, View convertView, ViewGroup parent) {

		ArticleDTO historyArticle = null;
		// A new holder is made on every call and is never stored as a view tag; the delete
		// listener captures it to read this cell's position.
		final ViewHolder holder = new ViewHolder();
		LayoutInflater layoutInflator = LayoutInflater.from(mContext);

		// load ad
		AdPosition AdOnPos = AdManager.isAdOnPosition(_ads, AdManager.correctAdToArticleScreenPosition(position), -1);

		// positionType cycles through 0 to 9. On tablets, positions 0, 10, 20… use article_item_0,
		// positions 9, 19, 29… use article_item_9, and the rest use article_item. For example,
		// position 19 gives 9. Phones always use article_item.
		int positionType = position % 10;

		if (isTablet) {

			if (positionType == 0) {
				convertView = layoutInflator.inflate(R.layout.article_item_0, parent, false);
			} else if (positionType == 9) {
				convertView = layoutInflator.inflate(R.layout.article_item_9, parent, false);
			} else {
				convertView = layoutInflator.inflate(R.layout.article_item, parent, false);
			}
		} else {
			// The convertView passed in is always replaced by a fresh inflation, so cells are not
			// recycled.
			convertView = layoutInflator.inflate(R.layout.article_item, parent, false);

		}

		// bind data into the view obj
		holder.articleImage = (ImageView) convertView.findViewById(R.id.article_iv);
		holder.articleIsHistoryImage = (ImageView) convertView.findViewById(R.id.isHistory_iv);
		holder.articleTitle = (TextView) convertView.findViewById(R.id.article_tv);
		holder.imageProgressBar = (ProgressBar) convertView.findViewById(R.id.image_pb);
		holder.deleteIV = (ImageView) convertView.findViewById(R.id.delete_iv);
		// Recorded so the delete listener opens the dialog for the magazine shown in this cell.
		holder.position = position;

		// In magazine mode historyArticle stays null, so the marker always ends up GONE.
		if (!AdOnPos.hasAd) {

			if (!isMagazine) {
				/* verify is history */
				historyArticle = FileUtility.getHistoryArticle(mContext, mArticleList.get(position).articleId);
			}

			if (!isFavorite && historyArticle != null) {
				holder.articleIsHistoryImage.setVisibility(View.VISIBLE);
			} else {
				holder.articleIsHistoryImage.setVisibility(View.GONE);
			}
		}

		// In magazine mode the thumbnail URL has every "thumb" replaced by "background". For
		// example, ".../cover_thumb.jpg" becomes ".../cover_background.jpg".
		if (isMagazine) {
			holder.deleteIV.setVisibility(View.VISIBLE);
			holder.deleteIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteDialog(holder.position);
				}
			});
			holder.articleTitle.setText(magazineList.get(position).title);

			holder.articleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

			ImageLoader.getInstance().displayImage(magazineList.get(position).thumbnail.replace("thumb", "background"),
			        holder.articleImage);

		} else {
			if (holder.deleteIV != null) {
				holder.deleteIV.setVisibility(View.GONE);
			}
			// An ad cell discards the inflated layout and its bindings for the view AdManager
			// creates. mContext must be an Activity here because it is cast.
			if (AdOnPos.hasAd && AdOnPos.ad != null) {
				convertView = AdManager.createNewView(layoutInflator, parent, AdOnPos.ad, (Activity) mContext, false);
			} else {
				// Entries are read in order until the first image entry, which breaks the loop.
				// For example, [title A, image, title B] shows A in upper case and loads the
				// image, and B is never read. An empty list sets neither the title nor the image.
				List<ArticleContentDTO> mContentList = mArticleList.get(position).contentList;
				for (int i = 0; i < mContentList.size(); i++) {
					if (mContentList.get(i).isType == CoreConstant.ArticlesView_TypeNumber_Title) {
						holder.articleTitle.setText(mContentList.get(i).content.toUpperCase());
					}
					if (mContentList.get(i).isType == CoreConstant.ArticlesView_TypeNumber_Image) {
						// The thumbnail URL is the content with "_thumb.jpg" appended. For
						// example, ".../photo" becomes ".../photo_thumb.jpg".
						String imgUrl = mContentList.get(i).content + "_thumb.jpg";
						holder.articleImage.setTag(imgUrl);
						// The scale mode is a global setting; an unlisted value keeps the scale
						// type from the layout.
						switch (CoreConstant.ArticleImageContentMode) {
							case Fill:
								holder.articleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
								break;
							case Fit:
								holder.articleImage.setScaleType(ImageView.ScaleType.FIT_START);
								break;
							case Scalefill:
								holder.articleImage.setScaleType(ImageView.ScaleType.FIT_XY);
								break;
							case Center:
								holder.articleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
								break;
							default:
								break;

						}

						// The progress bar shows when loading starts and hides on failure,
						// completion or cancellation.
						ImageLoader.getInstance().displayImage(imgUrl, holder.articleImage, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								holder.imageProgressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								holder.imageProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder.imageProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								holder.imageProgressBar.setVisibility(View.GONE);
							}
						});
						break;
					} else {
						// An image entry always breaks the loop first, so the default image is set
						// only when no image entry exists.
						if (i == mContentList.size() - 1) {
							holder.articleImage.setImageResource(R.drawable.no_image_default);
						}
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the views found in one inflated cell for binding and for the delete listener.
	 */
	static class ViewHolder {
		ImageView articleImage;
		ImageView articleIsHistoryImage;
		TextView articleTitle;
		ProgressBar imageProgressBar;
		ImageView deleteIV;
		int position;

		View adView;
	}

	/**
	 * mag is read before removeItem so the toast can still show its title. The files, the
	 * download record and the list entry are removed before the grid item.
	 */
	private void removeMagazineData(int position) {
		MagazineDetailDto mag = magazineList.get(position);

		FileUtility.deleteDirectory(new File(CoreConstant.getMagazineFolder(mag.id)));
		FileUtility.removeDownloadedMagazine(mContext, mag);
		magazineList.remove(position);
		removeItem(position);
		Toast.makeText(mContext, String.format(mContext.getString(R.string.deletemagazine_done), mag.title), Toast.LENGTH_LONG).show();

	}

	/**
	 * The position comes from the clicked cell's holder, and the message shows that magazine's
	 * current title. Only the positive button deletes anything; both buttons close the dialog.
	 */
	private void showDeleteDialog(final int position) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

		// Setting Dialog Title
		alertDialog.setTitle(mContext.getString(R.string.deletemagazine_title));

		// Setting Dialog Message
		alertDialog.setMessage(String.format(mContext.getString(R.string.deletemagazine_confirm), magazineList.get(position).title));

		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton(mContext.getString(R.string.deletemagazine_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				removeMagazineData(position);
				dialog.cancel();

			}
		});

		// Setting Negative "NO" Button
		alertDialog.setNegativeButton(mContext.getString(R.string.deletemagazine_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

}
