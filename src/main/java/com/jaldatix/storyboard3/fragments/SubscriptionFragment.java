/*
 * Shows a dialog that lists subscriptions and then purchasable products, fetched in two steps.
 * onActivityCreated builds both URLs and, when online, starts the subscription load.
 * onSubscriptionLoaded fills a sectioned adapter and only then starts the product load, whose
 * callback appends a second section to the same adapter. The isLogin flag is carried in the
 * arguments bundle so it survives recreation, and the close button dismisses the dialog on tablets
 * or finishes the activity on phones.
 */
package com.jaldatix.storyboard3.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.dto.payment.Subscription;
import com.ee.jaldatix.core.dto.payment.SubscriptionDto;
import com.ee.jaldatix.core.dto.payment.UserDetailDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.adapters.ListSectionHeaderAdapter;

import java.util.HashMap;
import java.util.List;

import nl.jaldatix.tagmanager.TagManagerUtil;

public class SubscriptionFragment extends DialogFragment implements View.OnClickListener,
        Subscription.OnSubscriptionLoadedListener, Subscription.OnProductsLoadedListener {
    private ListView productLv;
    private ImageButton closeImgBtn;
    private ProgressDialog progressDialog;
    private ListSectionHeaderAdapter sectionHeaderAdapter;
    private boolean isLogin;
    private HashMap<String, UserDetailDto> userDetailHash;
    /**
     * Built in onActivityCreated and kept until onSubscriptionLoaded uses it to start the second
     * request.
     */
    private String productUrl;

    /**
     * For the system, which recreates the fragment with its arguments.
     */
    public SubscriptionFragment() {
    }

    /**
     * The flag goes into both the field and the arguments; onCreateView reads it back from the
     * arguments, so an instance the system recreates with the empty constructor still gets the
     * value.
     */
    public SubscriptionFragment(boolean mIsLogin) {
        isLogin = mIsLogin;
        Bundle arguments = new Bundle();
        arguments.putBoolean("isLogin", mIsLogin);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View subscriptionView = inflater.inflate(R.layout.fragment_subscriptions, container, false);
        isLogin = getArguments().getBoolean("isLogin");
        // initView must run before setListener, which uses closeImgBtn, and before
        // onActivityCreated, which shows progressDialog.
        initView(subscriptionView);
        setListener();
        TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(), "subscriptionsScreen", "Subscriptions");
        return subscriptionView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both URLs are built from the same store key and device id; only the subscription request
        // starts here.
        String subscriptionUrl = CoreApiConstants.getSubscriptionUrl(Core.getInstance().getCoreSetup()
                .getVariableStoreMainKey(), CoreApiConstants.getDeviceId(getActivity()));
        productUrl = CoreApiConstants.getProductsUrl(Core.getInstance().getCoreSetup()
                .getVariableStoreMainKey(), CoreApiConstants.getDeviceId(getActivity()));
        if (InternetUtility.isInternetAvailable(getActivity())) {
            // To show progress if internet is available
            progressDialog.show();
            // The products are requested once the subscriptions are in (onSubscriptionLoaded).
            Subscription.startLoadingSubscriptions(subscriptionUrl, this);
        } else {
            // Show the no-internet message if internet is not available
            CommonUtility.showAlert(getActivity(), getString(R.string.no_internet_title),
                    getString(R.string.no_internet_message));
        }

        // Saved user details, keyed by the logged-in URL, which onSubscriptionLoaded looks up when
        // isLogin is set.
        userDetailHash = FileUtility.getUserDetailHashmap(Core.getInstance().getCoreSetup().getAppContext());
    }

    private void initView(View subscriptionView) {
        productLv = (ListView) subscriptionView.findViewById(R.id.product_lv);
        closeImgBtn = (ImageButton) subscriptionView.findViewById(R.id.close_iv);
        progressDialog = CommonUtility.getProgressDialog(getActivity(), "", getString(R.string.loading), false);
    }

    private void setListener() {
        closeImgBtn.setOnClickListener(this);
    }

    @Override
    public void onSubscriptionLoaded(List<SubscriptionDto> subscriptions) {
        // The dismiss comes before the isAdded check, so the spinner goes away even for a detached
        // fragment.
        progressDialog.dismiss();
        // A fragment that its activity has left (the device turned while loading) shows nothing.
        if (!isAdded()) {
            return;
        }

        SubscriptionDto UserSubscription = null;
        // The user's current subscription is looked up only for a logged-in user with saved
        // details, keyed by the logged-in URL built from the same store key and device id.
        if (isLogin && userDetailHash != null) {
            String getLoggedInUrl = (CoreApiConstants.getLoggedinUrl(Core.getInstance().getCoreSetup()
                    .getVariableStoreMainKey(), CoreApiConstants.getDeviceId(getActivity())));

            if (userDetailHash.containsKey(getLoggedInUrl)) {
                UserSubscription = userDetailHash.get(getLoggedInUrl).subscription;
                if (UserSubscription != null) {
                    String[] categoryArray = UserSubscription.subscriptionTitle.split(";");

                }
            }
        }
        // A new adapter is created and attached before any rows go in; onProductsLoaded appends to
        // this same instance, so it depends on this callback having run first.
        sectionHeaderAdapter = new ListSectionHeaderAdapter(getActivity());
        productLv.setAdapter(sectionHeaderAdapter);
        // A null or empty list leaves out the subscription section entirely, but products are
        // still requested below.
        if (subscriptions != null && subscriptions.size() > 0) {
            sectionHeaderAdapter.addSectionHeaderItem(getString(R.string.choose_sub));
            for (int i = 0; i < subscriptions.size(); i++) {
                // Passing true flags these as subscription rows, against false for the product
                // rows.
                sectionHeaderAdapter.addSectionRowItem(subscriptions.get(i), true);
            }
        }
        // The product request starts only here, so the product section always comes after the
        // subscriptions; when offline, neither request is made.
        Subscription.startLoadingProdcts(productUrl, this);
    }

    @Override
    public void onProductsLoaded(List<SubscriptionDto> products) {
        // Product rows are appended to the adapter set up in onSubscriptionLoaded, with false
        // marking them as purchases. Nothing is added for a null or empty list, or to a fragment
        // that its activity has left.
        if (isAdded() && products != null && products.size() > 0) {
            sectionHeaderAdapter.addSectionHeaderItem(getString(R.string.choose_purchase));
            for (int i = 0; i < products.size(); i++) {
                sectionHeaderAdapter.addSectionRowItem(products.get(i), false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so it is the only id handled.
        switch (v.getId()) {
            case R.id.close_iv:
                if (CommonUtility.isTablet(getActivity())) {
                    getDialog().dismiss();
                } else {
                    CommonUtility.pushDownActivity(getActivity());
                    getActivity().finish();
                }
                break;
        }
    }
}
