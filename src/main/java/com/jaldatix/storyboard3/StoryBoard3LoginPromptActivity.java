/*
 * Shows a login form, or skips it when a login is already stored, and hands control to a
 * LoginPromptSuccessListener once the reader is in. handleLoginPrompt inflates the layout and
 * wires the Done key, the Enter key and the button to callLogin. It also requests an HTML label
 * that arrives in onSettingContactLoaded and is shown in a web view. callLogin checks the trimmed
 * fields, shows a progress dialog and sends the login request. PostLogin maps the numeric reply
 * either to an alert or to storing credentials, fetching user details and calling onLogin. The
 * fields userNameStr and passwordStr are set in callLogin and read later in PostLogin.
 */
package com.jaldatix.storyboard3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.dto.payment.LoginDto;
import com.ee.jaldatix.core.dto.payment.Subscription;
import com.ee.jaldatix.core.dto.payment.UserDetailDto;
import com.ee.jaldatix.core.dto.settings.Settings;
import com.ee.jaldatix.core.dto.settings.SettingsContactDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;

import java.util.HashMap;

public class StoryBoard3LoginPromptActivity extends Activity implements Settings.OnSettingContactLoadedListener {
	
	
	/**
	 * A caller passes this callback to handleLoginPrompt. onLogin runs after a successful login or
	 * when a login is already stored, and getStoreKey picks the store whose label and login URLs
	 * are requested. The constants are the numeric codes that PostLogin expects in the login
	 * reply's output field.
	 */
	public interface LoginPromptSuccessListener {

		public static final int statusOK      = 1;
		public static final int statusEXPIRED = -2;
		public static final int statusINVALID = 0;
		public static final int statusERROR   = -3;
		public static final int statusENDED   = -1;
		public abstract void onLogin();
		public String getStoreKey();
		
	}
	
