/*
 * Full-screen host that adds SettingSegmentFragment on first creation and calls
 * CommonUtility.pushDownActivity after finishing.
 */
package com.jaldatix.storyboard3;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.ee.jaldatix.core.utility.CommonUtility;
import com.jaldatix.storyboard3.fragments.SettingSegmentFragment;

public class SettingActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		
		// After a rotation the fragment manager has put the fragment back already.
		if (savedInstanceState == null) {
		FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
	    SettingSegmentFragment myFragment = new SettingSegmentFragment();
	    fragTrans.add(R.id.setting_fl, myFragment);
	    fragTrans.commit();
		}
	}
	
    
  @Override
  public void finish() {
      super.finish();
      // pushDownActivity runs after super.finish, as in CategoryFilterActivity and
      // StoreMagazineActivity.
      CommonUtility.pushDownActivity(this);
  }

}
