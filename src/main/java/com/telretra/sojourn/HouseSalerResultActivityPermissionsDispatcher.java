/*
 * Dials a phone number from HouseSalerResultActivity once the CALL_PHONE runtime permission is
 * held. callPhoneWithPermissionCheck calls target.callPhone at once when the permission is
 * granted. Otherwise it stores the number and a weak reference to the activity in the static
 * PENDING_CALLPHONE and requests the permission with code 5. The activity must forward its
 * permission result to onRequestPermissionsResult, which runs the stored grant when every result
 * is granted and then clears the pending request.
 */
package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class HouseSalerResultActivityPermissionsDispatcher {
    private static final int REQUEST_CALLPHONE = 5;

    private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE"};

    /**
     * Holds at most one waiting request: a second call before the result arrives replaces the
     * first, so only the later number is dialed.
     */
    private static GrantableRequest PENDING_CALLPHONE;

    private HouseSalerResultActivityPermissionsDispatcher() {
    }

    static void callPhoneWithPermissionCheck(HouseSalerResultActivity target, String phoneNum) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
            target.callPhone(phoneNum);
        } else {
            // Created only on the request path; when the permission is already held nothing is
            // stored and the call happens synchronously.
            PENDING_CALLPHONE = new HouseSalerResultActivityCallPhonePermissionRequest(target, phoneNum);
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
        }
    }

    static void onRequestPermissionsResult(HouseSalerResultActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALLPHONE:
                // Results with any other request code fall to the default branch and leave a
                // pending request untouched.
                if (PermissionUtils.verifyPermissions(grantResults) && PENDING_CALLPHONE != null) {
                    PENDING_CALLPHONE.grant();
                }
                // Cleared whether the permission was granted or denied, so a later result for code
                // 5 cannot dial a stale number.
                PENDING_CALLPHONE = null;
                break;
            default:
                break;
        }
    }

    private static final class HouseSalerResultActivityCallPhonePermissionRequest implements GrantableRequest {
        /**
         * Weak, so the static pending field does not keep a finished activity alive; proceed and
         * grant return silently once it has been collected.
         */
        private final WeakReference<HouseSalerResultActivity> weakTarget;

        private final String phoneNum;

        private HouseSalerResultActivityCallPhonePermissionRequest(HouseSalerResultActivity target, String phoneNum) {
            this.weakTarget = new WeakReference<HouseSalerResultActivity>(target);
            this.phoneNum = phoneNum;
        }

        @Override
        public void proceed() {
            HouseSalerResultActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
        }

        @Override
        public void grant() {
            HouseSalerResultActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.callPhone(phoneNum);
        }

        @Override
        public void cancel() {
        }
    }
}