	private WebView loginWeb;
	private Button loginButton;
	private EditText passwordEditText;
	private EditText loginNameEditText;
	private String userNameStr;
	private String passwordStr;
	private ProgressDialog dialog;
	/**
	 * Set by handleLoginPrompt before any callback can use it; callLogin, PostLogin and the label
	 * request all go through it.
	 */
	private LoginPromptSuccessListener loginPromptSuccessListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login wall of the main store: once logged in, the reader enters the magazine screen.
		handleLoginPrompt(new LoginPromptSuccessListener() {
			@Override
			public void onLogin() {
				// finish removes the prompt from the back stack, so pressing back in the magazine
				// screen does not return to the login form.
				startActivity(new Intent(StoryBoard3LoginPromptActivity.this, StoryBoard3MagazineActivity.class));
				finish();
			}

			@Override
			public String getStoreKey() {
				return Core.getInstance().getCoreSetup().getVariableStoreMainKey();
			}
		});
	}
	@Override
	public void onResume(){
		super.onResume();
		
	}
	
	/**
	 * Must be the first call after super.onCreate, because it sets the content view, looks up the
	 * views and stores the listener that the other methods use. Internet availability is sampled
	 * once here, and the login button later checks this snapshot, not the current connection.
	 */
	protected void handleLoginPrompt(LoginPromptSuccessListener listener){
		final boolean hasInternet = InternetUtility.isInternetAvailable(StoryBoard3LoginPromptActivity.this);
		loginPromptSuccessListener = listener;
		setContentView(R.layout.activity_loginprompt);
		loginButton         = (Button)   findViewById(R.id.loginBTN);
		passwordEditText    = (EditText) findViewById(R.id.loginINPUT);
		loginNameEditText   = (EditText) findViewById(R.id.loginNAME);
		loginWeb            = (WebView)  findViewById(R.id.loginWEB);
		// 0x00000000 is ARGB with zero alpha, which makes the web view's background fully
		// transparent.
		loginWeb.setBackgroundColor(0x00000000);
		

		
		boolean isLoggedIn = SharedPreferenceManager.loggedIn(getApplicationContext());		
        // With a stored login the listener runs at once, and no input handlers or label request
        // are set up.
        if(isLoggedIn){
        	
        	loginPromptSuccessListener.onLogin();
        	
        } else {
		
		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Returning true for the Done action consumes it; other actions fall through to
	            // default handling.
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	callLogin();
	                handled = true;
	            }
	            return handled;
	        }
			});
		
		passwordEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						callLogin();
					}
				}
				// Returning false leaves the key event unconsumed, so the edit text still handles
				// Enter itself.
				return false;
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasInternet) {
					callLogin();
				} else {
					NoInternet();
				}
			}
		});
		
		
			if (hasInternet) {
				// The label request uses the listener's store key, an empty second argument and
				// the login section name. Because this activity is passed as the listener, the
				// result arrives in onSettingContactLoaded.
				String setting_contact_url = CoreApiConstants.getTextLabel(loginPromptSuccessListener.getStoreKey(),"","login");
				Settings.startLoadingContact(setting_contact_url,this);
			}else{
				this.NoInternet();
			}
        }
	}
	private void NoInternet(){

		CommonUtility.showAlert(StoryBoard3LoginPromptActivity.this,
				this.getString(R.string.no_internet_title),
				this.getString(R.string.no_internet_message));
	}
	private void callLogin(){

		userNameStr = loginNameEditText.getText().toString().trim();
		passwordStr = passwordEditText.getText().toString().trim();

		// Both fields are trimmed first, so input made only of spaces counts as empty and shows
		// the invalid-data alert without sending a request.
		if (userNameStr.length() != 0 && passwordStr.length() != 0) {
			dialog = CommonUtility.getProgressDialog(StoryBoard3LoginPromptActivity.this,
					"", this.getString(R.string.loading), false);
			this.dialog.show();
			// The URL carries the store key, this device's ID and both trimmed values, and the
			// reply arrives asynchronously in onLoggedIn.
			String loginURL = CoreApiConstants.getLoginURL(loginPromptSuccessListener.getStoreKey(), CoreApiConstants.getDeviceId(getApplicationContext()), userNameStr, passwordStr) ;
			
			Subscription.login(loginURL,new Subscription.OnLoggedInListener() {
				@Override
				public void onLoggedIn(LoginDto login) {

					// The dialog is dismissed before the null check, so it closes whether or not
					// login data came back.
					dialog.dismiss();
					if (login != null) {
						// The output string is parsed as an integer and handed to PostLogin; for
						// example, "1" becomes statusOK.
						PostLogin(Integer.parseInt(login.output));
					} else {
						CommonUtility.showLog("No login data");
					}
				}
			});

		} else {
			CommonUtility.showAlert(
					StoryBoard3LoginPromptActivity.this,
					this.getString(R.string.invalid_data_title),
					this.getString(R.string.invalid_data_description));

		}
	}
	
	/**
	 * Both 1 (statusOK) and -1 (statusENDED) take the success path. The codes 0, -2 and -3 each
	 * show their own failure text. Any other value matches no case and leaves the screen as it is.
	 */
	private void PostLogin(int response){
		
		// Response like 0, 1, -1, -2, -3
		// Treat -1 and 1 as same.
		switch (response) {
		case LoginPromptSuccessListener.statusERROR:
			CommonUtility.showAlert(StoryBoard3LoginPromptActivity.this,
					this.getString(R.string.login_fail_title),
					this.getString(R.string.login_fail_description));
			break;
		case LoginPromptSuccessListener.statusEXPIRED:
			CommonUtility.showAlert(StoryBoard3LoginPromptActivity.this,
					this.getString(R.string.login_fail_title),
					this.getString(R.string.login_fail_ExpiredCode));
			break;			
		case LoginPromptSuccessListener.statusENDED:
		case LoginPromptSuccessListener.statusOK:
			// Credentials are stored before onLogin runs, so a later handleLoginPrompt finds a
			// stored login. getUserDetail only starts an asynchronous request, so onLogin runs
			// without waiting for the user details.
			SharedPreferenceManager.storeCredentials(StoryBoard3LoginPromptActivity.this,
					userNameStr,passwordStr);
			this.getUserDetail();
			loginPromptSuccessListener.onLogin();
			break;
		case LoginPromptSuccessListener.statusINVALID:
			CommonUtility.showAlert(StoryBoard3LoginPromptActivity.this,
					this.getString(R.string.login_fail_title),
					this.getString(R.string.login_fail_InvalidCode));
			break;
		}
	}
	@Override
	public void onSettingContactLoaded(SettingsContactDto settings) {
		loginWeb.setHorizontalScrollBarEnabled(false);
		 
		loginWeb.getSettings().setJavaScriptEnabled(true);
        loginWeb.getSettings().setLoadWithOverviewMode(true);
        loginWeb.getSettings().setUseWideViewPort(true);
        loginWeb.getSettings().setBuiltInZoomControls(false);
        loginWeb.setBackgroundColor(0x00000000);
        loginWeb.getSettings().setSupportZoom(false);
        
        if(settings!=null){
        	loginWeb.loadDataWithBaseURL("file:///android_asset/", "<meta name=\"viewport\" content=\"width=device-width\"/>"+settings.contactOutput, "text/html", "utf-8", null);	
        }
		
	}

	/**
	 * Does nothing when offline. The request always uses the main store key from CoreSetup, not
	 * the listener's store key.
	 */
	private void getUserDetail() {
		if (InternetUtility.isInternetAvailable(this)) {

			String loggedInUrl = CoreApiConstants.getLoggedinUrl(Core.getInstance()
					.getCoreSetup().getVariableStoreMainKey(), CoreApiConstants.getDeviceId(getApplicationContext()));
			Subscription.startLoadingUserDetail(loggedInUrl,
					new Subscription.OnUserDetailListener() {
						@Override
						public void onUserLoaded(UserDetailDto userDetail) {
							// The stored map is read, the new detail is added under the request
							// URL, and the whole map is written back. A missing map starts out
							// empty, and a null detail leaves the stored data unchanged.
							HashMap<String, UserDetailDto> hashMap = FileUtility
									.getUserDetailHashmap(getApplicationContext());
							if (hashMap == null) {
								hashMap = new HashMap<String, UserDetailDto>();
							}
							if (userDetail != null) {
								SharedPreferenceManager.storeUserID(
										getApplicationContext(),
										userDetail.userId);
								hashMap.put(loggedInUrl, userDetail);
								FileUtility.addUserDetail(getApplicationContext(), hashMap);
							}

						}
					});
		}
	}
}
