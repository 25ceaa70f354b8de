/*
 * Entry screen that opens StoryBoard3MagazineActivity at once and sets no layout of its own;
 * onSetup configures CoreSetup for storyboard SB3 with this package's listeners and returns false.
 */
package com.jaldatix.storyboard3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ee.jaldatix.core.CoreSetup;
import com.jaldatix.storyboard3.listener.OnLayoutUpdateListener;
import com.jaldatix.storyboard3.listener.OnLoadNavigationMenuListener;

import nl.jaldatix.tagmanager.TagManagerUtil;

public class LoginActivity extends Activity {

    public boolean onSetup(CoreSetup setup){
	    
	    setup.setStotryboardType("SB3");
	    TagManagerUtil.pushStoryBoard(this, "storyBoard3");
	    setup.setLayoutUpdateListner(new OnLayoutUpdateListener());
	    setup.setOnLoadNavMenusListner(new OnLoadNavigationMenuListener());
	    return false;
    }

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("EELCOLOGIN","LoginActivity");
		
		Intent emagazineIntent = new Intent(LoginActivity.this, StoryBoard3MagazineActivity.class);
		// No finish call follows, so this activity stays beneath the magazine screen on the back
		// stack.
		startActivity(emagazineIntent);
		
	}

}
