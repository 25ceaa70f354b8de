/*
 * Backs a favorites list of either articles or magazines, with the mode fixed by the constructor.
 * getView reuses recycled views through a FavoriteViewHolder stored as each view's tag, then binds
 * a title and starts an image load with a progress bar. In magazine mode the delete icon opens a
 * confirmation dialog. Confirming removes the magazine's folder, its download record and its list
 * entry, then refreshes through notifyDataSetChanged. The lists are the caller's own objects, so
 * callers that change them call notifyGrid to redraw.
 */
package com.jaldatix.storyboard3.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.article.ArticleContentDTO;
import com.ee.jaldatix.core.dto.article.ArticleDTO;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.utility.FileUtility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jaldatix.storyboard3.R;

import java.io.File;
import java.util.List;

public class FavoriteArticleAdapter extends BaseAdapter {

	private Context mContext;
	private List<ArticleDTO> favoriteList;
	private List<MagazineDetailDto> favoriteMagazineList;
	/**
	 * Shared across getView calls; it is read only right after being set, for the same article.
	 */
	private String imgUrl;
	/**
	 * Stays false for the article constructor, where favoriteMagazineList remains null.
	 */
	private boolean isMagazine;

	public FavoriteArticleAdapter(Context context, List<ArticleDTO> articles) {
		mContext = context;
		favoriteList = articles;
	}

	public FavoriteArticleAdapter(Context context, List<MagazineDetailDto> magazines, boolean isMagazine) {
		mContext = context;
		favoriteMagazineList = magazines;
		this.isMagazine = isMagazine;
	}

	/**
	 * Lets callers redraw after changing the list they passed to the constructor.
	 */
	public void notifyGrid() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Both count and item lookup read only the list for the current mode.
		return isMagazine ? favoriteMagazineList.size() : favoriteList.size();
	}

	@Override
	public Object getItem(int position) {
		return isMagazine ? favoriteMagazineList.get(position) : favoriteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so every item after a deleted magazine gets a new id.
		return position;
	}
	
	/**
	 * mag is read first so the toast can still show its title after the entry is removed. The
	 * files and the download record go before the list entry, and the grid is refreshed after.
	 */
	private void removeMagazineData(int position) {
		MagazineDetailDto mag = favoriteMagazineList.get(position);

		FileUtility.deleteDirectory(new File(CoreConstant.getMagazineFolder(mag.id)));
		FileUtility.removeDownloadedMagazine(mContext, mag);
		favoriteMagazineList.remove(position);
		notifyDataSetChanged();
		Toast.makeText(mContext, String.format(mContext.getString(R.string.deletemagazine_done), mag.title), Toast.LENGTH_LONG).show();

	}

	/**
	 * The message shows the title at the given position. Only the positive button deletes; both
	 * buttons close the dialog.
	 */
	private void showDeleteDialog(final int position) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

		// Setting Dialog Title
		alertDialog.setTitle(mContext.getString(R.string.deletemagazine_title));

		// Setting Dialog Message
		alertDialog.setMessage(String.format(mContext.getString(R.string.deletemagazine_confirm), favoriteMagazineList.get(position).title));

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

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		FavoriteViewHolder holder = null;
		// A view is inflated only when none is recycled. Because the mode never changes, a
		// recycled view already has the right layout and its holder in the tag.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (isMagazine) {
				convertView = inflater.inflate(R.layout.my_magazine_magazine_content, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.my_magazine_article_content, parent, false);
			}

			holder = new FavoriteViewHolder();
			holder.myFavoriteIv = (ImageView) convertView.findViewById(R.id.favorite_iv);
			holder.myFavoriteTv = (TextView) convertView.findViewById(R.id.favorite_tv);
			holder.myFavoriteProgressBar = (ProgressBar) convertView.findViewById(R.id.cover_loading_pb);
			holder.myDeleteIv = (ImageView) convertView.findViewById(R.id.delete_iv);
			convertView.setTag(holder);

		} else {
			holder = (FavoriteViewHolder) convertView.getTag();

		}

		if (isMagazine) {

			holder.myFavoriteTv.setText(favoriteMagazineList.get(position).title);
			holder.myFavoriteIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The listener is replaced on every bind, so a recycled view deletes the position it
			// now shows.
			holder.myDeleteIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteDialog(position);
				}
			});

			// prefer the large background image over the thumbnail
			String url;
			// Null is checked first so contains is never called on null. For example,
			// "a_thumb.jpg" becomes "a_background.jpg", while a URL without "thumb" is used
			// unchanged.
			if (favoriteMagazineList.get(position).thumbnail != null && favoriteMagazineList.get(position).thumbnail.contains("thumb")) {
				url = favoriteMagazineList.get(position).thumbnail.replace("thumb", "background");
			} else {
				url = favoriteMagazineList.get(position).thumbnail;
			}

			// holder is assigned more than once, so it is not effectively final; this copy lets
			// the anonymous listener capture it.
			final FavoriteViewHolder finalHolder = holder;
			ImageLoader.getInstance().displayImage(url, holder.myFavoriteIv, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					finalHolder.myFavoriteProgressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					finalHolder.myFavoriteProgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					finalHolder.myFavoriteProgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					finalHolder.myFavoriteProgressBar.setVisibility(View.GONE);
				}
			});

			// A null thumbnail gets the default drawable as its background. Otherwise the
			// background is cleared, so a recycled view does not keep the default image from an
			// earlier item.
			if (favoriteMagazineList.get(position).thumbnail == null) {
				holder.myFavoriteIv.setBackground(mContext.getResources().getDrawable(R.drawable.no_image_default));
			} else {
				holder.myFavoriteIv.setBackground(null);
			}

		} else {
			// An empty content list sets no title and starts no load.
			List<ArticleContentDTO> mContentList = favoriteList.get(position).contentList;

			holder.myFavoriteIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Every type 1 entry sets the title, so the last one wins. Only the first type 3 entry
			// starts a load: the tag is cleared for this article and set by that load.
			holder.myFavoriteIv.setTag(null);
			for (int i = 0; i < mContentList.size(); i++) {

				if (mContentList.get(i).isType == CoreConstant.ArticlesView_TypeNumber_Title) {
					holder.myFavoriteTv.setText(mContentList.get(i).content);
				}
				if (mContentList.get(i).isType == CoreConstant.ArticlesView_TypeNumber_Image) {
					// The tag is set on the first load, so later type 3 entries start no new load.
					if (holder.myFavoriteIv.getTag() == null) {
						imgUrl = mContentList.get(i).content;
						holder.myFavoriteIv.setTag(imgUrl);

						final FavoriteViewHolder finalHolder = holder;
						ImageLoader.getInstance().displayImage(imgUrl, holder.myFavoriteIv, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								finalHolder.myFavoriteProgressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								finalHolder.myFavoriteProgressBar.setVisibility(View.GONE);
							}

							@TargetApi(16)
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								finalHolder.myFavoriteProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								finalHolder.myFavoriteProgressBar.setVisibility(View.GONE);
							}
						});

						// A null or empty URL still goes to the loader, and the default drawable
						// is then set as the background.
						if (imgUrl == null || imgUrl.isEmpty()) {
							holder.myFavoriteIv.setBackground(mContext.getResources().getDrawable(R.drawable.no_image_default));
						}
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * One instance is created for each inflated view and stored as its tag, so later binds skip
	 * the view lookups.
	 */
	class FavoriteViewHolder {
		ImageView myFavoriteIv;
		TextView myFavoriteTv;
		ProgressBar myFavoriteProgressBar;
		ImageView myDeleteIv;

	}

}
