/*
 * Places a phone call only after the CALL_PHONE runtime permission is held. If it is already
 * granted the call runs at once; otherwise the number is kept in a static pending request and the
 * system prompt is shown. The activity must pass its permission result to
 * onRequestPermissionsResult, which dials only on a verified grant and then clears the pending
 * request.
 */
package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class HouseSalerOrderActivityPermissionsDispatcher {
    private static final String[] PERMISSION_CALLPHONE = new String[]{"android.permission.CALL_PHONE"};
    private static final int REQUEST_CALLPHONE = 4;
    /**
     * Holds one pending call at a time; a second request before the result arrives replaces the
     * first.
     */
    private static GrantableRequest PENDING_CALLPHONE;

    static void callPhoneWithPermissionCheck(HouseSalerOrderActivity target, String phoneNum){
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
            target.callPhone(phoneNum);

        } else {
            // Stored before the prompt so the result callback can find the number to dial.
            PENDING_CALLPHONE = new HouseSalerOrderActivityCallPhonePermissionRequest(target,phoneNum);
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);


        }
    }


    static void onRequestPermissionsResult(HouseSalerOrderActivity target, int requestCode, int[] grantResults){
        switch(requestCode) {
            case REQUEST_CALLPHONE:
                // Dials only when the grant results verify and a request is still pending.
                if (PermissionUtils.verifyPermissions(grantResults) && PENDING_CALLPHONE != null) {
                    PENDING_CALLPHONE.grant();
                }

                // Cleared on both grant and denial, so a later result cannot dial a stale number.
                PENDING_CALLPHONE = null;
            default:
        }
    }

    private HouseSalerOrderActivityPermissionsDispatcher() {
    }

    // Holds the pending call until the permission result arrives; the activity is weakly referenced.
    private static final class HouseSalerOrderActivityCallPhonePermissionRequest implements GrantableRequest {
        private final WeakReference<HouseSalerOrderActivity> weakTarget;
        private final String phoneNum;

        private HouseSalerOrderActivityCallPhonePermissionRequest(HouseSalerOrderActivity target, String phoneNum) {
            this.weakTarget = new WeakReference<HouseSalerOrderActivity>(target);
            this.phoneNum = phoneNum;
        }

        @Override
        public void proceed() {
            HouseSalerOrderActivity target = weakTarget.get();
            // Skips the call if the activity was already collected; the weak reference keeps a
            // finished activity from being held alive.
            if (target == null) return;
            // Reuses the same request code so the answer returns through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
        }

        @Override
        public void grant() {
            HouseSalerOrderActivity target = weakTarget.get();
            if (target == null) return;
            target.callPhone(phoneNum);
        }

        @Override
        public void cancel() {
        }
    }
}
