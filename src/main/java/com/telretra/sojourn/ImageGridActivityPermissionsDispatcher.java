/*
 * Runs each permission-gated method of ImageGridActivity only once its permissions are held. For
 * initData and takePhotes it checks the grant first and either calls the method at once or
 * requests the permissions under its own request code, 8 or 9. The activity forwards
 * onRequestPermissionsResult here, and that request code decides which method runs if every
 * permission was granted.
 */
package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ImageGridActivityPermissionsDispatcher {
  private static final int REQUEST_INITDATA = 8;

  private static final String[] PERMISSION_INITDATA = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_TAKEPHOTES = 9;

  private static final String[] PERMISSION_TAKEPHOTES = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private ImageGridActivityPermissionsDispatcher() {
  }

  static void initDataWithPermissionCheck(ImageGridActivity target) {
    // If every permission is already held the method runs right away; otherwise it waits for the
    // grant result.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITDATA)) {
      target.initData();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_INITDATA, REQUEST_INITDATA);
    }
  }

  static void takePhotesWithPermissionCheck(ImageGridActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TAKEPHOTES)) {
      target.takePhotes();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_TAKEPHOTES, REQUEST_TAKEPHOTES);
    }
  }

  static void onRequestPermissionsResult(ImageGridActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INITDATA:
      // The method runs only if every requested permission was granted; a denial does nothing.
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.initData();
        } 
        break;
      case REQUEST_TAKEPHOTES:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.takePhotes();
        } 
        break;
      default:
        break;
    }
  }
}
