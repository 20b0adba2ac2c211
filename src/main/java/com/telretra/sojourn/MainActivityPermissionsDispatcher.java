/*
 * Gates MainActivity.checkUpdate behind both storage permissions: it calls checkUpdate directly
 * when they are already held, otherwise it requests them with code 10 and, when MainActivity
 * forwards the result, calls checkUpdate only if every one was granted. A denial does nothing.
 */
package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  private static final int REQUEST_CHECKUPDATE = 10;

  private static final String[] PERMISSION_CHECKUPDATE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private MainActivityPermissionsDispatcher() {
  }

  static void checkUpdateWithPermissionCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKUPDATE)) {
      target.checkUpdate();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CHECKUPDATE, REQUEST_CHECKUPDATE);
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKUPDATE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkUpdate();
        }
        break;
      default:
        break;
    }
  }
}
