/*
 * Keeps one shared Core, built on the first getInstance call, which owns a NavController and a
 * CoreSetup that other classes fetch from it. newInstance replaces the shared object, so callers
 * that still hold the old one keep the old controller and setup.
 */
package com.ee.jaldatix.core;

import android.os.Build;

import com.ee.jaldatix.core.manager.navigation.NavController;

public class Core {
    
    private static Core mCoreInstance = null;
    private NavController mNavController;
    private CoreSetup mCoreSetup;
    
    public Core() {
        mNavController = new NavController();
        mCoreSetup = new CoreSetup();
    }
    
    public static Core getInstance() {
        return hasInstance()? mCoreInstance:newInstance();
    }

    public static Core newInstance() {
        mCoreInstance = new Core();
        return mCoreInstance;
    }

    public static boolean hasInstance() {
        return mCoreInstance != null;
    }

    public NavController getNavController(){
        return mNavController;
    }
    public CoreSetup getCoreSetup(){
        return mCoreSetup;
    }
    
    public int getNotificationIcon() {
        
        // API 21 and above gets the notification drawable, and lower levels fall back to the app
        // icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.app_icon_notification : R.drawable.app_icon;
    }
}
