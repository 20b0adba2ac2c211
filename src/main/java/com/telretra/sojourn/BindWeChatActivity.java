/*
 * Shows whether the agent has a bound WeChat account, lets the agent unbind it, and lets the agent
 * save the QR code needed to bind. onResume requests the bind status each time, and
 * callbackSuccess switches between the bound view (nickname and avatar) and the unbound view (QR
 * code image). A successful unbind request reloads the status. Saving goes through
 * BindWeChatActivityPermissionsDispatcher, which calls saveCodeImage once storage permissions are
 * held and sends denials to the two tip methods.
 */
package com.telretra.sojourn;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.dialog.UnbindWeChatTipsDialog;
import com.telretra.sojourn.entity.BindWeChatEntity;
import com.telretra.sojourn.util.GlideUtil;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.ShowPermissionTipUtil;
import com.telretra.sojourn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * 微信绑定主界面
 */
@RuntimePermissions
public class BindWeChatActivity extends BaseQueryActivity {

    private ImageView headImageView;
    private ImageView codeImageView;
    /**
     * Stays empty until a status reply reports an unbound account with a QR code; saveCodeImage
     * does nothing while it is empty.
     */
    private String codeImageUrl = "";

    /**
     * Replaced by the first parsed source; unBindWeChat sends its agentWxId.
     */
    private BindWeChatEntity bindWeChatEntity = new BindWeChatEntity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_wechat_activity);
        setTitleAndBackButton(getString(R.string.bind_wechat_title), true);
        headImageView = (ImageView)findViewById(R.id.wechat_img);
        codeImageView = (ImageView)findViewById(R.id.code_image_view);
    }

    /**
     * 加载数据
     */
    private void loadData(){
        // The token goes in the query string and params are null; the reply reaches
        // callbackSuccess, which matches this url by prefix.
        ajax(Define.URL_GET_BIND_WECHAT_STATUS + "?agentToken=" +  GlobalApplication.CURRENT_USER.agentToken,null,true);
    }

    @Override
    public void onResume(){
        super.onResume();
        loadData();
    }

    /**
     * 显示绑定界面
     */

    private void initBindView(){
        aq.id(R.id.item_ly2).gone();
        aq.id(R.id.item_ly1).visible();
        aq.id(R.id.wechat_name_tv).text(bindWeChatEntity.nickName);
        GlideUtil.getInstance().loadCircleImage(bindWeChatEntity.headImgUrl,headImageView);
    }

    /**
     * 显示未绑定界面
     */
    private void initUnBindView(){
        aq.id(R.id.item_ly2).visible();
        aq.id(R.id.item_ly1).gone();
        GlideUtil.getInstance().loadImage(codeImageUrl,codeImageView);
    }



    /**
     * 解绑微信
     * @param view
     */
    public void unBindWeChat(View view){

        new UnbindWeChatTipsDialog(this, new UnbindWeChatTipsDialog.UnbindWeChatCallback() {
            @Override
            public void enter() {
                // Runs only after the user confirms in the dialog; on success, callbackSuccess
                // reloads the status.
                ajax(Define.URL_UNBIND_WECHAT + "?agentToken=" + GlobalApplication.CURRENT_USER.agentToken + "&agentWxIdsStr=" + bindWeChatEntity.agentWxId,null , true);
            }
        }).show();
    }

    /**
     * 保存二维码
     * @param view
     */
    public void saveImage(View view){
        BindWeChatActivityPermissionsDispatcher.saveCodeImageWithPermissionCheck(this);
    }

    /**
     * 打开微信
     * @param view
     */
    public void openWeChat(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Targets the launcher activity of package com.tencent.mm directly; if that package is
            // missing, startActivity throws ActivityNotFoundException and the toast below is
            // shown.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Opens the other app in its own task instead of on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void callbackSuccess(String url, String extend) {
        // Any JSON error inside is swallowed, so a malformed extend leaves the screen as it was.
        try {
            // Matched by prefix because the request url carries the token query string.
            if(url.startsWith(Define.URL_GET_BIND_WECHAT_STATUS)) {
                JSONObject json = new JSONObject(extend);
                if (json.has("isAnalysis")) {
                    if (json.getBoolean("isAnalysis")) {//已绑定
                        if (json.has("sources")) {
                            String sources = json.getString("sources");
                            // The literal "[]" and empty strings are skipped; when several sources
                            // exist, only the first is shown.
                            if (!sources.equals("[]") && StringUtil.notEmpty(sources)) {
                                List<BindWeChatEntity> bindWeChatEntityList = JSONHelper.parseCollection(sources, ArrayList.class, BindWeChatEntity.class);
                                if (bindWeChatEntityList.size() > 0) {
                                    bindWeChatEntity = bindWeChatEntityList.get(0);
                                    initBindView();
                                }
                            }
                        }

                    } else {//未绑定
                        if (json.has("QRcode")) {
                            codeImageUrl = json.getString("QRcode");
                            // An empty QRcode leaves whichever view was showing before.
                            if(StringUtil.notEmpty(codeImageUrl)){
                                initUnBindView();
                            }
                        }
                    }
                }
            }else if(url.startsWith(Define.URL_UNBIND_WECHAT)){
                loadData();
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Call it through saveCodeImageWithPermissionCheck so both storage permissions are checked
     * first; when codeImageUrl is empty it does nothing.
     */
    @NeedsPermission({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void saveCodeImage () {
        if(StringUtil.notEmpty(codeImageUrl)){
            GlideUtil.getInstance().downLoadImage(this,codeImageUrl);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the answer to the dispatcher, which ignores request codes other than its own.
        BindWeChatActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }



    @OnPermissionDenied({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void showSaveImagePermissionDenied() {
        ShowPermissionTipUtil.getInstance().showSaveImagePermissionDenied(this);
    }

    @OnNeverAskAgain({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void ShowSaveImagePermissionNeverAsk() {
        ShowPermissionTipUtil.getInstance().showSaveImagePermissionNeverAskDlg(this);
    }
}
