/*
 * Runs ProjectSaleserActivity's phone call only once the CALL_PHONE runtime permission is held.
 * callPhoneWithPermissionCheck places the call at once when the permission is already granted.
 * Otherwise it stores a pending request holding the number and asks the system for the permission.
 * The activity must forward the system's answer to onRequestPermissionsResult, which runs the
 * stored call only when verifyPermissions accepts the results, and then clears it.
 */
package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ProjectSaleserActivityPermissionsDispatcher
{
  private static final String[] PERMISSION_CALLPHONE = { "android.permission.CALL_PHONE" };
  private static final int REQUEST_CALLPHONE = 14;
  /**
   * Single static slot shared by all callers, so a second request made before the answer arrives
   * replaces the first number.
   */
  private static GrantableRequest PENDING_CALLPHONE;

  private ProjectSaleserActivityPermissionsDispatcher()
  {
  }

  static void callPhoneWithPermissionCheck(ProjectSaleserActivity target, String phoneNum)
  {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE))
      target.callPhone(phoneNum);
    else
    {
      PENDING_CALLPHONE = new ProjectSaleserActivityCallPhonePermissionRequest(target, phoneNum);
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }
  }

  static void onRequestPermissionsResult(ProjectSaleserActivity target, int requestCode, int[] grantResults)
  {
    switch (requestCode)
    {
    case REQUEST_CALLPHONE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_CALLPHONE != null) {
            PENDING_CALLPHONE.grant();
          }
        }
        // Cleared whether the permission was granted or denied, so a later result cannot replay an
        // old call.
        PENDING_CALLPHONE = null;
    }
  }

  private static final class ProjectSaleserActivityCallPhonePermissionRequest
    implements GrantableRequest
  {
    /**
     * Held weakly so the pending request does not keep the activity alive; grant and proceed do
     * nothing once it has been collected.
     */
    private final WeakReference<ProjectSaleserActivity> weakTarget;
    private final String phoneNum;

    private ProjectSaleserActivityCallPhonePermissionRequest(ProjectSaleserActivity target, String phoneNum)
    {
      this.weakTarget = new WeakReference(target);
      this.phoneNum = phoneNum;
    }

    public void proceed()
    {
      ProjectSaleserActivity target = this.weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, ProjectSaleserActivityPermissionsDispatcher.PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }

    public void cancel()
    {
    }

    public void grant()
    {
      ProjectSaleserActivity target = this.weakTarget.get();
      if (target == null) return;
      target.callPhone(this.phoneNum);
    }
  }
}
