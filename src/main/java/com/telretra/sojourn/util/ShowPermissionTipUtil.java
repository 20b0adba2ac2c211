/*
 * Shows the app's permission prompts: a toast when a permission has just been denied, and a dialog
 * offering to open the app's system settings page when the user has chosen not to be asked again.
 * Every public method takes its title and permission-name text from string resources and hands it
 * either to one private dialog builder or to GlobalApplication.showToast, so wording changes
 * belong in the resources. Callers reach the methods through a lazily created shared instance, and
 * the class holds no other state.
 */
package com.telretra.sojourn.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.telretra.sojourn.R;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.dialog.CommonTipsDialogV6;

public class ShowPermissionTipUtil {
    /**
     * Public and not final, so other code can read or replace the shared instance directly;
     * getInstance creates one only while this is null.
     */
    public static ShowPermissionTipUtil showPermissionDialogUtil;
    public static ShowPermissionTipUtil getInstance() {
        if (showPermissionDialogUtil == null) {
            showPermissionDialogUtil = new ShowPermissionTipUtil();
        }
        return showPermissionDialogUtil;
    }

    /**
     * 显示权限的已经点击了不再提示的弹窗
     *
     * @param context
     * @param titleText
     * @param permission
     */
    private void showPermissionNeverAskDlg(final Context context, String titleText, String permission) {
        // The body text is go_to_set_permission1, then the permission name, then
        // go_to_set_permission2, and the confirm button colour comes from the orange colour
        // resource.
        CommonTipsDialogV6 dialog = new CommonTipsDialogV6(context, new CommonTipsDialogV6.CommonDialogCallback() {
            @Override
            public void enter() {
                // Opens the system details page for this app's own package, where the user can
                // grant the permission by hand. FLAG_ACTIVITY_NEW_TASK lets startActivity work
                // when the context passed in is not an Activity.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        dialog.setTitleAndContent(titleText, context.getString(R.string.go_to_set_permission1) + permission + context.getString(R.string.go_to_set_permission2));
        dialog.SetButtonText(context.getString(R.string.set_permission_canel_btn), context.getString(R.string.set_permission_ok_btn));
        dialog.setOkButtonColor(context.getResources().getColor(R.color.orange));
        dialog.show();
    }

    /**
     * 相册权限弹窗
     *
     * @param context
     */
    public void showStoragePermissionNeverAskDlg(Context context) {
        // The album and save-image dialogs differ only in title; both name the storage permission.
        showPermissionNeverAskDlg(context, context.getString(R.string.cannot_look_album), context.getString(R.string.storage_permission));
    }

    /**
     * 图片下载权限弹窗
     *
     * @param context
     */
    public void showSaveImagePermissionNeverAskDlg(Context context) {
        showPermissionNeverAskDlg(context, context.getString(R.string.save_image_err), context.getString(R.string.storage_permission));
    }

    /**
     * 相机权限弹窗
     *
     * @param context
     */
    public void showCameraPermissionNeverAskDlg(Context context) {
        showPermissionNeverAskDlg(context, context.getString(R.string.cannot_take_picture), context.getString(R.string.camera_permission));
    }

    /**
     * 定位权限弹窗
     *
     * @param context
     */
    public void showLocationPermissionNeverAskDlg(Context context) {
        showPermissionNeverAskDlg(context, context.getString(R.string.cannot_locating), context.getString(R.string.loaction_permission));
    }

    /**
     * 下载权限弹窗
     *
     * @param context
     */
    public void showDownLoadPermissionNeverAskDlg(Context context) {
        showPermissionNeverAskDlg(context, context.getString(R.string.cannot_down_load), context.getString(R.string.down_load_permission));
    }

    /**
     * 权限被拒的提示
     */
    public void showCameraPermissionDenied(Context context) {
        // Denied-case methods only show a toast through the application object and never open the
        // settings page.
        GlobalApplication.showToast(context.getString(R.string.camera_permission_tip));
    }

    /**
     * 权限被拒的提示
     */
    public void showStoragePermissionDenied(Context context) {
        GlobalApplication.showToast(context.getString(R.string.album_permission_tip));
    }

    /**
     * 权限被拒的提示
     *
     * @param context
     */
    public void showSaveImagePermissionDenied(Context context) {
        GlobalApplication.showToast(context.getString(R.string.save_image_denied));
    }

    /**
     * 权限被拒的提示
     *
     * @param context
     */
    public void showLocationPermissionDenied(Context context) {
        GlobalApplication.showToast(context.getString(R.string.location_permission_denified));
    }

    /**
     * 权限被拒的提示
     *
     * @param context
     */
    public void showDownLoadAPKPermissionDenied(Context context) {
        GlobalApplication.showToast(context.getString(R.string.update_permission_tip));
    }

    /**
     * 权限被拒的提示
     *
     * @param context
     */
    public void showReadContractsPermissionDenied(Context context) {
        GlobalApplication.showToast(context.getString(R.string.read_contracts_denied));
    }

    /**
     * 读取通讯录权限被拒不再提示的弹窗
     *
     * @param context
     */
    public void showReadContractsPermissionNeverAsk(Context context) {
        showPermissionNeverAskDlg(context, context.getString(R.string.read_contracts_err), context.getString(R.string.read_contracts_permission));
    }

    /**
     * 登录时获取imei权限被拒的提示
     *
     * @param context
     */
    public void showLoginGetIMEIDenied(Context context) {
        GlobalApplication.showToast(context.getString(R.string.read_imei_denied));
    }

    /**
     * 登录时获取imei权限被拒不再提示的提示
     *
     * @param context
     */
    public void showLoginGetIMEINeverAsk(Context context) {
        showPermissionNeverAskDlg(context, context.getString(R.string.read_imei_never_ask_title), context.getString(R.string.read_phone_state_permission));
    }
}
