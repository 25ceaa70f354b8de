/*
 * Shows purchase options as a sectioned list of header and subscription rows, and drives what
 * happens after a row's button is pressed. Headers and rows are only appended, and each header's
 * index goes into a sorted set that getItemViewType checks to choose between two layouts. A row's
 * button passes its subscription to the hosting activity, cast to CoreChildActivity, with this
 * adapter as the purchase listener. The purchase result shows an alert, confirming the alert sends
 * a subscribe request, and a non-null subscribe result triggers a device-subscription load whose
 * response is only logged.
 */
package com.jaldatix.storyboard3.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.dto.payment.DeviceSubscriptionDto;
import com.ee.jaldatix.core.dto.payment.LoginDto;
import com.ee.jaldatix.core.dto.payment.Subscription;
import com.ee.jaldatix.core.dto.payment.SubscriptionDto;
import com.ee.jaldatix.core.interfaces.OnPurchaseFinishListener;
import com.ee.jaldatix.core.interfaces.OnSubscribeAlertClickListener;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.views.sectionlist.SectionHeaderItem;
import com.ee.jaldatix.core.views.sectionlist.SectionItem;
import com.ee.jaldatix.core.views.sectionlist.SectionRowItem;
import com.jaldatix.storyboard3.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ListSectionHeaderAdapter extends BaseAdapter implements OnPurchaseFinishListener, OnSubscribeAlertClickListener, Subscription.OnMagazineSubscribeListener {

	/**
	 * Headers and rows in display order, so an index here is the list position.
	 */
	private List<SectionItem> itemData = new ArrayList<SectionItem>();

	private Activity mActivity;
	private LayoutInflater mInflater;

	// Row view types
	private static final int TYPE_SEPARATOR = 0;
	private static final int TYPE_ITEM = 1;

	/**
	 * Indexes in itemData that hold headers. This stays correct only while items are appended:
	 * header, two rows, header gives {0, 3}.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

	public ListSectionHeaderAdapter(Activity activity) {
		mActivity = activity;
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addSectionHeaderItem(final String item) {
		itemData.add(new SectionHeaderItem(item));
		// The index is read after the add, so the new header's index is size - 1: on a list of
		// three items it is 3.
		sectionHeader.add(itemData.size() - 1);

		notifyDataSetChanged();
	}

	public void addSectionRowItem(SubscriptionDto subscriptions, boolean isSubscription) {
		// The flag picks the button label and is later negated to tell launchSubscriptionFlow
		// whether this is a one-off purchase.
		itemData.add(new SectionRowItem(subscriptions, isSubscription));
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// ListView uses this type to hand back only a recycled view built from the same layout, so
		// a non-null convertView already matches rowType.
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return; types are 0 and 1, so the count is 2.
		return 2;
	}

	@Override
	public int getCount() {
		return itemData.size();
	}

	@Override
	public Object getItem(int position) {
		return itemData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowview = convertView;
		SectionHeaderItem headerItem;
		SectionRowItem rowItem;
		int rowType = getItemViewType(position);

		if (rowview == null) {

			// A holder is built only when a view is inflated. Header holders fill only titleTv and
			// leave the other fields null.
			SubscriptionViewHolder holder = new SubscriptionViewHolder();

			switch (rowType) {

			case TYPE_SEPARATOR:
				rowview = mInflater.inflate(R.layout.list_section_header, parent, false);
				holder.titleTv = (TextView) rowview.findViewById(R.id.section_title_tv);
				break;

			case TYPE_ITEM:
				rowview = mInflater.inflate(R.layout.subscription_row, parent, false);
				holder.titleTv = (TextView) rowview.findViewById(R.id.subscription_title_tv);
				holder.priceTv = (TextView) rowview.findViewById(R.id.price_tv);
				holder.descriptionTv = (TextView) rowview.findViewById(R.id.description_tv);
				holder.subscribeBtn = (Button) rowview.findViewById(R.id.subscribe_btn);
				holder.checkIv = (ImageView) rowview.findViewById(R.id.check_iv);
				break;

			default:
				break;
			}
			rowview.setTag(holder);

		}

		SubscriptionViewHolder holder = (SubscriptionViewHolder) rowview.getTag();
		// Branches on the item itself rather than rowType. The two agree as long as every header
		// was added through addSectionHeaderItem.
		if (itemData.get(position).isSection()) {
			headerItem = (SectionHeaderItem) itemData.get(position);
			holder.titleTv.setText(headerItem.getTitle());

		} else {
			rowItem = (SectionRowItem) itemData.get(position);
			holder.titleTv.setText(rowItem.subscription.subscriptionTitle);
			holder.priceTv.setText(CommonUtility.formatPrice(rowItem.subscription.price, false));
			holder.descriptionTv.setText(rowItem.subscription.description);

			if (rowItem.isSubscription) {
				holder.subscribeBtn.setText(R.string.subscribe_now);
			} else {
				holder.subscribeBtn.setText(R.string.buy);
			}

			holder.checkIv.setVisibility(View.GONE);
			holder.subscribeBtn.setVisibility(View.VISIBLE);
			holder.priceTv.setVisibility(View.VISIBLE);

			// In-use rows show the check mark and hide price and button with INVISIBLE, which
			// keeps their space. Other rows must set the reverse, because a recycled view may come
			// from an in-use row.
			if (rowItem.subscription.isInUse == true) {
				holder.checkIv.setVisibility(View.VISIBLE);
				holder.subscribeBtn.setVisibility(View.INVISIBLE);
				holder.priceTv.setVisibility(View.INVISIBLE);
			} else {
				holder.checkIv.setVisibility(View.GONE);
				holder.subscribeBtn.setVisibility(View.VISIBLE);
				holder.priceTv.setVisibility(View.VISIBLE);
			}

			// A new listener is set on each bind, so a recycled button acts on the subscription
			// now shown.
			holder.subscribeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((CoreChildActivity) mActivity).launchSubscriptionFlow(rowItem.subscription, ListSectionHeaderAdapter.this, !rowItem.isSubscription);
				}
			});
		}
		return rowview;
	}

	@Override
	public void onPurchaseFinished(Object sender, SubscriptionDto subscription, int code, String transactionId) {

		// Codes 0 and 7 show alerts that take this adapter and the subscription, so confirming
		// them leads to onSubscribeAlertClicked. Code 1 shows a retry alert with no follow-up, and
		// any other code shows nothing.
		switch (code) {
		case 0:
			// Only the code 0 path swaps a null transaction id for an empty string; code 7 passes
			// it on as received.
			if (transactionId == null) {
				transactionId = "";
			}
			CommonUtility.showAlert(mActivity, mActivity.getString(R.string.purchase_success_title), mActivity.getString(R.string.purchase_success_message), this, subscription, transactionId);
			break;

		case 1:
			CommonUtility.showAlert(mActivity, mActivity.getString(R.string.purchase_error_title), mActivity.getString(R.string.try_again_message));
			break;

		case 7:
			CommonUtility.showAlert(mActivity, mActivity.getString(R.string.purchase_error_title), mActivity.getString(R.string.already_owned), this, subscription, transactionId);
			break;

		default:
			break;
		}
	}

	@Override
	public void onSubscribeAlertClicked(SubscriptionDto subscription, String transactionId) {

		// With no connection, an alert is shown and no request is sent.
		if (InternetUtility.isInternetAvailable(mActivity)) {
			Long optionId = 0l;
			// Uses the first option's id when options exist, otherwise the subscription id. With
			// no options and subscriptionId 42, optionId is 42.
			if (subscription.options != null && subscription.options.size() > 0) {
				optionId = subscription.options.get(0).id;
			} else {
				optionId = subscription.subscriptionId;
			}

			String url = CoreApiConstants.getMagazineSubscribeUrl(mActivity, Core.getInstance().getCoreSetup().getVariableStoreMainKey(), subscription.subscriptionId, optionId, transactionId);
			// The result comes back through onMagazineSubscribed on this adapter.
			Subscription.subscribeMagazine(url, this);
		} else {
			CommonUtility.showAlert(mActivity, mActivity.getString(R.string.no_internet_title), mActivity.getString(R.string.no_internet_message));
		}
	}

	@Override
	public void onMagazineSubscribed(LoginDto result) {
		// A null result does nothing. The loaded device subscriptions are only logged and never
		// change the rows shown.
		if (result != null) {
			String url = CoreApiConstants.getDeviceSubscriptionUrl(mActivity);
			Subscription.getDeviceSubscriptions(url, new Subscription.OnDeviceSubscriptionLoadListener() {

				@Override
				public void onDeviceSubscriptionLoaded(DeviceSubscriptionDto response) {
					if (response != null) {
						CommonUtility.showLog("Device Subscriptions " + response);
					}
				}
			});
		}

	}

	/**
	 * Stored as the row view's tag. Header rows set only titleTv.
	 */
	public static class SubscriptionViewHolder {
		TextView titleTv;
		TextView priceTv;
		TextView descriptionTv;
		Button subscribeBtn;
		ImageView checkIv;

		public SubscriptionViewHolder() {

		}
	}
}
