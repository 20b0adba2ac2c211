package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ProjectAgentActivityPermissionsDispatcher {

    /**
     * Request code 12 lies between MoreActivity's 11 and ProjectSalesActivity's 13.
     */
    private static final int REQUEST_CALLPHONE = 12;

    private static final String[] PERMISSION_CALLPHONE = new String[]{"android.permission.CALL_PHONE", "android.permission.PROCESS_OUTGOING_CALLS"};

    private ProjectAgentActivityPermissionsDispatcher() {
    }

    static void callPhoneWithPermissionCheck(ProjectAgentActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
            target.callPhone();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
        }
    }

    static void onRequestPermissionsResult(ProjectAgentActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALLPHONE:
                // Both permissions must be granted. callPhone dials the entity the row's popup
                // kept, so no number has to wait here. A denial does nothing.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.callPhone();
                }
                break;
            default:
                break;
        }
    }
}
