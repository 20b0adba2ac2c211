/*
 * Places a phone call from the activity only once the CALL_PHONE runtime permission is held.
 * callPhoneWithPermissionCheck calls straight through when the permission is present. Otherwise it
 * stores the number in a static pending request and asks the system. The activity must forward its
 * permission result to onRequestPermissionsResult, which runs the pending call only when
 * PermissionUtils.verifyPermissions accepts the results. The pending request holds the activity
 * weakly, so a destroyed activity turns grant into a no-op.
 */
package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class HouseCustomer_Liv_OverSeaActivityPermissionsDispatcher {

    /**
     * Results arriving under any other request code fall to the default branch and are ignored.
     */
    private static final int REQUEST_CALLPHONE = 3;

    private static final String[] PERMISSION_CALLPHONE = new String[]{"android.permission.CALL_PHONE"};

    /**
     * Only one request is held at a time, so a second call before the result arrives replaces the
     * first number.
     */
    private static GrantableRequest PENDING_CALLPHONE;

    private HouseCustomer_Liv_OverSeaActivityPermissionsDispatcher() {
    }

    static void callPhoneWithPermissionCheck(HouseCustomer_Liv_OverSeaActivity target, String phoneNum) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
            target.callPhone(phoneNum);
        } else {
            PENDING_CALLPHONE = new HouseCustomer_Liv_OverSeaActivityCallPhonePermissionRequest(target, phoneNum);
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
        }
    }

    static void onRequestPermissionsResult(HouseCustomer_Liv_OverSeaActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALLPHONE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_CALLPHONE != null) {
                        PENDING_CALLPHONE.grant();
                    }
                }
                // Cleared on both grant and denial so a later result cannot replay an old call.
                PENDING_CALLPHONE = null;
                break;
            default:
                break;
        }
    }

    private static final class HouseCustomer_Liv_OverSeaActivityCallPhonePermissionRequest implements GrantableRequest {
        private final WeakReference<HouseCustomer_Liv_OverSeaActivity> weakTarget;

        private final String phoneNum;

        private HouseCustomer_Liv_OverSeaActivityCallPhonePermissionRequest(HouseCustomer_Liv_OverSeaActivity target, String phoneNum) {
            this.weakTarget = new WeakReference<>(target);
            this.phoneNum = phoneNum;
        }

        @Override
        public void proceed() {
            HouseCustomer_Liv_OverSeaActivity target = weakTarget.get();
            if (target == null) return;
            // Reuses the same request code so the answer routes back through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
        }

        @Override
        public void grant() {
            HouseCustomer_Liv_OverSeaActivity target = weakTarget.get();
            if (target == null) return;
            target.callPhone(phoneNum);
        }

        @Override
        public void cancel() {
        }
    }
}
