/*
 * Gates SalerOutOfTimeListActivity.callPhone behind the CALL_PHONE runtime permission. If the
 * permission is held, the call is made at once. Otherwise the number is kept in a pending request
 * and permission is requested with code 15. onRequestPermissionsResult grants that pending request
 * when all results are granted, then clears it either way.
 */
package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class SalerOutOfTimeListActivityPermissionsDispatcher {
    private static final String[] PERMISSION_CALLPHONE = new String[]{"android.permission.CALL_PHONE"};

    private static final int REQUEST_CALLPHONE = 15;

    /**
     * Holds one request at a time; a second call before the result replaces the first.
     */
    private static GrantableRequest PENDING_CALLPHONE;

    private SalerOutOfTimeListActivityPermissionsDispatcher() {
    }

    static void callPhoneWithPermissionCheck(SalerOutOfTimeListActivity target, String phoneNum) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
            target.callPhone(phoneNum);
        } else {
            PENDING_CALLPHONE = new SalerOutOfTimeListActivityCallPhonePermissionRequest(target, phoneNum);
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
        }
    }

    static void onRequestPermissionsResult(SalerOutOfTimeListActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALLPHONE:
                if (PermissionUtils.verifyPermissions(grantResults) && PENDING_CALLPHONE != null) {
                    PENDING_CALLPHONE.grant();
                }
                PENDING_CALLPHONE = null;
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly so a pending request does not keep a destroyed screen alive. grant
     * and proceed do nothing once it has been collected.
     */
    private static final class SalerOutOfTimeListActivityCallPhonePermissionRequest implements GrantableRequest {
        private final WeakReference<SalerOutOfTimeListActivity> weakTarget;

        private final String phoneNum;

        private SalerOutOfTimeListActivityCallPhonePermissionRequest(SalerOutOfTimeListActivity target, String phoneNum) {
            this.weakTarget = new WeakReference<>(target);
            this.phoneNum = phoneNum;
        }

        @Override
        public void proceed() {
            SalerOutOfTimeListActivity target = weakTarget.get();
            if (target == null) return;
            // proceed asks for the permission again with the same request code.
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
        }

        @Override
        public void grant() {
            SalerOutOfTimeListActivity target = weakTarget.get();
            if (target == null) return;
            target.callPhone(phoneNum);
        }

        @Override
        public void cancel() {
        }
    }
}
