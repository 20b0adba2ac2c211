/*
 * Runs a phone call for ProjectSalesActivity only once the CALL_PHONE runtime permission is held.
 * callPhoneWithPermissionCheck calls straight through when it is granted, otherwise it parks the
 * call in PENDING_CALLPHONE and asks the system. The activity must forward its permission result
 * to onRequestPermissionsResult, which runs the parked call only if every result was granted.
 */
package com.telretra.sojourn;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ProjectSalesActivityPermissionsDispatcher {
	private static final int REQUEST_CALLPHONE = 13;
	private static final String[] PERMISSION_CALLPHONE = new String[]{
			"android.permission.CALL_PHONE"
	};
	/**
	 * Holds at most one waiting call, so a second request made before the result arrives replaces
	 * the first.
	 */
	private static GrantableRequest PENDING_CALLPHONE;

	private ProjectSalesActivityPermissionsDispatcher() {
	}

	static void callPhoneWithPermissionCheck(ProjectSalesActivity target, String phoneNum) {
		if(PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
			target.callPhone(phoneNum);
		} else {
			PENDING_CALLPHONE = new ProjectSalesActivityPermissionsDispatcher.ProjectSalesActivityCallPhonePermissionRequest(target, phoneNum);
			ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
		}

	}

	static void onRequestPermissionsResult(ProjectSalesActivity target, int requestCode, int[] grantResults) {
		switch(requestCode) {
			case REQUEST_CALLPHONE:
				if(PermissionUtils.verifyPermissions(grantResults) && PENDING_CALLPHONE != null) {
					PENDING_CALLPHONE.grant();
				}

				// Cleared whether the result was a grant or a denial, so a parked call never runs
				// on a later result.
				PENDING_CALLPHONE = null;
			default:
		}
	}

	private static final class ProjectSalesActivityCallPhonePermissionRequest implements GrantableRequest {
		/**
		 * The weak reference lets the activity be collected while a request waits; grant and
		 * proceed then return without doing anything.
		 */
		private final WeakReference<ProjectSalesActivity> weakTarget;
		private final String phoneNum;

		private ProjectSalesActivityCallPhonePermissionRequest(ProjectSalesActivity target, String phoneNum) {
			this.weakTarget = new WeakReference(target);
			this.phoneNum = phoneNum;
		}

		public void proceed() {
			ProjectSalesActivity target = this.weakTarget.get();
			if(target == null) {
				return;
			}

			ActivityCompat.requestPermissions(target, ProjectSalesActivityPermissionsDispatcher.PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
		}

		public void cancel() {
		}

		public void grant() {
			ProjectSalesActivity target = this.weakTarget.get();
			if(target == null) {
				return;
			}

			target.callPhone(this.phoneNum);
		}
	}
}
