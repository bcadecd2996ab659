/*
 * Turns the carrier's list of denied permissions into one runtime permission request, reports a
 * single yes or no to the init manager, then finishes.
 */
package com.qualcomm.ltebc;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

/**
 * Started by LTEAppHelper.showRequestPermissionActivity() when the carrier reports denied manifest
 * permissions. It asks the user for them and posts the outcome to the init manager as
 * MSG_PERMISSION_RESULT: true only when every permission was granted.
 */
public class lteBroadcastManager extends Activity {

    private static final String TAG = "lteBroadcastManager";
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> deniedPermissions =
                LTEBCFactory.getInstance().getCarrierInstance().getManifestDeniedPermissionsList();
        Log.i(TAG, "onCreate: denied permissions = " + deniedPermissions);
        // With nothing to ask for, the result is posted at once as granted, so init goes on
        // without a dialog.
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            postPermissionResult(true);
        } else {
            requestPermissions(deniedPermissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which Android returns when the request is interrupted, counts as
        // denied; otherwise a single denial makes the whole result false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= (result == PackageManager.PERMISSION_GRANTED);
        }
        Log.i(TAG, "onRequestPermissionsResult: granted = " + granted);
        postPermissionResult(granted);
    }

    private void postPermissionResult(boolean granted) {
        LTEBCInitManager.getLTEBCInitInterface()
                .sendMessage(LTEBCInitManager.MSG_PERMISSION_RESULT, Boolean.valueOf(granted));
        // finish runs after every post, so the activity does not stay open once the result is
        // sent.
        finish();
    }
}
