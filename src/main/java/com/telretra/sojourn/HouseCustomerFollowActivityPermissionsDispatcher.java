/*
 * Runs the CALL_PHONE runtime permission flow for HouseCustomerFollowActivity. When the permission
 * is already held, callPhoneWithPermissionCheck dials at once; otherwise it parks the number in a
 * request object and asks the system. The activity must pass its permission result to
 * onRequestPermissionsResult, which dials the parked number only when the result is a grant. The
 * parked request holds the activity weakly, so a destroyed activity is not kept alive and is
 * simply skipped.
 */
package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class HouseCustomerFollowActivityPermissionsDispatcher {

    /**
     * Request code 2 is how onRequestPermissionsResult tells this flow's result apart; any other
     * code is ignored.
     */
    private static final int REQUEST_CALLPHONE = 2;

    private static final String[] PERMISSION_CALLPHONE = new String[]{"android.permission.CALL_PHONE"};

    /**
     * Holds only one pending call. A second request made before the result arrives replaces the
     * first, so only the latest number is dialled.
     */
    private static GrantableRequest PENDING_CALLPHONE;

    private HouseCustomerFollowActivityPermissionsDispatcher() {
    }

    static void callPhoneWithPermissionCheck(HouseCustomerFollowActivity target, String phone) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
            target.callPhone(phone);
        } else {
            // The number is captured here because the system's answer arrives later, in a separate
            // callback.
            PENDING_CALLPHONE = new HouseCustomerFollowActivityCallPhonePermissionRequest(target, phone);
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
        }
    }

    static void onRequestPermissionsResult(HouseCustomerFollowActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALLPHONE:
                // verifyPermissions must find every entry granted before the parked call runs.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_CALLPHONE != null) {
                        PENDING_CALLPHONE.grant();
                    }
                }
                // Cleared whether the permission was granted or denied, so an old number can never
                // be dialled by a later result.
                PENDING_CALLPHONE = null;
                break;
            default:
                break;
        }
    }

    private static final class HouseCustomerFollowActivityCallPhonePermissionRequest implements GrantableRequest {
        private final WeakReference<HouseCustomerFollowActivity> weakTarget;

        private final String phone;

        private HouseCustomerFollowActivityCallPhonePermissionRequest(HouseCustomerFollowActivity target, String phone) {
            this.weakTarget = new WeakReference<>(target);
            this.phone = phone;
        }

        @Override
        public void proceed() {
            HouseCustomerFollowActivity target = weakTarget.get();
            // Returns quietly when the activity has already been collected.
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
        }

        @Override
        public void grant() {
            HouseCustomerFollowActivity target = weakTarget.get();
            if (target == null) return;
            target.callPhone(phone);
        }

        @Override
        public void cancel() {
        }
    }
}
