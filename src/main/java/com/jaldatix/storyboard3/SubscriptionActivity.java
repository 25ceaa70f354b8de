/*
 * Hosts a SubscriptionFragment in the setting_fl container of the settings layout and slides the
 * screen down when it finishes. It also sets the inherited loadActionbar flag to false on resume
 * and back to true on pause.
 */
package com.jaldatix.storyboard3;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.jaldatix.storyboard3.fragments.SubscriptionFragment;

public class SubscriptionActivity extends CoreChildActivity{
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		setContentView(R.layout.activity_setting);
		// a recreated activity gets its fragment back from the saved state
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragTrans = fragmentManager.beginTransaction();
			SubscriptionFragment subscriptionFragment = new SubscriptionFragment(false);
			fragTrans.add(R.id.setting_fl, subscriptionFragment);
			fragTrans.commit();
		}
		

	}
	
	@Override
	public void finish() {
	    super.finish();
	    // custom exit animation
	    CommonUtility.pushDownActivity(this);
	}
	
	@Override
	protected void onResume()
	{
		// Set before super.onResume so the parent class already sees false during its own resume;
		// onPause restores true before super.onPause.
		loadActionbar=false;
		super.onResume();
	}
	@Override
	protected void onPause()
	{
		loadActionbar=true;
		super.onPause();
	}
}
