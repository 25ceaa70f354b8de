/*
 * Phone counterpart of the tablet detail dialog: it embeds MagazineDetailDialogFragment in its
 * layout for the magazine that StoreMagazineActivity passes as the magazine_content extra.
 */
package com.jaldatix.storyboard3;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.jaldatix.storyboard3.fragments.MagazineDetailDialogFragment;

public class MagazineDetailActivity extends CoreChildActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazine_detail);
		
		MagazineDetailDto magazine = (MagazineDetailDto) getIntent().getSerializableExtra("magazine_content");
		
		// After a rotation the fragment manager has put the fragment back already.
		if (savedInstanceState == null) {
		FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
					 		    
	    // The tablet path in StoreMagazineActivity passes itself as the second argument, but this
	    // screen passes null.
	    MagazineDetailDialogFragment detailFragment = new MagazineDetailDialogFragment(magazine,null); 
	    fragTrans.add(R.id.magazine_detail_fl, detailFragment);
	    fragTrans.commit();
		}
		
	}
	
	@Override
	protected void onResume() {
		// The flag is written before the super call so the base class's onResume already sees it;
		// onPause sets it back the same way.
		loadActionbar = false;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		loadActionbar = true;
		super.onPause();
	}

}
