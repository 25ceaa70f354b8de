/*
 * Full-screen host for the category filter fragment, reusing the settings layout and its
 * container; it sets its activity result when created and calls CommonUtility.pushDownActivity
 * after finishing.
 */
package com.jaldatix.storyboard3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;

import com.ee.jaldatix.core.utility.CommonUtility;
import com.jaldatix.storyboard3.fragments.CategoryfilterSegmentFragment;

public class CategoryFilterActivity extends FragmentActivity {
	public static int OKstatus = 63;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		
		// After a rotation the fragment manager has put the fragment back already.
		if (savedInstanceState == null) {
		FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
	    CategoryfilterSegmentFragment myFragment = new CategoryfilterSegmentFragment();
	    fragTrans.add(R.id.setting_fl, myFragment);
	    fragTrans.commit();
		}
	    Log.d("EELCO","parent result in create... ?? ");
	    Intent returnIntent = new Intent();
	    // The result is set in onCreate, so the caller receives OKstatus (63) as both result code
	    // and result extra however the screen is closed, including by Back.
	    returnIntent.putExtra("result",OKstatus);
	    setResult(OKstatus,returnIntent);
	}
	
    
  @Override
  public void finish() {
      super.finish();
      CommonUtility.pushDownActivity(this);
  }

}
