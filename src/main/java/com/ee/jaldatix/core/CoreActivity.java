package com.ee.jaldatix.core;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.ee.jaldatix.core.utility.PermissionsUtility;

/**
 * Base of every core screen: an appcompat activity, so NavController can install the layout's
 * Toolbar as the support action bar. The magazines live on external storage, so it asks for the
 * storage permissions; CoreChildActivity.onRequestPermissionsResult takes the answer.
 */
public class CoreActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PermissionsUtility(this).checkPermissions();
    }
}
