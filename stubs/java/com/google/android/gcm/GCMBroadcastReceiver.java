// Stand-in for the GCM client library's GCMBroadcastReceiver (the GCM client and Google's push
// service are not available here). Declared in the manifest for the actions
// com.google.android.c2dm.intent.REGISTRATION and com.google.android.c2dm.intent.RECEIVE, it
// hands each push intent on to the app's push service, which lives in the core package (not at
// the library's default <package>.GCMIntentService).
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    private static final String SERVICE_CLASS = "com.ee.jaldatix.core.pushnotification.GCMIntentService";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, SERVICE_CLASS));
    }
}
