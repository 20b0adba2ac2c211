/*
 * Runs AgentLoginActivity.requestVerificationCode only once READ_PHONE_STATE is held. The check
 * runs the method at once when the permission is already granted, and otherwise asks the system
 * with request code 0. The activity must pass the system's answer to onRequestPermissionsResult,
 * which runs the method on a grant or picks one of two denial handlers.
 */
package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AgentLoginActivityPermissionsDispatcher {

    /**
     * Matches the system's answer to this request; onRequestPermissionsResult ignores every other
     * code.
     */
    private static final int REQUEST_REQUESTVERIFICATIONCODE = 0;

    private static final String[] PERMISSION_REQUESTVERIFICATIONCODE = new String[]{"android.permission.READ_PHONE_STATE"};

	private AgentLoginActivityPermissionsDispatcher() {
	}

    static void requestVerificationCodeWithPermissionCheck(AgentLoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTVERIFICATIONCODE)) {
            target.requestVerificationCode();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTVERIFICATIONCODE, REQUEST_REQUESTVERIFICATIONCODE);
        }
    }

    static void onRequestPermissionsResult(AgentLoginActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTVERIFICATIONCODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestVerificationCode();
                } else {
                    // A denial with no rationale to show means the user chose not to be asked
                    // again, so the never-ask handler runs; otherwise it is a plain denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTVERIFICATIONCODE)) {
                        target.showReadPhoneStatePermissionNeverAsk();
                    } else {
                        target.showReadPhoneStatePermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
