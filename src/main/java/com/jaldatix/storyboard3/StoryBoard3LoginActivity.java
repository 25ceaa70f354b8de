package com.jaldatix.storyboard3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.activities.LoginCoreActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.jaldatix.storyboard3.fragments.MagazineFragment;
import com.jaldatix.storyboard3.listener.OnLayoutUpdateListener;
import com.jaldatix.storyboard3.listener.OnLoadNavigationMenuListener;

import nl.jaldatix.tagmanager.TagManagerUtil;

public class StoryBoard3LoginActivity extends LoginCoreActivity{

	@Override
	public boolean onSetup(CoreSetup setup) {
		super.onSetup(setup);

		// REQUIRED: You can choose SB1, SB2 & SB3 here according to your
		// layout. Here it is SB3
		setup.setStotryboardType("SB3");
		TagManagerUtil.pushStoryBoard(this, "storyBoard3"); 

		// Set MagazineListener here
		setup.setLayoutUpdateListner(new OnLayoutUpdateListener());
		setup.setOnLoadNavMenusListner(new OnLoadNavigationMenuListener());
		
	
		// don't change this return value, always return false
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// REQUIRED
		super.onCreate(savedInstanceState);
		
		if (InternetUtility.isInternetAvailable(this)) {
			registerDeviceToStore(CoreApiConstants.getDeviceRegistrationUrl( this ,Integer.parseInt(Core.getInstance().getCoreSetup().getPushNotificationAppID()), CommonUtility.getDeviceInfo()));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/*
		 * CALL REQUIRED if you want to let the user can save his/her favorite
		 * categnories Here we will override our update our Category After user
		 * has chosen his/her fav categories
		 */
		if (requestCode == 1) {
			int activityOutput = getIntent().getIntExtra("result", 0);

			if (resultCode == CategoryFilterActivity.OKstatus) {

				Fragment currentFragment= getSupportFragmentManager().findFragmentById(R.id.core_container_fl);  

				if(currentFragment instanceof MagazineFragment) {
					((MagazineFragment) currentFragment).reloadDataFromPopup();
				}
			}
		}
	}
	
}
