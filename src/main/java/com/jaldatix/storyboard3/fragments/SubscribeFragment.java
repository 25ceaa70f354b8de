/*
 * Runs the account screen: it inflates a layout, hides sections based on static config flags and
 * empty string resources, then asks the server whether this device is logged in and switches
 * between a credentials form and a logged-in view that lists subscriptions. When the device is
 * offline, it checks a stored login flag instead of the server. Every click goes through the one
 * onClick switch, which leads to login, logout, password change or reset, web pages opened in
 * RegisterActivity, subscription screens, or a two-state member-code flow. Network work goes
 * through Subscription with callbacks. The fields userNameStr, passwordStr and loggedInUrl are
 * shared between login, showLoggedIn, getUserDetail and changePassword. User details are cached in
 * a file-backed map keyed by loggedInUrl, so showLoggedIn can draw them without a request.
 */
package com.jaldatix.storyboard3.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.payment.DeviceSubscriptionDto;
import com.ee.jaldatix.core.dto.payment.LoginDto;
import com.ee.jaldatix.core.dto.payment.Subscription;
import com.ee.jaldatix.core.dto.payment.UserDetailDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.RegisterActivity;
import com.jaldatix.storyboard3.SubscriptionActivity;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;

import nl.jaldatix.tagmanager.TagManagerUtil;

/**
 * The fragment is its own OnClickListener, so every view registered in setListener shares one
 * onClick, which dispatches on the clicked view's id.
 */
public class SubscribeFragment extends Fragment implements OnClickListener {

