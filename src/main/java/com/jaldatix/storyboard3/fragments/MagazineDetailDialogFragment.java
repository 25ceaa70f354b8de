/*
 * Shows one magazine in a dialog with its title, HTML description, cover image and a single action
 * button, and optionally a login form and a subscribe button. The button's label can be a price,
 * download, read, update or downloading, and onClick uses that label to choose the action. A price
 * label starts the purchase flow, and its result comes back through onPurchaseFinished to a
 * download alert whose click leads through onAlertClicked to startDownload. Download and update
 * labels call startDownload directly, which marks the magazine as downloading, and the outcome
 * returns through onMagazineContentDownloaded. Logging in chains callLogin to getUserDetail to
 * getUpdatedPrice, and a network receiver is registered in onResume and unregistered in onPause.
 */
package com.jaldatix.storyboard3.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.Magazine;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.payment.LoginDto;
import com.ee.jaldatix.core.dto.payment.Subscription;
import com.ee.jaldatix.core.dto.payment.SubscriptionDto;
import com.ee.jaldatix.core.dto.payment.UserDetailDto;
import com.ee.jaldatix.core.interfaces.OnAlertClickListener;
import com.ee.jaldatix.core.interfaces.OnMagazineContentDownloadListener;
import com.ee.jaldatix.core.interfaces.OnPurchaseFinishListener;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.GetPriceService;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jaldatix.storyboard3.R;

import java.io.File;
import java.util.HashMap;

import nl.jaldatix.tagmanager.TagManagerUtil;

@SuppressLint("ValidFragment")
public class MagazineDetailDialogFragment extends DialogFragment implements View.OnClickListener, OnMagazineContentDownloadListener, OnAlertClickListener, OnPurchaseFinishListener {
	/**
	 * Set to true after a successful download or a successful login here; it is static, so it is
	 * shared by every instance and readable from other classes.
	 */
	public static boolean isLoggedInFromDetailPage = false;
	private ImageView shareImgBtn, closeImgBtn, coverIv;
	private TextView titleTv;
	private Button downloadBtn, subscribeBtn, loginBtn;
	private WebView descriptionTv;
	private ProgressBar coverProgressBar;
	private View dialogView;
	private MagazineDetailDto magazineDetailObj;
	/**
	 * Map of downloads in progress, read from FileUtility, keyed "magazine_" plus the magazine id;
	 * if this magazine's key is present, the button is locked to the downloading label.
	 */
	private HashMap<String, Integer> currentDownloadList;
	/**
	 * Set from the server check in isLoggedIn, and stops callLogin from sending a second login; it
	 * is separate from loggedIn below.
	 */
	private boolean isUserLoggedIn = false;
	private EditText userNameEt;
	private EditText passwordEt;
	private String userNameStr;
	private String passwordStr;
	private ProgressDialog progressDialog;
	private LinearLayout loginContainer;
	private OnMagazineDetailDialogDismiss magazineDetailDialogDismissListner;
	private NetworkChangeReceiver networkChangeReceiver;
	/**
	 * Read from shared preferences at construction and set again by a successful callLogin; when
	 * CoreConstant.loginRequiredForFreeMagazines is on, onClick uses it to block downloads and
	 * purchases.
	 */
	private boolean loggedIn = false;
	/**
	 * Formatted price last written to the button by setValidText; onClick treats a button label
	 * containing this text as the purchase state, and it stays empty while no price has been
	 * shown.
	 */
	private String setPriceText = "";
	/**
	 * Used both as the user-detail request URL and as the key under which the loaded user is
	 * stored in the persisted user map.
	 */
	private String loggedInUrl;

	/** Used by the fragment manager when it makes the fragment anew; the magazine comes back from the arguments. */
	public MagazineDetailDialogFragment() {
		this(null, null);
	}

