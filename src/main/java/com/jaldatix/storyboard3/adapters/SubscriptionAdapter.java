/*
 * Lists subscription options as plain rows, each bound from one SubscriptionDto. Pressing a row's
 * button disables it and starts the subscription flow through the context, cast to
 * CoreChildActivity, with this adapter as listener. The purchase result first rebinds the list,
 * which re-enables buttons, then shows an alert. Confirming a success or already-owned alert sends
 * a subscribe request, and a successful response shows a toast.
 */
package com.jaldatix.storyboard3.adapters;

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
import com.ee.jaldatix.core.dto.payment.LoginDto;
import com.ee.jaldatix.core.dto.payment.Subscription;
import com.ee.jaldatix.core.dto.payment.SubscriptionDto;
import com.ee.jaldatix.core.interfaces.OnPurchaseFinishListener;
import com.ee.jaldatix.core.interfaces.OnSubscribeAlertClickListener;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.jaldatix.storyboard3.R;

import java.util.List;

public class SubscriptionAdapter extends BaseAdapter implements OnPurchaseFinishListener, OnSubscribeAlertClickListener, Subscription.OnMagazineSubscribeListener {

	Context mContext;
	List<SubscriptionDto> subscriptionList;
	String[] subscriptionTitle;
	LayoutInflater inflater;

	public SubscriptionAdapter(Context context, List<SubscriptionDto> subscriptionList, String[] subscriptionTitle) {
		mContext = context;
		// The inflater is only set when a context is given, and getView inflates with it.
		if (mContext != null)
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.subscriptionList = subscriptionList;
		this.subscriptionTitle = subscriptionTitle;
	}

	@Override
	public int getCount() {
		return subscriptionList.size();
	}

	@Override
	public Object getItem(int position) {
		return subscriptionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View subscriptionView;
		SubscriptionViewHolder holder;

		// Inflates and looks up views only for new rows; recycled rows reuse the holder in their
		// tag.
		if (convertView == null) {

			subscriptionView = inflater.inflate(R.layout.subscription_row, parent, false);

			holder = new SubscriptionViewHolder();
			holder.titleTv = (TextView)subscriptionView.findViewById(R.id.subscription_title_tv);
			holder.priceTv = (TextView)subscriptionView.findViewById(R.id.price_tv);
			holder.descriptionTv = (TextView)subscriptionView.findViewById(R.id.description_tv);
			holder.subscribeBtn = (Button)subscriptionView.findViewById(R.id.subscribe_btn);
			holder.checkIv = (ImageView)subscriptionView.findViewById(R.id.check_iv);

			subscriptionView.setTag(holder);
		} else {
			subscriptionView = convertView;
			holder = (SubscriptionViewHolder)subscriptionView.getTag();
		}

		// A click disables the button, so each bind re-enables it. This includes the rebind that
		// follows onPurchaseFinished.
		holder.subscribeBtn.setEnabled(true);
		holder.titleTv.setText(subscriptionList.get(position).subscriptionTitle);
		holder.priceTv.setText(CommonUtility.formatPrice(subscriptionList.get(position).price, false));
		holder.descriptionTv.setText(subscriptionList.get(position).description);
		holder.checkIv.setVisibility(View.GONE);

		holder.subscribeBtn.setVisibility(View.VISIBLE);
		holder.priceTv.setVisibility(View.VISIBLE);

		// Captured for the click listener, so it uses this row's position and holder.
		final int pos = position;
		final SubscriptionViewHolder finalHolder = holder;
		// In-use rows show the check mark and hide price and button with INVISIBLE, keeping their
		// space; other rows get the reverse.
		if (subscriptionList.get(position).isInUse == true) {
			holder.checkIv.setVisibility(View.VISIBLE);
			holder.subscribeBtn.setVisibility(View.INVISIBLE);
			holder.priceTv.setVisibility(View.INVISIBLE);
		} else {
			holder.checkIv.setVisibility(View.GONE);
			holder.subscribeBtn.setVisibility(View.VISIBLE);
			holder.priceTv.setVisibility(View.VISIBLE);
		}

		holder.subscribeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling blocks repeat taps while the flow runs. The flow is launched with the
				// subscription at pos and this adapter as the result listener.
				finalHolder.subscribeBtn.setEnabled(false);
				((CoreChildActivity)mContext).launchSubscriptionFlow(subscriptionList.get(pos), SubscriptionAdapter.this);
			}
		});

		return subscriptionView;
	}

	@Override
	public void onMagazineSubscribed(LoginDto result) {
		// Only a non-null result with status true shows the toast. Anything else is ignored.
		if (result != null && result.status) {
			CommonUtility.showToast(mContext, "Magazine is subscribed");
		}
	}

	@Override
	public void onSubscribeAlertClicked(SubscriptionDto subscription, String transactionId) {

		// With no connection, an alert is shown and no request is sent.
		if (InternetUtility.isInternetAvailable(mContext)) {
			Long optionId = 0l;
			// Uses the first option's id when options exist, otherwise the subscription id. With
			// options whose first id is 7, optionId is 7.
			if (subscription.options != null && subscription.options.size() > 0) {
				optionId = subscription.options.get(0).id;
			} else {
				optionId = subscription.subscriptionId;
			}
			String url = CoreApiConstants.getMagazineSubscribeUrl(mContext, Core.getInstance().getCoreSetup().getVariableStoreMainKey(), subscription.subscriptionId, optionId, transactionId);
			// The response returns through onMagazineSubscribed on this adapter.
			Subscription.subscribeMagazine(url, this);
		} else {
			CommonUtility.showAlert(mContext, mContext.getString(R.string.no_internet_title), mContext.getString(R.string.no_internet_message));
		}
	}

	@Override
	public void onPurchaseFinished(Object sender, SubscriptionDto subscription, int code, String transactionId) {
		// Rebinds every row before handling the code, so a button disabled by its click is enabled
		// again whatever the result.
		notifyDataSetChanged();

		// Codes 0 and 7 show alerts that lead back to onSubscribeAlertClicked, passing the
		// transaction id unchanged. Code 1 shows a retry alert only, and other codes show nothing.
		switch (code) {

		case 0:
			CommonUtility.showAlert(mContext, mContext.getString(R.string.purchase_success_title), mContext.getString(R.string.purchase_success_message), this, subscription, transactionId);
			break;
		case 1:
			CommonUtility.showAlert(mContext, mContext.getString(R.string.purchase_error_title), mContext.getString(R.string.try_again_message));

			break;
		case 7:
			CommonUtility.showAlert(mContext, mContext.getString(R.string.purchase_error_title), mContext.getString(R.string.already_owned), this, subscription, transactionId);
			break;

		default:
			break;
		}
	}

	/**
	 * Kept as each row view's tag, so recycled rows skip the lookups.
	 */
	class SubscriptionViewHolder {
		TextView titleTv;
		TextView priceTv;
		TextView descriptionTv;
		Button subscribeBtn;
		ImageView checkIv;
	}
}
