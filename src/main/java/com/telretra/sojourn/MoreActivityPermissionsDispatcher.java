/*
 * Gates MoreActivity.checkUpdateVersion behind read and write external storage. When both are held
 * it calls the method at once; otherwise it requests them with code 11. When MoreActivity forwards
 * that result, the call happens only if every permission was granted, and a denial does nothing.
 */
package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MoreActivityPermissionsDispatcher {
  /**
   * Code 11 keeps this request apart from the 10 used for MainActivity.
   */
  private static final int REQUEST_CHECKUPDATEVERSION = 11;

  private static final String[] PERMISSION_CHECKUPDATEVERSION = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private MoreActivityPermissionsDispatcher() {
  }

  static void checkUpdateVersionWithPermissionCheck(MoreActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKUPDATEVERSION)) {
      target.checkUpdateVersion();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CHECKUPDATEVERSION, REQUEST_CHECKUPDATEVERSION);
    }
  }

  static void onRequestPermissionsResult(MoreActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKUPDATEVERSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkUpdateVersion();
        }
        break;
      default:
        break;
    }
  }
}
