/*
 * Checks and requests the external storage read and write permissions at run time on Android 6.0
 * and later, bound to one Activity. checkPermissions starts the system request when any permission
 * is missing. The Activity's own onRequestPermissionsResult can forward the result here to learn
 * whether all were granted, and showMessage explains the need and asks again.
 */
package com.ee.jaldatix.core.utility;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.ee.jaldatix.core.R;

/**
 * Class <b>PermissionsUtility</b> used to maintain permissions
 *
 */
public class PermissionsUtility {/**
 * Request permission code
 */
public static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Both storage permissions are always checked and requested together, never one alone.
     */
    private String[] permissions ;
    private Boolean permissionsRequired = false;
    private Activity act;

    /**
     * Constructor for initialize object
     *
     * @param activity
     */
    public PermissionsUtility(Activity activity){
        act = activity;
        // Runtime permissions exist only from API 23 (M); below that level, every check passes
        // without a request.
        permissionsRequired = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    /**
     * This method is check permission.
     *
     * @return Boolean value
     */
    public Boolean checkPermissions(){
        Boolean returnValue = true;
        if(permissionsRequired) {
            int grantedCount = 0;
            for(String permission :  permissions){
                // checkSelfPermission is an API 23 method, and it is reached only when
                // permissionsRequired is true.
                if (act.getApplicationContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    grantedCount += 1;
                }
            }
            // One missing permission is enough to request the whole array again and return false,
            // so the caller has to wait for the result callback.
            if (grantedCount != permissions.length){
                requestPermission();
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * This function useful for requestPermission.
     *
     */
    private void requestPermission(){
        // The answer reaches the Activity's onRequestPermissionsResult with request code 200.
        act.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * This function is uses for after get permission use permission result.
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     * @return if permission is granted result is true.
     */
    public Boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        Boolean returnvalue = false;
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults, as when the request is interrupted, leaves the result
                // false.
                if (grantResults.length > 0) {
                    Boolean all_permissions_granted = true;
                    // The loop runs over the permissions parameter, not the field, and any denied
                    // entry makes the whole result false.
                    for (int i=0, count = permissions.length;i<count;i++){
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            all_permissions_granted = false;
                        }
                    }
                    if (all_permissions_granted == true){
                        returnvalue = true;
                    }
                }
                break;
            default:
                break;
        }
        return returnvalue;
    }

    /**
     * This function show alert message to user for giving permission.
     *
     */
    public void showMessage() {
        showMessageOKCancel(act.getResources().getString(R.string.permissions_required), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK re-runs the check, which requests the permissions again when they are still
                // missing.
                checkPermissions();
            }
        });
    }

    /**
     * This function show message ok or cancel to user
     *
     * @param message
     * @param okListener
     */
    public void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(act)
                .setMessage(message)
                .setPositiveButton(act.getResources().getString(R.string.ok_text), okListener)
                .setNegativeButton(act.getResources().getString(R.string.cancel_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel sends the user to the home screen, leaving the app in the
                                // background without the permissions.
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.addCategory(Intent.CATEGORY_HOME);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                act.startActivity(i);
                            }
                        })
                .create()
                .show();
    }
}