	/**
	 * Keeps the magazine in the field and also in the arguments so onCreateView can restore it;
	 * the dismiss listener is not in the arguments, so a fragment rebuilt through the no-argument
	 * constructor has a null listener.
	 */
	public MagazineDetailDialogFragment(MagazineDetailDto magazineDetailDto,
			OnMagazineDetailDialogDismiss listner) {
		this.magazineDetailObj = magazineDetailDto;
		this.magazineDetailDialogDismissListner = listner;
		Core core = Core.getInstance();
		CoreSetup setup = core.getCoreSetup();
			// The login state is read once here; afterwards only callLogin changes loggedIn.
			loggedIn = SharedPreferenceManager.loggedIn(setup.getAppContext());
		Bundle arguments = new Bundle();
		arguments.putSerializable("magazine_content", magazineDetailDto);
		setArguments(arguments);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// request a window without the title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Only the close icon or a back press can end the dialog, because touches outside it are
		// ignored.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reads the magazine from the arguments rather than the field, since the no-argument
		// constructor leaves the field null.
		magazineDetailObj = (MagazineDetailDto) getArguments().getSerializable("magazine_content");
		dialogView = inflater.inflate(R.layout.fragment_magazine_detail,
				container, false);
		Core core = Core.getInstance();
		CoreSetup setup = core.getCoreSetup();
			// Registers this instance with CoreSetup so download results reach
			// onMagazineContentDownloaded; startDownload registers again just before each
			// download.
			setup.setOnMagazineContentDownloadListener(this);

		// initView must run before checkDownloadingStatus because it creates downloadBtn and
		// progressDialog, which checkDownloadingStatus and getUpdatedPrice use.
		initView(dialogView);

		checkDownloadingStatus();

		// The server login check runs only when the detail view shows the login form; offline,
		// only an alert is shown.
		if (CoreConstant.DetailViewHasLogin) {
			if (InternetUtility.isInternetAvailable(getActivity())) {
				isLoggedIn();
			} else {
				CommonUtility
						.showAlert(getActivity(),
								this.getString(R.string.no_internet_title),
								this.getString(R.string.no_internet_message));
			}
		}

		// push AnalyticsScreen
		TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(),
				"magazineDetailScreen", "MagazineDetail");
		// end AnalyticsScreen

