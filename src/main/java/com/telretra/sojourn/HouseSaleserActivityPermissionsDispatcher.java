/*
 * Gates the call on the CALL_PHONE runtime permission. If the permission is held,
 * callPhoneWithPermissionCheck calls at once; otherwise it stores a pending request holding the
 * number and asks with request code 7. onRequestPermissionsResult, forwarded from the activity,
 * runs the pending call only if the grant results verify. It clears the pending request whether or
 * not they do.
 */
package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class HouseSaleserActivityPermissionsDispatcher {
  private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE"};

  private static final int REQUEST_CALLPHONE = 7;

  /**
   * A single static slot, so a second request made before a result arrives replaces the first one.
   */
  private static GrantableRequest PENDING_CALLPHONE;

  private HouseSaleserActivityPermissionsDispatcher() {
  }

  static void callPhoneWithPermissionCheck(HouseSaleserActivity target, String phoneNum) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
      target.callPhone(phoneNum);
    } else {
      PENDING_CALLPHONE = new HouseSaleserActivityCallPhonePermissionRequest(target, phoneNum);
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }
  }

  static void onRequestPermissionsResult(HouseSaleserActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLPHONE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_CALLPHONE != null) {
            PENDING_CALLPHONE.grant();
          }
        } 
        PENDING_CALLPHONE = null;
        break;
      default:
        break;
    }
  }

  private static final class HouseSaleserActivityCallPhonePermissionRequest implements GrantableRequest {
    /**
     * Held weakly; if the activity has been collected by the time of the grant, the call is
     * skipped.
     */
    private final WeakReference<HouseSaleserActivity> weakTarget;

    private final String phoneNum;

    private HouseSaleserActivityCallPhonePermissionRequest(HouseSaleserActivity target, String phoneNum) {
      this.weakTarget = new WeakReference<HouseSaleserActivity>(target);
      this.phoneNum = phoneNum;
    }

    @Override
    public void grant() {
      HouseSaleserActivity target = weakTarget.get();
      if (target == null) return;
      target.callPhone(phoneNum);
    }

    @Override
    public void proceed() {
      HouseSaleserActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }

    @Override
    public void cancel() {
    }
  }
}