    private TextView loginTv, registerTv, subscribeViaiTunesTv;
    private TextView SubextraA, SubextraB, SubextraC;
    private TextView userNameEt, passwordEt, loggedInUsernameEt;
    /**
     * userNameStr and passwordStr come from the form in callLogin or from stored preferences in
     * showLoggedIn, and changePassword builds its request from them. loggedInUrl is both the
     * user-detail request URL and the key under which details are cached.
     */
    private String userNameStr, passwordStr, loggedInUrl;
    private LinearLayout credentialLl, subscriptionLl, urSubscriptionLl, changePasswordLl;
    private TextView changePasswordTv, changeTv;
    private EditText currentPasswordEt, newPasswordEt;
    private EditText repeatNewPasswordEt, memberCodeEt;
    private TextView logoutTv, forgotPasswordTv, addSubscriptionTv;
    /**
     * Set true by showLoggedIn and cleared by logout or a negative server check; while true,
     * callLogin validates input but sends no login request.
     */
    private boolean isUserLoggedIn = false;
    private boolean loggedInLocally;
    /**
     * Reassigned on each isLoggedIn or callLogin request; each callback dismisses whatever dialog
     * this field holds when it runs.
     */
    private ProgressDialog dialog;
    /**
     * The container from onCreateView, used only to give inflated subscription rows their layout
     * params; it may be null if the fragment has no container.
     */
    private ViewGroup parentView;
    private ScrollView mainScrollView;
    private TextView memberCodeTv, continueTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View subscribeView = inflater.inflate(R.layout.fragment_subscribe,
                container, false);
        parentView = container;
        // Order matters: initView fills the view fields that setListener registers and that
        // isLoggedIn's showLoggedIn path changes, so it must run first.
        initView(subscribeView);
        setListener();
        isLoggedIn();
        // Keeps the soft keyboard hidden when the screen opens, even though it contains text
        // fields.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //reporting
        TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(), "subscribeScreen","Account");
        return subscribeView;
    }

    /**
     * Looks up every view into its field, then applies configuration: links hide when their
     * configured URL is empty, and each section is set explicitly to GONE or VISIBLE from a
     * CoreConstant flag, so the layout's own defaults do not decide the result.
     */
    private void initView(View subscribeView) {
        loginTv = subscribeView.findViewById(R.id.login_tv);
        registerTv = subscribeView.findViewById(R.id.register_tv);
        subscribeViaiTunesTv = subscribeView
                .findViewById(R.id.sub_via_itune_tv);
        SubextraA = subscribeView.findViewById(R.id.extra_a);
        SubextraB = subscribeView.findViewById(R.id.extra_b);
        SubextraC = subscribeView.findViewById(R.id.extra_c);
        userNameEt = subscribeView.findViewById(R.id.username_et);
        passwordEt = subscribeView.findViewById(R.id.password_et);
        subscriptionLl = subscribeView
                .findViewById(R.id.subscription_title_ll);
        credentialLl = subscribeView.findViewById(R.id.credential_ll);
        urSubscriptionLl = subscribeView.findViewById(R.id.ur_subscription_ll);
        changePasswordTv = subscribeView
                .findViewById(R.id.change_password_tv);
        changePasswordLl = subscribeView.findViewById(R.id.change_password_ll);
        changeTv = subscribeView.findViewById(R.id.change_tv);
        currentPasswordEt = subscribeView
                .findViewById(R.id.current_password_et);
        newPasswordEt = subscribeView.findViewById(R.id.new_password_et);
        repeatNewPasswordEt = subscribeView
                .findViewById(R.id.repeat_new_password_et);
        logoutTv = subscribeView.findViewById(R.id.logout_tv);
        loggedInUsernameEt = subscribeView
                .findViewById(R.id.loggedin_username_et);
        mainScrollView = subscribeView.findViewById(R.id.main_scroll_view);
        forgotPasswordTv = subscribeView.findViewById(R.id.forgot_password_tv);
        addSubscriptionTv = subscribeView
                .findViewById(R.id.add_subscription_tv);
        memberCodeTv = subscribeView.findViewById(R.id.member_code_tv);
        memberCodeEt = subscribeView.findViewById(R.id.member_code_et);
        continueTv = subscribeView.findViewById(R.id.continue_tv);

        //showing and hiding views on basis of corevalues

        if (CoreConstant.ArticlesAPI_ExtraA_URL.isEmpty()) {
            // An empty configured URL hides the matching link; a non-empty one leaves the layout's
            // visibility unchanged.
            SubextraA.setVisibility(View.GONE);
        }
        if (CoreConstant.ArticlesAPI_ExtraB_URL.isEmpty()) {
            SubextraB.setVisibility(View.GONE);
        }

        if (CoreConstant.ArticlesAPI_ExtraC_URL.isEmpty()) {
            SubextraC.setVisibility(View.GONE);
        }

        // The login section's visibility follows LoginScreen_Showsection_showLogin; the sections
        // below follow the same pattern with their own flags.
        LinearLayout ll_section_login = subscribeView.findViewById(R.id.ll_section_login);
        if (!CoreConstant.LoginScreen_Showsection_showLogin) {
            ll_section_login.setVisibility(View.GONE);
        } else {
            ll_section_login.setVisibility(View.VISIBLE);
        }

        LinearLayout ll_section_subscriptions = subscribeView.findViewById(R.id.ll_section_subscriptions);
        if (!CoreConstant.LoginScreen_Showsection_subscriptions) {
            ll_section_subscriptions.setVisibility(View.GONE);
        } else {
            ll_section_subscriptions.setVisibility(View.VISIBLE);
        }

        LinearLayout ll_section_account_create = subscribeView.findViewById(R.id.ll_section_account_create);
        if (!CoreConstant.LoginScreen_Showsection_accountcreate) {
            ll_section_account_create.setVisibility(View.GONE);
        } else {
            ll_section_account_create.setVisibility(View.VISIBLE);
        }

        LinearLayout ll_section_subscription_add = subscribeView.findViewById(R.id.ll_section_subscription_add);
        if (!CoreConstant.LoginScreen_Showsection_addsubscription) {
            ll_section_subscription_add.setVisibility(View.GONE);
        } else {
            ll_section_subscription_add.setVisibility(View.VISIBLE);
        }

        // Only the button that opens the change-password web page is toggled here; the in-app
        // change form is not affected by this flag.
        if (!CoreConstant.LoginScreen_Showsection_accountfunctions_showpasswordbutton) {
            changePasswordTv.setVisibility(View.GONE);
        } else {
            changePasswordTv.setVisibility(View.VISIBLE);
        }


        LinearLayout ll_section_membercode = subscribeView.findViewById(R.id.ll_section_membercode);
        if (!CoreConstant.LoginScreen_Showsection_membercode) {
            ll_section_membercode.setVisibility(View.GONE);
        } else {
            ll_section_membercode.setVisibility(View.VISIBLE);
        }

        // Each footer or detail text hides when its string resource is empty, so a build can drop
        // a block by blanking its string.
        HideFooterBlocks(subscribeView, R.id.sub_via_itune_tv, R.string.appstore_subscription_view);
        HideFooterBlocks(subscribeView, R.id.tv_subscribe_footer_1_1, R.string.subscribe_footer_1_1);
        HideFooterBlocks(subscribeView, R.id.tv_subscribe_header_1_2, R.string.subscribe_header_1_2);
        HideFooterBlocks(subscribeView, R.id.tv_subscribe_footer_1_2, R.string.subscribe_footer_1_2);
        HideFooterBlocks(subscribeView, R.id.tv_subscribe_detail_extra_a_text, R.string.subscribe_detail_extra_a_text);
        HideFooterBlocks(subscribeView, R.id.tv_subscribe_detail_extra_b_text, R.string.subscribe_detail_extra_b_text);
        HideFooterBlocks(subscribeView, R.id.tv_subscribe_footer_3_0, R.string.subscribe_footer_3_0);
        HideFooterBlocks(subscribeView, R.id.tv_subscribe_footer_3_1, R.string.subscribe_footer_3_1);
        HideFooterBlocks(subscribeView, R.id.tv_subscribe_footer_1_0, R.string.subscribe_footer_1_0);

    }

    /**
     * Reads the string resource and hides the view with ViewID under parent when the text is
     * empty. It never makes a view visible, and it expects ViewID to exist in parent, since
     * findViewById returning null would throw here.
     */
    private void HideFooterBlocks(View parent, int ViewID, int StringID) {
        String text = getResources().getString(StringID);
        if (text.isEmpty()) {
            parent.findViewById(ViewID).setVisibility(View.GONE);
        }
    }

    /**
     * Registers the fragment for each clickable text; memberCodeEt is only read from, so it gets
     * no listener.
     */
    private void setListener() {
        loginTv.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        SubextraA.setOnClickListener(this);
        SubextraB.setOnClickListener(this);
        SubextraC.setOnClickListener(this);
        subscribeViaiTunesTv.setOnClickListener(this);
        changePasswordTv.setOnClickListener(this);
        changeTv.setOnClickListener(this);
        logoutTv.setOnClickListener(this);
        forgotPasswordTv.setOnClickListener(this);
        addSubscriptionTv.setOnClickListener(this);
        continueTv.setOnClickListener(this);
    }

    /**
     * Shows a blocking progress dialog, then checks online login state. An output of "1" switches
     * to the logged-in view; any other output clears isUserLoggedIn; a null result only dismisses
     * the dialog. Offline, the stored login flag decides, and the no-internet alert is shown in
     * both offline cases.
     */
    private void isLoggedIn() {
        dialog = CommonUtility.getProgressDialog(getActivity(), "",
                getString(R.string.loading), false);
        dialog.show();
        // The status URL is built from the variable-store main key and this device's id, so login
        // state here is per device.
        String loginUrl = CoreApiConstants.getIsLoggedinUrl(Core.getInstance().getCoreSetup().getVariableStoreMainKey(), CoreApiConstants.getDeviceId(Core.getInstance().getCoreSetup().getAppContext()));
        if (InternetUtility.isInternetAvailable(getActivity())) {
            Subscription.isLoggedin(loginUrl, new Subscription.OnLoggedInListener() {
                @Override
                public void onLoggedIn(LoginDto result) {
                    dialog.dismiss();
                    if (result != null) {
                        // output is compared as the string "1", not parsed as a number; for
                        // example, " 1" would count as not logged in.
                        if (result.output.equals("1")) {
                            showLoggedIn();

                        } else {
                            isUserLoggedIn = false;
                        }
                    }
                }
            });

        } else {
            // Offline fallback: the flag saved in preferences stands in for the server's answer.
            boolean loggedIn = SharedPreferenceManager.loggedIn(Core.getInstance().getCoreSetup().getAppContext());
            if (loggedIn) {
                showLoggedIn();
            }
            // The dialog is dismissed before the alert so the two do not stack.
            dialog.dismiss();
            CommonUtility.showAlert(getActivity(),
                    getString(R.string.no_internet_title),
                    getString(R.string.no_internet_message));
        }
    }

    /**
     * Switches to the logged-in layout without any network request. It reloads the saved
     * credentials into the shared fields and draws cached user details if the file map holds an
     * entry for this device's logged-in URL.
     */
    private void showLoggedIn() {
        isUserLoggedIn = true;
        // the account of an earlier login, for the change of password
        String[] credentials = SharedPreferenceManager.getCredentails(Core.getInstance().getCoreSetup().getAppContext());
        // The stored array holds the username at index 0 and the password at index 1.
        userNameStr = credentials[0];
        passwordStr = credentials[1];
        credentialLl.setVisibility(View.GONE);
        // Both the credential block and the main scroll view are hidden; logout turns both back
        // on.
        mainScrollView.setVisibility(View.GONE);
        urSubscriptionLl.setVisibility(View.VISIBLE);
        HashMap<String, UserDetailDto> userDetailHash = FileUtility.getUserDetailHashmap(Core
                .getInstance().getCoreSetup().getAppContext());
        if (userDetailHash != null) {
            // The key is rebuilt the same way getUserDetail builds it when storing, so a different
            // key or device id gives a cache miss and no details are drawn.
            loggedInUrl = CoreApiConstants.getLoggedinUrl(Core.getInstance().getCoreSetup().getVariableStoreMainKey(), CoreApiConstants.getDeviceId(Core.getInstance().getCoreSetup().getAppContext()));
            if (userDetailHash.containsKey(loggedInUrl)) {
                setLoggedInUserDetail(userDetailHash.get(loggedInUrl));
            }
        }
    }

    /**
     * Dispatches by view id; ids without a case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv:
                // The login request is asynchronous, so the keyboard is hidden right after it
                // starts instead of after it finishes.
                callLogin();
                CommonUtility.hideKeyboard(getActivity(),
                        passwordEt.getWindowToken());
                break;
            case R.id.register_tv:
                Intent registerIntent = new Intent(getActivity(),
                        RegisterActivity.class);
                // RegisterActivity chooses which web page to load from the "loadWebUrl" extra; the
                // extra_a, extra_b and extra_c cases below use the same mechanism.
                registerIntent.putExtra("loadWebUrl", "register");
                startActivity(registerIntent);
                break;
            case R.id.sub_via_itune_tv:
                TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "websubscriptionsButton","Subscribe using Store");
                // false here and true for add_subscription_tv; only the tablet dialog in
                // callSubscription receives this flag.
                callSubscription(false);
                break;
            // change_password_tv opens a web page, while change_tv below runs the in-app change
            // using the password fields.
            case R.id.change_password_tv:
                Intent changeIntent = new Intent(getActivity(),
                        RegisterActivity.class);
                changeIntent.putExtra("loadWebUrl", "reset_pass");
                startActivity(changeIntent);
                TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "changepassButton","Change password");
                break;
            case R.id.change_tv:
                TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "changepassButton","Change password");
                changePassword();
                break;
            case R.id.logout_tv:
                TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "logoutButton","Logout");
                logout();
                break;
            case R.id.forgot_password_tv:
                callForgetPassword();
                break;
            case R.id.add_subscription_tv:
                callSubscription(true);
                break;
            case R.id.extra_a:
                Intent intentExtraA = new Intent(getActivity(), RegisterActivity.class);
                intentExtraA.putExtra("loadWebUrl", "extra_a");
                startActivity(intentExtraA);
                break;
            case R.id.extra_b:
                Intent intentExtraB = new Intent(getActivity(), RegisterActivity.class);
                intentExtraB.putExtra("loadWebUrl", "extra_b");
                startActivity(intentExtraB);
                break;
            case R.id.extra_c:
                Intent intentExtraC = new Intent(getActivity(), RegisterActivity.class);
                intentExtraC.putExtra("loadWebUrl", "extra_c");
                startActivity(intentExtraC);
                break;
            case R.id.continue_tv:
                // continueTv is a two-state button read from its label. When it shows continue_btn
                // it submits the code, which must be non-empty; with any other label it resets the
                // form. For example, label continue_btn with an empty field leads to the "can't be
                // empty" alert, while label enter_code resets the form whatever the field holds.
                String buttonText = continueTv.getText().toString();
                if (!buttonText.equals(getString(R.string.continue_btn)) || memberCodeEt.getText().length() > 0) {

                    if (buttonText.equals(getString(R.string.continue_btn))) {
                        if (InternetUtility.isInternetAvailable(getActivity())) {
                            // The member-code URL carries the raw field text and the
                            // variable-store main key.
                            String codeUrl = CoreApiConstants.getMemberCodeUrl(getActivity(), memberCodeEt.getText().toString(),
                                    Core.getInstance().getCoreSetup().getVariableStoreMainKey());
                            Subscription.subscribeMemberCode(codeUrl, new Subscription.OnMemberCodeSubscribeListener() {
                                @Override
                                public void onMemberCodeSubscribed(String result) {
                                    if (result != null) {
                                        // On "1" the code counts as accepted: the field hides, the
                                        // button label changes to enter_code so the next tap
                                        // resets the form, and device subscriptions are fetched.
                                        if (result.equals("1")) {
                                            memberCodeTv.setText(R.string.code_accepted);
                                            memberCodeEt.setVisibility(View.GONE);
                                            continueTv.setText(R.string.enter_code);
                                            getDeviceSubscriptions();
                                        } else {
                                            CommonUtility.showToast(getActivity(), "Code is not accepted...");
                                        }
                                    } else {
                                        CommonUtility.showToast(getActivity(), "Odd");
                                    }
                                }
                            });
                        } else {
                            CommonUtility.showAlert(getActivity(),
                                    getString(R.string.no_internet_title),
                                    getString(R.string.no_internet_message));
                        }
                    } else {
                        // Reset branch: restores the entry prompt, shows an empty field and puts
                        // the button back in submit mode.
                        memberCodeTv.setText(R.string.member_code);
                        memberCodeEt.setVisibility(View.VISIBLE);
                        memberCodeEt.setText("");
                        continueTv.setText(R.string.continue_btn);
                    }
                } else {
                    CommonUtility.showAlert(getActivity(), "Enter code", "Member code can't be empty");
                }
                break;
        }
    }

    /**
     * Records the tap, checks connectivity, trims and validates the form, then logs in unless
     * already logged in. Output "1" stores the credentials and loads user details; any other
     * output shows a failure alert; a null result reports a login-failure screen and logs the
     * fact.
     */
    private void callLogin() {
        //reporting
        TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "loginButton", "Login");

        if (InternetUtility.isInternetAvailable(getActivity())) {
            // Trimming means whitespace-only input counts as empty; for example, "  " becomes ""
            // and leads to the invalid-data alert.
            userNameStr = userNameEt.getText().toString().trim();
            passwordStr = passwordEt.getText().toString().trim();
            if (userNameStr.length() == 0 || passwordStr.length() == 0) {
                CommonUtility.showAlert(getActivity(),
                        getString(R.string.invalid_data_title),
                        getString(R.string.invalid_data_description));
            } else {
                // When already logged in, valid input falls through silently with no request and
                // no alert.
                if (!isUserLoggedIn) {
                    dialog = CommonUtility.getProgressDialog(getActivity(), "",
                            getString(R.string.loading), false);
                    dialog.show();
                    String loginUrl = CoreApiConstants.getLoginURL(Core.getInstance().getCoreSetup().getVariableStoreMainKey(), CoreApiConstants.getDeviceId(Core.getInstance().getCoreSetup().getAppContext()), userNameStr, passwordStr);
                    Subscription.login(loginUrl, new Subscription.OnLoggedInListener() {
                        @Override
                        public void onLoggedIn(LoginDto result) {
                            dialog.dismiss();
                            if (result != null) {
                                if (result.output.equals("1")) {
                                    // Credentials are stored before the detail fetch so a later
                                    // showLoggedIn, including offline, can read them back.
                                    SharedPreferenceManager
                                            .storeCredentials(
                                                    getActivity(),
                                                    userNameStr,
                                                    passwordStr);
                                    getUserDetail();
                                } else {
                                    CommonUtility
                                            .showAlert(
                                                    getActivity(),
                                                    getString(R.string.login_fail_title),
                                                    getString(R.string.login_fail_description));
                                }
                            } else {
                                TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(), "loginfailureScreen","login failed");

                                CommonUtility.showLog("No login data");
                            }
                        }
                    });
                }
            }
        } else {
            CommonUtility.showAlert(getActivity(),
                    getString(R.string.no_internet_title),
                    getString(R.string.no_internet_message));
        }
    }

    /**
     * Fetches the logged-in user's details and switches to the logged-in layout as soon as the
     * callback runs, even when userInfo is null. A non-null result stores the user id, merges into
     * the cached map, writes the file, reports success and draws the subscriptions.
     */
    private void getUserDetail() {
        if (InternetUtility.isInternetAvailable(getActivity())) {
            // Kept in the field because the callback uses the same value as the cache key.
            loggedInUrl = CoreApiConstants.getLoggedinUrl(Core.getInstance().getCoreSetup().getVariableStoreMainKey(), CoreApiConstants.getDeviceId(Core.getInstance().getCoreSetup().getAppContext()));
            Subscription.startLoadingUserDetail(loggedInUrl, new Subscription.OnUserDetailListener() {
                @Override
                public void onUserLoaded(UserDetailDto userInfo) {
                    credentialLl.setVisibility(View.GONE);
                    urSubscriptionLl.setVisibility(View.VISIBLE);
                    HashMap<String, UserDetailDto> userDetailHash = FileUtility
                            .getUserDetailHashmap(Core.getInstance()
                                    .getCoreSetup().getAppContext());
                    // The map is null when no details have been cached yet, so a fresh map is
                    // started.
                    if (userDetailHash == null) {
                        userDetailHash = new HashMap<String, UserDetailDto>();
                    }
                    if (userInfo != null) {
                        SharedPreferenceManager.storeUserID(
                                getActivity(), userInfo.userId);
                        // Keyed by loggedInUrl so showLoggedIn can find it later; an earlier entry
                        // under the same key is replaced.
                        userDetailHash.put(loggedInUrl, userInfo);
                        FileUtility
                                .addUserDetail(Core.getInstance()
                                                .getCoreSetup().getAppContext(),
                                        userDetailHash);
                        //reporting
                        TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(), "loginsuccessScreen", "USER"+userInfo.userId);

                        setLoggedInUserDetail(userInfo);
                    }
                }
            });
        } else {
            CommonUtility.showAlert(getActivity(),
                    getString(R.string.no_internet_title),
                    getString(R.string.no_internet_message));
        }
    }

    /**
     * Requires all three password fields to be non-empty after trimming and the new password to
     * match the repeat, then sends the request with the stored username and password. The callback
     * only reacts when the response is null or its output equals "invalid call" ignoring case; any
     * other response leaves the screen unchanged.
     */
    private void changePassword() {
        String currentPassword = currentPasswordEt.getText().toString().trim();
        String newPassword = newPasswordEt.getText().toString().trim();
        String repeatPassword = repeatNewPasswordEt.getText().toString()
                .trim();
        if (currentPassword.length() == 0 || newPassword.length() == 0
                || repeatPassword.length() == 0) {
            CommonUtility
                    .showAlert(
                            getActivity(),
                            getString(R.string.change_password_fail_title),
                            getString(R.string.change_password_fail_message));
        } else {
            if (newPassword.equals(repeatPassword)) {
                // Read again from the repeat field; after the equality check it is identical to
                // newPassword.
                String finalNewPassword = repeatNewPasswordEt.getText()
                        .toString().trim();
                if (InternetUtility.isInternetAvailable(getActivity())) {

                    // Uses the shared userNameStr and passwordStr fields, which are set only by
                    // callLogin or showLoggedIn, not by the current-password field.
                    String changePasswordUrl = CoreApiConstants
                            .getChangePasswordUrl(Core.getInstance()
                                            .getCoreSetup().getVariableStoreMainKey(),
                                    userNameStr, passwordStr, finalNewPassword);
                    Subscription
                            .startLoadingChangePassword(
                                    changePasswordUrl,
                                    new Subscription.OnChangePasswordListener() {
                                        @Override
                                        public void onChangePasswordLoaded(
                                                LoginDto changePasswordData) {
                                            if (changePasswordData == null || changePasswordData.output
                                                    .equalsIgnoreCase(
                                                            "invalid call")) {
                                                CommonUtility
                                                        .showAlert(
                                                                getActivity(),
                                                                getString(R.string.change_password_fail_title),
                                                                getString(R.string.change_password_fail_message));
                                            }

                                        }
                                    });
                } else {
                    CommonUtility.showAlert(getActivity(),
                            getString(R.string.no_internet_title),
                            getString(R.string.no_internet_message));
                }
            } else {
                CommonUtility.showAlert(getActivity(),
                        getString(R.string.wrong_password_title),
                        getString(R.string.wrong_password_message));
            }
        }
    }

    /**
     * The username field supplies the email. Connectivity is checked first, then
     * ArticlesAPI_ForgotWeb chooses between opening a web page and calling the API directly, and
     * only the API path requires a non-empty email.
     */
    private void callForgetPassword() {
        String emailId = userNameEt.getText().toString().trim();
        if (InternetUtility.isInternetAvailable(getActivity())) {
            if (CoreConstant.ArticlesAPI_ForgotWeb) {
                Intent forgetPasswordIntent = new Intent(getActivity(),
                        RegisterActivity.class);
                forgetPasswordIntent
                        .putExtra("loadWebUrl", "forget_password");
                startActivity(forgetPasswordIntent);
            } else {
                if (emailId.length() > 0) {
                    String forgetPasswordUrl = CoreApiConstants
                            .getForgetPasswordUrl(Core.getInstance()
                                    .getCoreSetup().getVariableStoreMainKey(),
                                    emailId);

                    Subscription
                            .startLoadingForgetPassword(
                                    forgetPasswordUrl,
                                    new Subscription.OnForgetPasswordListener() {
                                        @Override
                                        public void onForgetPasswordLoaded(
                                                LoginDto forgetPasswordData) {
                                            if (forgetPasswordData != null) {
                                                // Only an output other than "1" triggers the alert;
                                                // output "1" and a null response show nothing.
                                                if (!forgetPasswordData
                                                        .output
                                                        .equals("1")) {

                                                    CommonUtility.showAlert(getActivity(), "Forget Password", "");

                                                }
                                            }

                                        }
                                    });
                } else {
                    CommonUtility.showAlert(getActivity(), "Forget Password",
                            "Please enter email");
                }
            }
        } else {
            CommonUtility.showAlert(getActivity(),
                    getString(R.string.no_internet_title),
                    getString(R.string.no_internet_message));
        }
    }

    /**
     * Fetches this device's subscriptions after a member code is accepted; the response is only
     * written to the log, not shown.
     */
    public void getDeviceSubscriptions() {
        if (InternetUtility.isInternetAvailable(getActivity())) {
            String subscriptionUrl = CoreApiConstants.getDeviceSubscriptionUrl(getActivity());
            Subscription.getDeviceSubscriptions(subscriptionUrl, new Subscription.OnDeviceSubscriptionLoadListener() {
                @Override
                public void onDeviceSubscriptionLoaded(DeviceSubscriptionDto response) {
                    CommonUtility.showLog("Device Subscriptions " + response);
                }
            });
        } else {
            CommonUtility.showAlert(getActivity(),
                    getString(R.string.no_internet_title),
                    getString(R.string.no_internet_message));
        }
    }

    /**
     * On tablets it shows SubscriptionFragment as a dialog tagged "detail_dialog", removing any
     * existing fragment with that tag in the same transaction so only one stays. On phones it
     * starts SubscriptionActivity, and isLogin is not passed along on that path.
     */
    private void callSubscription(boolean isLogin) {
        if (CommonUtility.isTablet(getActivity())) {
            SubscriptionFragment subscriptionDialogFragment = new SubscriptionFragment(
                    isLogin);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            SubscriptionFragment prevSubscription = (SubscriptionFragment) fragmentManager
                    .findFragmentByTag("detail_dialog");
            if (prevSubscription != null) {
                fragmentTransaction.remove(prevSubscription);
            }
            subscriptionDialogFragment.show(fragmentTransaction, "detail_dialog");
        } else {
            startActivity(new Intent(getActivity(), SubscriptionActivity.class));
            CommonUtility.pushUpActivity(getActivity());
        }

    }

    /**
     * Shows the user's email and adds one row per subscription title, splitting subscriptionTitle
     * on ';'. For example, "Basic;Premium" gives two rows. Rows are appended to whatever
     * subscriptionLl already holds; logout is what clears them.
     */
    private void setLoggedInUserDetail(UserDetailDto userInfo) {
        loggedInUsernameEt.setText(userInfo.email);
        if (userInfo.subscription != null) {
            String[] substringTitle = userInfo.subscription
                    .subscriptionTitle.split(";");
            for (int x = 0; x < substringTitle.length; x++) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // parentView supplies only the layout params; attach is false because addView
                // below attaches the row.
                View subscriptionItemView = inflater.inflate(
                        R.layout.subscrition_content, parentView, false);
                TextView subscriptionTitle = subscriptionItemView
                        .findViewById(R.id.subscription_tv);
                subscriptionTitle.setText(substringTitle[x]);

                subscriptionLl.addView(subscriptionItemView);
            }
        }

    }

    /**
     * Replaces the process-wide default cookie handler with a fresh CookieManager, which drops
     * cookies held by the previous default, and clears the stored credentials. With AlternateLogin
     * set, the whole activity closes; otherwise the form is reset and shown again.
     */
    private void logout() {
        CookieHandler.setDefault(new CookieManager());
        SharedPreferenceManager.clearCredentails(getActivity());
        isUserLoggedIn = false;
        if (CoreConstant.AlternateLogin) {
            getActivity().finish();
        } else {
            userNameEt.setText("");
            passwordEt.setText("");

            // Removing the subscription rows keeps the next login from drawing them a second time.
            subscriptionLl.removeAllViews();

            // This reverses showLoggedIn's visibility changes so the credential form is usable
            // again.
            credentialLl.setVisibility(View.VISIBLE);
            mainScrollView.setVisibility(View.VISIBLE);
            urSubscriptionLl.setVisibility(View.GONE);
        }
    }

}