		return dialogView;
	}

	@Override
	public void onResume() {
		// A new receiver is created on each resume and paired with the unregister in onPause, so
		// it only listens while the fragment is resumed.
		networkChangeReceiver = new NetworkChangeReceiver();
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		getActivity().registerReceiver(networkChangeReceiver, networkFilter);
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	private void initView(View dialogView) {
		titleTv = (TextView) dialogView.findViewById(R.id.title_tv);
		titleTv.setText(magazineDetailObj.title);

		descriptionTv = (WebView) dialogView.findViewById(R.id.description_tv);
		// The description is treated as an HTML fragment, wrapped in a minimal document and loaded
		// as UTF-8 data, so any markup in it is rendered.
		descriptionTv.loadData("<html><head></head><body>"
				+ magazineDetailObj.description + "</body></html>",
				"text/html; charset=utf-8", "UTF-8");
		coverIv = (ImageView) dialogView.findViewById(R.id.cover_iv);

		downloadBtn = (Button) dialogView.findViewById(R.id.download_btn);
		closeImgBtn = (ImageView) dialogView.findViewById(R.id.close_iv);
		shareImgBtn = (ImageView) dialogView.findViewById(R.id.share_iv);
		subscribeBtn = (Button) dialogView.findViewById(R.id.subscribe_btn);
		userNameEt = (EditText) dialogView.findViewById(R.id.username_et);
		passwordEt = (EditText) dialogView.findViewById(R.id.password_et);
		loginBtn = (Button) dialogView.findViewById(R.id.login_btn);
		loginContainer = (LinearLayout) dialogView
				.findViewById(R.id.login_container);

		if (CoreConstant.HideMagazineShareButton)
			shareImgBtn.setVisibility(View.GONE);

		coverProgressBar = (ProgressBar) dialogView
				.findViewById(R.id.cover_loading_pb);
		// This progress dialog is shared by the price, login-check and download callbacks;
		// callLogin may later replace it with a new instance.
		progressDialog = CommonUtility.getProgressDialog(getActivity(), "",
				getString(R.string.loading), true);

		// The cover URL is derived by replacing "thumb" with "background" in the thumbnail URL,
		// for example ".../thumb/12.jpg" becomes ".../background/12.jpg", and String.replace
		// changes every occurrence. A null thumbnail passes a null URI to the loader.
		ImageLoader.getInstance().displayImage(
				magazineDetailObj.thumbnail == null ? null : magazineDetailObj.thumbnail.replace("thumb", "background"),
				coverIv, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						coverProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						coverProgressBar.setVisibility(View.GONE);
					}

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						coverProgressBar.setVisibility(View.GONE);

						// When there was no thumbnail, the default image is set as the view
						// background; setBackground needs API 16, which the TargetApi annotation
						// marks.
						if (magazineDetailObj.thumbnail == null) {
							coverIv.setBackground(getResources()
									.getDrawable(
											R.drawable.no_image_default));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						coverProgressBar.setVisibility(View.GONE);
					}

				});

		setUpListener();

		// Without login support, both the login form and the subscribe button are hidden.
		if (!CoreConstant.DetailViewHasLogin) {
			loginContainer.setVisibility(View.GONE);
			subscribeBtn.setVisibility(View.GONE);
		}
	}

	private void setUpListener() {
		closeImgBtn.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		shareImgBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		subscribeBtn.setOnClickListener(this);
	}

	private void checkDownloadingStatus() {
		Core core = Core.getInstance();
		CoreSetup setup = core.getCoreSetup();

		currentDownloadList = FileUtility
				.getDownloadMagazineHashmap(setup.getAppContext());
		// A download already in progress wins over every other label. Otherwise, a newPrice that
		// is null or "-1" counts as unknown, so the stored price is shown first and a fresh price
		// is requested when online.
		if (currentDownloadList != null
				&& currentDownloadList.containsKey("magazine_"
						+ magazineDetailObj.id)) {
			downloadBtn.setClickable(false);
			downloadBtn.setText(R.string.downloading);
		} else {
			// use an already known new price if there is one
			if (magazineDetailObj.newPrice != null
					&& !magazineDetailObj.newPrice.equals("-1")) {
				setValidText(magazineDetailObj, true);
			} else {
				setValidText(magazineDetailObj, false);
				// always get updated price
				if (InternetUtility.isInternetAvailable(getActivity())) {
					getUpdatedPrice(magazineDetailObj);
				}
			}
		}
	}

	/**
	 * Decides the button label from files in the magazine's folder. If both index.xml and <id>.pdf
	 * exist, the magazine counts as downloaded. Then version.txt decides: for example, magazine
	 * version 3 with a file containing "3" gives read, and a file containing "2" gives update. If
	 * version.txt is missing, the label is left as it was. A non-numeric file makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private void setValidText(MagazineDetailDto magazineObj, boolean isNewPrice) {
		File indexXml = new File(CoreConstant.getMagazineFolder(magazineDetailObj.id)
				+ "/index.xml");
		File magazineFile = new File(CoreConstant.getMagazineFolder(magazineDetailObj.id)
				+ "/" + magazineDetailObj.id + ".pdf");
		File versionFile = new File(CoreConstant.getMagazineFolder(magazineDetailObj.id)
				+ "/" + "version.txt");

		if (indexXml.exists() && magazineFile.exists()) {
			if (versionFile.exists()) {
				int versionNumber = Integer.parseInt(FileUtility
						.readFromFile(versionFile).trim());

				if (magazineDetailObj.version == versionNumber) {
					downloadBtn.setText(R.string.read);
				} else {
					downloadBtn.setText(R.string.update);
				}
			}
		} else {
			// Not downloaded: newPrice is used only when a new price is known and
			// CoreConstant.validateAPIPrices is on, otherwise price is used. A non-free price is
			// formatted, remembered in setPriceText and shown; a free one gives the download
			// label.
			String strPrice = "";
			if (isNewPrice) {
				// use the new api / validation
				if (!CoreConstant.validateAPIPrices) {
					strPrice = magazineDetailObj.price;
				} else {
					strPrice = magazineDetailObj.newPrice;
				}
			} else {
				strPrice = magazineDetailObj.price;
			}
			if (!magazineDetailObj.checkFree(strPrice)) {
				setPriceText = CommonUtility.formatPrice(strPrice, true);
				downloadBtn.setText(setPriceText);
			} else {
				downloadBtn.setText(R.string.download);
			}
		}

	}

	/**
	 * Shows the progress dialog and starts GetPriceService with a Messenger around a handler
	 * created on this thread, so the reply is handled there and can update views.
	 */
	@SuppressLint("HandlerLeak")
	private void getUpdatedPrice(final MagazineDetailDto magazineObj) {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		Handler priceHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// The reply's data bundle is expected to hold a MagazineDetailDto under
				// "download_object"; only its newPrice is copied back.
				MagazineDetailDto updatedMagazine = (MagazineDetailDto) msg
						.getData().get("download_object");
				magazineObj.newPrice = updatedMagazine.newPrice;
				progressDialog.dismiss();
				// If a download started while the price was loading, the downloading label is kept
				// rather than replaced by a price.
				if (currentDownloadList == null
						|| !currentDownloadList.containsKey("magazine_"
								+ magazineDetailObj.id)) {
					setValidText(magazineObj, true);
				}
			}
		};

		Intent newPriceIntent = new Intent(getActivity(), GetPriceService.class);
		newPriceIntent.putExtra("messenger", new Messenger(priceHandler));
		newPriceIntent.putExtra("magazine_position", -1);
		newPriceIntent.putExtra("download_object", magazineObj);
		getActivity().startService(newPriceIntent);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view; for the download button, the current button label
		// selects the action.
		int viewId = v.getId();
		if (viewId == R.id.close_iv) {
			progressDialog.dismiss();
			// On tablets only the dialog is dismissed; otherwise the hosting activity is finished.
			if (CommonUtility.isTablet(getActivity()))
				getDialog().dismiss();
			else
				getActivity().finish();

		} else if (viewId == R.id.download_btn) {

			boolean hasSpace = CoreConstant.hasEnoughSpace(Core.getInstance()
					.getCoreSetup().getAppContext());

			// Too little disk space stops the click here with an alert showing the free space,
			// before any label branch runs.
			if (!hasSpace) {
				long freespace = CoreConstant.getFreeDiskSpace(Core
						.getInstance().getCoreSetup().getAppContext());

				CommonUtility.showAlert(
						getActivity(),
						getString(R.string.error_diskspace_title),
						getString(R.string.error_diskspace_text,
								CoreConstant.formatDiskSpace(Core.getInstance()
										.getCoreSetup().getAppContext(),
										freespace)));

				return;
			}
			
			// Stays true unless free magazines require login and loggedIn is false.
			boolean okToContinue = true;
			
			if (CoreConstant.loginRequiredForFreeMagazines) {
				if (!loggedIn)
					okToContinue = false;
			}

			// Purchase state: for example, with setPriceText "€ 2,99" and the button showing that
			// text, the button is disabled until onPurchaseFinished enables it again, and the
			// purchase flow starts only when online and allowed.
			if (setPriceText.length() > 0
					&& downloadBtn.getText().toString().contains(setPriceText)) {
				Log.e("ALDERDBG", "koop bullshit");
				downloadBtn.setClickable(false);
				if (InternetUtility.isInternetAvailable(getActivity())) {
					if (okToContinue){
						Log.e("ALDERBUTTON", "preflow");
					TagManagerUtil.pushButton(
							Core.getInstance().getCoreSetup()
									.getAppContext(), "buyButton",
							magazineDetailObj.title);
					((CoreChildActivity) getActivity()).launchPurchaseFlow(
							magazineDetailObj, this);
					}
				} else {

					CommonUtility.showToast(
							getActivity(),
							this.getString(R.string.no_internet_message));

				}

			} else if (downloadBtn.getText().toString()
					.equalsIgnoreCase(getString(R.string.download))) {
				// push AnalyticsButton
				TagManagerUtil.pushButton(
						Core.getInstance().getCoreSetup()
								.getAppContext(), "downloadButton",
						magazineDetailObj.title);
				// end AnalyticsButton
				 if (okToContinue)
					 startDownload(false);
			} else if (downloadBtn.getText().toString()
					.equalsIgnoreCase(getString(R.string.read))) {
				// Opens the downloaded magazine from the shared magazine folder, passing "0" as
				// the last argument.
				CommonUtility.openMagazine(getActivity(),
						magazineDetailObj.id, CoreConstant.getMagazineFolder(), "0");
			} else if (downloadBtn.getText().toString()
					.equalsIgnoreCase(getString(R.string.update))) {
				// An update goes through startDownload(true), which deletes the old folder first.
				startDownload(true);
			}
			// Runs after whichever label branch was taken, so a blocked user always sees the
			// login-required alert.
			if (!okToContinue){
				showLoginRequiredDialog();
			}
		} else if (viewId == R.id.share_iv) {
			if (InternetUtility.isInternetAvailable(getActivity())) {
				// push AnalyticsButton
				TagManagerUtil.pushButton(
						Core.getInstance().getCoreSetup()
								.getAppContext(), "sharemagazineButton",
						magazineDetailObj.title);
				// end AnalyticsButton
				InternetUtility.share(getActivity(), magazineDetailObj.title,
						magazineDetailObj.description,
						magazineDetailObj.thumbnail,
						String.valueOf(magazineDetailObj.id));
			} else {
				CommonUtility.showToast(getActivity(),
						this.getString(R.string.no_internet_message));
			}
		} else if (viewId == R.id.subscribe_btn) {
			TagManagerUtil.pushButton(
					Core.getInstance().getCoreSetup().getAppContext(),
					"subscribeButton", "Subscribe");
			Core core = Core.getInstance();
			CoreSetup setup = core.getCoreSetup();
			// Asks the layout update listener to swap the core_container_fl container to the
			// "subscriber" screen.
			setup.getLayoutUpdateListner().onLayoutUpdateListner(getActivity(),
					R.id.core_container_fl, "subscriber");

		} else if (viewId == R.id.login_btn) {
			if (InternetUtility.isInternetAvailable(getActivity())) {
				TagManagerUtil.pushButton(
						Core.getInstance().getCoreSetup()
								.getAppContext(), "loginButton",
						"Login");
				callLogin();
			} else {
				CommonUtility.showToast(getActivity(),
						this.getString(R.string.no_internet_message));
			}
		}
	}

	/**
	 * Builds a plain alert explaining that login is required; both of its buttons only cancel it.
	 */
	private void showLoginRequiredDialog() {
		
		Context ctx = Core.getInstance().getCoreSetup().getAppContext();
		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
   	 
        // Setting Dialog Title
        alertDialog.setTitle(ctx.getString(R.string.login_required_title));
 
        // Setting Dialog Message
        alertDialog.setMessage(ctx.getString(R.string.login_required_message));
 
        // Setting Positive Button
        alertDialog.setPositiveButton(ctx.getString(R.string.login_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
            	dialog.cancel();
            }
        });
 
        // Setting Negative Button
        alertDialog.setNegativeButton(ctx.getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            }
        });
 
        // Showing Alert Message
        alertDialog.show();
		
	}

	/**
	 * Records the magazine as downloading in the persisted map before starting, so
	 * checkDownloadingStatus shows the downloading label even in a view built later. The map value
	 * is the id narrowed with intValue, so an id beyond int range would wrap.
	 */
	private void startDownload(boolean isUpdate) {
		Log.e("ALDER-startDownload", "isUpdate " + isUpdate);
		if (InternetUtility.isInternetAvailable(getActivity())) {
			Core core = Core.getInstance();
			CoreSetup setup = core.getCoreSetup();

			currentDownloadList = FileUtility
					.getDownloadMagazineHashmap(setup.getAppContext());
			if (currentDownloadList == null)
				currentDownloadList = new HashMap<String, Integer>();
			
			Long magazineId = magazineDetailObj.id;
			Log.e("ALDER-startDownload", "magazineId " + magazineId);
			
			currentDownloadList.put("magazine_" + magazineDetailObj.id,
					magazineId.intValue());
			FileUtility.addDownloadMagazine(setup.getAppContext(),
					currentDownloadList);

			downloadBtn.setClickable(false);
			downloadBtn.setText(R.string.downloading);

			// For an update, the folder is deleted first; this removes index.xml, the pdf and
			// version.txt, so setValidText no longer sees the old copy as downloaded.
			if (isUpdate) {
				File magazineFolder = new File(CoreConstant.getMagazineFolder(magazineDetailObj.id));
				FileUtility.deleteDirectory(magazineFolder);
			}

			setup.setOnMagazineContentDownloadListener(this);

			Magazine.startDownloadingMagazineContent(getActivity(),
					magazineDetailObj, CoreConstant.getMagazineFolder());
		} else {
			CommonUtility.showToast(getActivity(),
					this.getString(R.string.no_internet_message));
		}
	}

	/**
	 * Called with the download result. Success switches the button to read and sets the static
	 * flag; failure enables the button again and recomputes the label. If the persisted
	 * downloading entry is still present, the label shows downloading again.
	 */
	@Override
	public void onMagazineContentDownloaded(boolean isDownloadSuccessful,
			MagazineDetailDto magazine) {
		progressDialog.dismiss();

		Long magModId = magazine.id;
		if (isDownloadSuccessful) {
			isLoggedInFromDetailPage = true;
			downloadBtn.setText(R.string.read);
			downloadBtn.setClickable(true);
			
		} else {
			CommonUtility.showToast(getActivity(),
					getString(R.string.downloading_failed));
			downloadBtn.setClickable(true);
			checkDownloadingStatus();
		}
	}

	/**
	 * Asks the server, using the store key and device id, whether this device is logged in; output
	 * "1" hides the login form with INVISIBLE, which keeps its space in the layout. A null result
	 * changes nothing except closing the progress dialog.
	 */
	private void isLoggedIn() {
		progressDialog.show();

		String isLoggedInPath = CoreApiConstants.getIsLoggedinUrl(Core
				.getInstance().getCoreSetup().getVariableStoreMainKey(),
				CoreApiConstants.getDeviceId(Core.getInstance().getCoreSetup()
						.getAppContext()));

		Subscription.isLoggedin(isLoggedInPath,
				new Subscription.OnLoggedInListener() {
					@Override
					public void onLoggedIn(LoginDto result) {
						progressDialog.dismiss();
						if (result != null) {
								if (result.output.equals("1")) {
								isUserLoggedIn = true;
								loginContainer.setVisibility(View.INVISIBLE);
							} else {
								isUserLoggedIn = false;
								loginContainer.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	/**
	 * Requires both trimmed fields to be non-empty and does nothing while the server check says
	 * the user is logged in. On success, the new progress dialog stays open through getUserDetail
	 * until getUpdatedPrice's handler closes it; a failed or null result closes it here.
	 */
	private void callLogin() {
		CommonUtility.hideKeyboard(getActivity(), passwordEt.getWindowToken());
		userNameStr = userNameEt.getText().toString().trim();
		passwordStr = passwordEt.getText().toString().trim();

		if (userNameStr.length() != 0 && passwordStr.length() != 0) {
			if (!isUserLoggedIn) {
				progressDialog = CommonUtility.getProgressDialog(getActivity(),
						"", getString(R.string.loading), false);
				progressDialog.show();

				String loginPath = CoreApiConstants
						.getLoginURL(
								Core.getInstance().getCoreSetup()
										.getVariableStoreMainKey(),
								CoreApiConstants.getDeviceId(Core.getInstance()
										.getCoreSetup().getAppContext()),
								userNameStr, passwordStr);
				Subscription.login(loginPath,
						new Subscription.OnLoggedInListener() {
							@Override
							public void onLoggedIn(LoginDto result) {
								if (result != null) {
									if (result.output.equals("1")) {
										loginContainer
												.setVisibility(View.INVISIBLE);
										isLoggedInFromDetailPage = true;
										// Setting loggedIn here unlocks downloads in onClick when
										// login is required for free magazines.
										loggedIn = true;
										SharedPreferenceManager
												.storeCredentials(
														getActivity(),
														userNameStr,
														passwordStr);
										getUserDetail();
									} else {
										Core core = Core.getInstance();
										CoreSetup setup = core.getCoreSetup();

										// push AnalyticsScreen
										Context context = setup.getAppContext();
										TagManagerUtil.pushScreen(context,
												"loginfailureScreen",
												"login failed");
										// end AnalyticsScreen
										progressDialog.dismiss();
										CommonUtility
												.showAlert(
														getActivity(),
														getString(R.string.login_fail_title),
														getString(R.string.login_fail_description));
									}
								} else {
									progressDialog.dismiss();
								}
							}
						});
			}
		} else {
			CommonUtility.showAlert(getActivity(),
					this.getString(R.string.invalid_data_title),
					this.getString(R.string.invalid_data_description));
		}
	}

	/**
	 * Loads the logged-in user's details, stores a non-null user in the persisted map under
	 * loggedInUrl, and then refreshes the price, even when the user is null. Offline, it closes
	 * the dialog opened by callLogin.
	 */
	private void getUserDetail() {
		if (InternetUtility.isInternetAvailable(getActivity())) {
			loggedInUrl = CoreApiConstants.getLoggedinUrl(Core
					.getInstance().getCoreSetup().getVariableStoreMainKey(),
					CoreApiConstants.getDeviceId(Core.getInstance()
							.getCoreSetup().getAppContext()));

			Subscription.startLoadingUserDetail(loggedInUrl,
					new Subscription.OnUserDetailListener() {
						@Override
						public void onUserLoaded(UserDetailDto user) {

							Core core = Core.getInstance();
							CoreSetup setup = core.getCoreSetup();

							HashMap<String, UserDetailDto> userDetailHashmap = FileUtility
									.getUserDetailHashmap(setup.getAppContext());
							if (userDetailHashmap == null)
								userDetailHashmap = new HashMap<String, UserDetailDto>();

							if (user != null) {
								// push AnalyticsScreen
								TagManagerUtil.pushScreen(
										Core.getInstance()
												.getCoreSetup()
												.getAppContext(),
										"loginsuccessScreen",
										"USER" + user.userId);
								// end AnalyticsScreen
								userDetailHashmap.put(loggedInUrl, user);
								FileUtility.addUserDetail(setup.getAppContext(),
										userDetailHashmap);
							}
							// get updated price after login..
							getUpdatedPrice(magazineDetailObj);
						}
					});
		} else {
			progressDialog.dismiss();
			CommonUtility.showAlert(getActivity(),
					this.getString(R.string.no_internet_title),
					this.getString(R.string.no_internet_message));
		}
	}

	@Override
	public void onAlertClicked(String option, Object obj, boolean isFromDownloading) {
		Log.e("ALDER-AKLERT", "alertclicked");
		startDownload(isFromDownloading);
	}

	/**
	 * Callback that onDismiss calls with true whenever a listener was given to the constructor.
	 */
	public interface OnMagazineDetailDialogDismiss {
		public void onMagazineDetailDialogDismiss(boolean isDissmiss);
	}

	@Override
	public void onPurchaseFinished(Object magObj, SubscriptionDto result,
			int error, String errorMessage) {
		downloadBtn.setClickable(true);
		Log.e("ALDER-purcdhasefinished", "result: " + error);
		 switch (error) {
		 case 0:
			 
			 CommonUtility.showDownloadAlert(getActivity(),
					 	getString(R.string.purchase_success_title),
			 getString(R.string.purchase_success_message), magObj, this);
		 break;
		 case 1:
		  
			 CommonUtility.showAlert(getActivity(),
					 	getString(R.string.purchase_error_title),
			 getString(R.string.try_again_message));
		    
			 break;
		 case 7:
			
			 CommonUtility.showDownloadAlert(getActivity(),
					 getString(R.string.purchase_success_title),
			 getString(R.string.already_owned), magObj, this);
		
		 break;
		 }
	}

	/**
	 * Acts only when the connection is lost, by recomputing the button label; with no connection,
	 * checkDownloadingStatus does not request a new price.
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!InternetUtility.isInternetAvailable(getActivity())) {
				CommonUtility.showLog("Mag. Detail BROADCAST");
				checkDownloadingStatus();
			} 
		}
	}

	@Override
	public void onPause() {
		// Matches the registration in onResume; every resume creates a new receiver, so each pause
		// unregisters the one from the last resume.
		getActivity().unregisterReceiver(networkChangeReceiver);
		super.onPause();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// The listener is null when the fragment was built through the no-argument constructor, so
		// no callback is made in that case.
		if (magazineDetailDialogDismissListner != null)
			magazineDetailDialogDismissListner
					.onMagazineDetailDialogDismiss(true);
	}
}
