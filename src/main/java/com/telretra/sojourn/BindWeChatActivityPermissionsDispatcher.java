/*
 * Runs BindWeChatActivity.saveCodeImage only once both external-storage permissions are held, and
 * asks for them with request code 1 when they are not. The activity's onRequestPermissionsResult
 * passes the answer here. This then runs saveCodeImage on a full grant, or picks the
 * never-ask-again or denied tip.
 */
package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BindWeChatActivityPermissionsDispatcher {

    /**
     * A different code from the login dispatcher's 0, though each dispatcher only sees its own
     * activity's answers.
     */
    private static final int REQUEST_SAVECODEIMAGE = 1;

    private static final String[] PERMISSION_SAVECODEIMAGE = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

	private BindWeChatActivityPermissionsDispatcher() {
	}

    static void saveCodeImageWithPermissionCheck(BindWeChatActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SAVECODEIMAGE)) {
            target.saveCodeImage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SAVECODEIMAGE, REQUEST_SAVECODEIMAGE);
        }
    }

    static void onRequestPermissionsResult(BindWeChatActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SAVECODEIMAGE:
                // A grant needs every entry granted, so if either storage permission is denied,
                // the denial path runs.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.saveCodeImage();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SAVECODEIMAGE)) {
                        target.ShowSaveImagePermissionNeverAsk();
                    } else {
                        target.showSaveImagePermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
