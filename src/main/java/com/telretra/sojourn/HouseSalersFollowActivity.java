/*
 * Shows one sales follow-up record and lets the user set a reminder, edit labels, add follow-ups
 * and call or text the customer or the referrer. onCreate reads houseId and roletype from the
 * extras, initView wires the reminder toggle, and initData requests the detail from a url chosen
 * by roletype. callbackSuccess and callbackTipWarn branch on that url: a detail reply is parsed
 * into cus, fills the follow list and goes to initViewText, while reminder replies trigger a
 * reload. The label, follow and contact actions return early while cus is null. Child screens that
 * report a change set isEdit, and goBack then returns a result to the caller before finishing.
 */
package com.telretra.sojourn;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telretra.sojourn.adapter.BaseAdapterHelper;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.MyBaseAdapter;
import com.telretra.sojourn.entity.FollowEntity;
import com.telretra.sojourn.entity.HouseSaleserFollowEntity;
import com.telretra.sojourn.popupwindow.ChooseRemindTimePopWin;
import com.telretra.sojourn.popupwindow.PhoneCallPopwidow;
import com.telretra.sojourn.util.CalendarUtil;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;
import com.telretra.sojourn.xs.view.base.NoScollList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * 售楼员跟进详情
 */
@RuntimePermissions
public class HouseSalersFollowActivity extends BaseQueryActivity implements AdapterView.OnItemClickListener {

    private NoScollList cusListView = null;
    /**
     * Parsed detail from the latest successful load; it stays null until then, and the action
     * handlers check it before use.
     */
    private HouseSaleserFollowEntity cus = null;
    private String houseId;// 报备id
    /**
     * Set when a child screen reports a change; goBack returns a result to the caller only when it
     * is true.
     */
    boolean isEdit = false;
    /**
     * Keeps the data of a 101 result from the follow screen; goBack sends this intent back instead
     * of building a new one.
     */
    Intent intent;// 带回的值
    PhoneCallPopwidow menuWindow;
    /**
     * Compared with "HouseSale" and "ProjectSale" to choose the button captions, the detail url,
     * the follow target and the result that is sent back.
     */
    private String roletype;
    private Button remindToggleBtn;
    /**
     * Starts at the current time; initViewText replaces it when the server sends a time, and
     * submitRemindTime sends it in both toggle states.
     */
    private Date remindDate = new Date();// 提醒时间
    /**
     * Mirrors the toggle; each load resets it from cus.isRemindTime.
     */
    private boolean isRemind = false;// 是否提醒

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house_saleser_follow);
        Intent mIntent = getIntent();
        // getExtras is read without a check, so the launching intent must carry extras with
        // houseId and roletype.
        houseId = mIntent.getExtras().getString("houseId");
        roletype = mIntent.getExtras().getString("roletype");
        // initView runs first, so cusListView and remindToggleBtn exist before a load result needs
        // them.
        initView();
        initData();

    }

    @Override
    protected void onRestart() {
        // 此段代码保证键盘不会被顶上去
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onRestart();
    }

    public void chooseRemindTime(View view) {
        // The picker opens on the current remindDate; choosing a time stores it, shows the
        // picker's text and posts it at once.
        ChooseRemindTimePopWin popWin = new ChooseRemindTimePopWin(HouseSalersFollowActivity.this, remindDate, new ChooseRemindTimePopWin.ChooseRemindTimeCallback() {
            @Override
            public void enter(Date date, String remindTimeString) {
                remindDate = date;
                aq.id(R.id.remind_time_tv).text(remindTimeString);
                submitRemindTime();
            }
        });
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        // Dims the window while the picker is open; the dismiss listener set above restores full
        // opacity.
        setBackgroundAlpha(0.7f);
        popWin.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化页面上的元素
     */
    private void initView() {
       // For ProjectSale only the two button captions change; the buttons keep their handlers, and
       // houseFollow branches on roletype.
       if ("ProjectSale".equals(roletype)){
           aq.id(R.id.phone_tv).text("验客跟进");
           aq.id(R.id.house_tv).text("报备分配");
       }
        // 标题
        setTitleAndBackButton("售楼员跟进详情", true);
        aq.id(R.id.topbar_tools).gone();
        cusListView = (NoScollList) this.findViewById(R.id.customer_follow_list);
        remindToggleBtn = (Button) this.findViewById(R.id.remind_toggle_btn);
        remindToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout is updated before the new state is posted together with the current
                // remindDate, so switching the reminder off still sends a time.
                isRemind = !isRemind;
                setRemindTimeLayout();
                submitRemindTime();
            }
        });
    }

    /**
     * Keeps the toggle image and the time row in step with isRemind; it runs after a tap and after
     * each load.
     */
    private void setRemindTimeLayout() {
        if (isRemind) {
            remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_on);
            aq.id(R.id.remind_time_ly).visible();
        } else {
            remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_off);
            aq.id(R.id.remind_time_ly).gone();
        }
    }

    private void submitRemindTime() {
        // The 24-hour form is sent, e.g. 2:05 pm becomes 14:05, unlike the 12-hour display in
        // initViewText.
        SimpleDateFormat sdfRemindTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String remintTime = sdfRemindTime.format(remindDate);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
        params.put("applyId", houseId);
        params.put("remindTime", remintTime);/**字符串格式“yyyy-MM-dd HH:mm” */
        // The flag is sent as 1 or 0 from the boolean isRemind.
        params.put("isRemindTime", isRemind ? 1 : 0);/**是否开启提醒 0为否，1为是*/
        // Both callbacks recognise this url by its prefix and reload the detail afterwards.
        ajax(Define.URL_SUBMIT_REMIND_TIME, params, true);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // HouseSale reads the v2 house-saler detail and every other role the project-saler detail;
        // token and applyId go in the query string and params stay null.
        if(roletype.equals("HouseSale")){
            ajax(Define.URL_HOUSE_SALER_DETAIL_v2 + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + houseId, null, true);
        }else {
            ajax(Define.URL_PROJECT_SALER_DETAIL + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + houseId, null, true);
        }
    }
    /**
     * Opens label selection with request code 10 and type 1; onActivityResult reloads when that
     * screen returns RESULT_OK.
     */
    public void selectLabels(View view) {
        if (cus == null)
            return;
        Intent intent = new Intent(HouseSalersFollowActivity.this, SelectCustomerLabelsActivity.class);
        intent.putExtra("applyId", cus.applyId);
        intent.putExtra("customerId", cus.customerId);
        intent.putExtra("type", 1);//1=售楼员
        startActivityForResult(intent, 10);
    }

    @Override
    protected void callbackSuccess(String url, String text) {
        try {
            // A reminder reply only confirms the save, so it is not parsed as a detail; the page
            // reloads instead.
            if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
                GlobalApplication.showToast(getString(R.string.remind_text4));
                initData();
                return;
            }
            // A detail reply shows the content views and hides the no-permission block that
            // callbackTipWarn may have shown earlier.
            aq.id(R.id.loadFailInfo_title).text(getString(R.string.no_power_to_check));
            aq.id(R.id.no_power_ll).visibility(View.GONE);
            aq.id(R.id.group_btn).visible();
            cusListView.setVisibility(View.VISIBLE);
            // cus is replaced only when parsing succeeds; on any exception the trace is printed
            // and the views already switched above stay as they are.
            cus = JSONHelper.parseObject(
                    text,
                    HouseSaleserFollowEntity.class);
            // The two-argument convert is left empty; the three-argument one joins followType and
            // content in one text and hides top_line on the first row only.
            QuickAdapter<FollowEntity> adapter = new QuickAdapter<FollowEntity>(this,
                    R.layout.house_saleser_follow_item) {
                @Override
                protected void convert(BaseAdapterHelper helper, FollowEntity item) {
                }
                @Override
                protected void convert(BaseAdapterHelper helper, FollowEntity item, int position) {
                    helper.setText(R.id.follow_man_tv, item.followType
                            + item.content);
                    helper.setText(R.id.follow_time_tv, item.createTimeStr);
                    if (position == 0) {
                        helper.setVisible(R.id.top_line, false);
                    } else {
                        helper.setVisible(R.id.top_line, true);
                    }
                }
            };
            cusListView.setAdapter(adapter);
            adapter.addAllBeforeClean(cus.followList);

            // Row clicks go to onItemClick, which shows a row's text full screen after a double
            // tap.
            cusListView
                    .setOnItemClickListener(this);
            initViewText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViewText() {
        // When the server sends no time, the previous remindDate is kept and shown.
        if (StringUtil.notEmpty(cus.remindTime))
            remindDate = CalendarUtil.str2Date(cus.remindTime);
        // The display adds the weekday and an am/pm marker with a 12-hour clock, e.g. 14:05 shows
        // as 02:05 after the marker.
        SimpleDateFormat sdfRemindTimeShow = new SimpleDateFormat("yyyy-MM-ddEE aahh:mm");
        String remintTimeShow = sdfRemindTimeShow.format(remindDate);
        aq.id(R.id.remind_time_tv).text(remintTimeShow);
        // Taken from the server before setRemindTimeLayout so the toggle reflects the saved state,
        // not the last tap.
        isRemind = cus.isRemindTime;
        setRemindTimeLayout();

        aq.id(R.id.cus_name_tv).text(cus.customerName);
        aq.id(R.id.cus_phone_tv).text(cus.customerTel);
        aq.id(R.id.status_tv).text(cus.customerPrjStatusName);
        aq.id(R.id.cus_area_tv).text(cus.projectName);
        aq.id(R.id.saler_date_tv).text(cus.createTimeStr);
        aq.id(R.id.cus_from_name_tv).text(cus.agentName + " " + cus.agentTel);
        // The tags hold the numbers that createPopWindow reads when these views are tapped.
        aq.id(R.id.cus_from_name_tv).getView().setTag(cus.agentTel);
        aq.id(R.id.cus_from_group_tv).text(cus.sellerName);
        aq.id(R.id.phone_imgbtn).getView().setTag(cus.customerTel);

        // The regional label is appended with the same "@" separator, e.g. "x@y" plus "z" gives
        // "x@y@z", displayed as "x、y、z"; cus is reparsed on every load, so each parsed object
        // receives the append once.
        if (StringUtil.empty(cus.customerTags)) {
            if (StringUtil.notEmpty(cus.regionalCascadeLabel)) {
                cus.customerTags = cus.regionalCascadeLabel;
            }
        } else {
            if (StringUtil.notEmpty(cus.regionalCascadeLabel)) {
                cus.customerTags += "@" + cus.regionalCascadeLabel;
            }
        }
        // When there are no tags at all, the hint is shown in place of the label text.
        if (StringUtil.notEmpty(cus.customerTags)) {
            String tags = cus.customerTags.replaceAll("@", "、");
            aq.id(R.id.label_tips).gone();
            aq.id(R.id.labels_tv).text(tags);
            aq.id(R.id.labels_tv).visible();
        } else {
            aq.id(R.id.label_tips).visible();
            aq.id(R.id.labels_tv).gone();
        }
        /**
         * 等级显示
         */
        TextView tvLevel = (TextView) findViewById(R.id.level_tv);
        // Only "a", "b" and "c" set the badge; any other level leaves level_tv as the layout or a
        // previous load left it.
        if (cus.level.equals("a")) {
            tvLevel.setText("A");
            tvLevel.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (cus.level.equals("b")) {
            tvLevel.setText("B");
            tvLevel.setBackgroundColor(getResources().getColor(R.color.text_yellow));
        } else if (cus.level.equals("c")) {
            tvLevel.setText("C");
            tvLevel.setBackgroundColor(getResources().getColor(R.color.green));
        }
        aq.id(R.id.saler_man_tv).text(cus.salesName);
    }

    /**
     * Builds name, time and detail maps from followList; "node" entries use followType as the name
     * and the others use the creator's name.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> listdata = new ArrayList<Map<String, Object>>();

        for (FollowEntity cusItem : cus.followList) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (cusItem.followCategory.equals("node")) {
                map.put("name", cusItem.followType);
            } else {
                map.put("name", cusItem.createUserName);
            }
            map.put("time", cusItem.createTimeStr);
            map.put("detail", cusItem.content);
            listdata.add(map);

        }

        return listdata;
    }

    /**
     * 电话跟进
     */
    public void phoneFollow(View view) {
        if (cus == null) {
            return;
        }
        //roletype角色传来
        Intent intent = new Intent(this, HouseSalerResultActivity.class);
        Bundle bundle = new Bundle();
        // 1代表 电话跟进 2代表报备确认调到此跟进1代表房源；2代表项目
        bundle.putString("followTypeNum", "1");
        bundle.putString("roletype", roletype);
        bundle.putSerializable("entity", cus);
        bundle.putString("houseId", cus.applyId);
        bundle.putInt("type", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, 230);
    }

    /**
     * 报备跟进
     */
    public void houseFollow(View view) {
        if (cus == null) {
            return;
        }
        // House salers record the follow on the result screen as type "2" under code 230; other
        // roles open the order screen with houseId under code 102.
        if("HouseSale".equals(roletype)){
        Intent intent = new Intent(this, HouseSalerResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("followTypeNum", "2");
        bundle.putSerializable("entity", cus);
        bundle.putString("roletype", roletype);
        bundle.putString("roletypeNum", "1");
        bundle.putString("houseId", cus.applyId);
        bundle.putInt("type", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, 230);
    }else{
        Intent intent = new Intent(this,HouseSalerOrderActivity.class);
        intent.putExtra("id", houseId);// 报备客户表ID
        intent.putExtra("roletypeNum", "2");
        intent.putExtra("type", 1);
        startActivityForResult(intent, 102);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Under code 230, result 230 only reloads, while result 101 also keeps data for goBack;
        // both mark the page as edited, and any other result code is ignored.
        if (requestCode == 230) {
            if (resultCode == 230) {// result=230 刷新数据
                initData();
                isEdit = true;
            } else if (resultCode == 101) {
                intent = data;
                initData();
                isEdit = true;
            }
        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                if (resultCode == RESULT_OK) {
                    isEdit = true;
                    initData();
                }
            }
        }

    }

    @Override
    public void goBack(View view) {
        // Without an edit, the base back handling runs unchanged.
        if (!isEdit) {
            super.goBack(view);
            return;
        }
        // With an edit but no loaded cus, the screen finishes without setting a result.
        if (cus != null) {
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            // House salers get result 102 with the id, the project status name and the newest
            // follow text.
            if (roletype.equals("HouseSale")) {
                bundle.putString("houseId", houseId);
                bundle.putString("status", cus.customerPrjStatusName);
                // The first follow entry is returned as the latest follow; with none it is empty.
                bundle.putSerializable("latestFollow", cus.followList.isEmpty() ? "" : cus.followList.get(0).content);
                intent.putExtras(bundle);
                setResult(102, intent);
            } else {
                // An intent kept from a 101 result is sent back with only its status rewritten
                // below; otherwise a new one is built with the id and the sales name.
                if (this.intent == null) {
                    this.intent = new Intent();
                    if ("未报备".equals(cus.propertyDeveloperRecordStatusName))
                        this.intent.putExtra("status", cus.customerPrjStatusName);
                    else if ("报备不通过".equals(cus.propertyDeveloperRecordStatusName)){
                        this.intent.putExtra("status", "报备不通过");
                    }

                    this.intent.putExtra("id", houseId);
                    this.intent.putExtra("man", cus.salesName);
                }

                //终止
                if ("终止".equals(cus.customerPrjStatusName)){
                    this.intent.putExtra("status", "终止");
                }else{
                    this.intent.putExtra("status", cus.propertyDeveloperRecordStatusName);
                }


                setResult(101, this.intent);
            }

        }
        // finish, not super.goBack, whose 410 would replace the result set above
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack so that an edited record still returns its result.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹出拨打电话窗口
     */
    public void doCallOne(View view) {
        if (cus == null) return;
        // The number comes from the tapped view's tag, which initViewText sets to the customer
        // phone on phone_imgbtn.
        createPopWindow(view, "联系客户：", cus.customerName);
    }

    /**
     * 弹出拨打电话窗口
     */
    public void doCallTwo(View view) {
        if (cus == null) return;
        // As with doCallOne, the number is read from the tapped view's tag, which initViewText
        // sets to the agent phone on cus_from_name_tv.
        createPopWindow(view, "联系推荐人：", cus.agentName);
    }

    public void SendMessage(View view) {
        // The SMS app opens with an empty body.
        if (cus == null || StringUtil.empty(cus.customerTel))
            return;
        // Writes the shared phone field, which a call popup opened earlier also reads when its
        // call is confirmed.
        phone = cus.customerTel;
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", "");
        startActivity(sendIntent);
    }

    @Override
    protected void callbackTipWarn(String url, String text, String day, String tip) {
        // For a reminder url the day argument is shown as the toast and the detail reloads; any
        // other warning switches the page to the no-permission state.
        if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
            GlobalApplication.showToast(day);
            initData();
        } else {
            aq.id(R.id.loadFailInfo_title).text(getString(R.string.no_power_to_check));
            aq.id(R.id.no_power_ll).visibility(View.VISIBLE);
            aq.id(R.id.all_layout).visibility(View.GONE);
            cusListView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared number: createPopWindow and SendMessage write it, and the popup callback reads it
     * only when the call is confirmed.
     */
    String phone = null;
    int phoneInde = 0;
    String linkMan = "";

    /**
     * 显示拨打电话窗口
     */
    private void createPopWindow(View view, String userOne, String userNameOne) {
        try {
            // A view with no tag throws inside the try, so nothing is shown and the trace is
            // printed.
            if (StringUtil.empty(view.getTag().toString()))
                return;
            phone = view.getTag().toString();
            menuWindow = new PhoneCallPopwidow(
                    HouseSalersFollowActivity.this, new PhoneCallPopwidow.PhoneCallBack() {
                @Override
                public void call() {
                    // The dispatcher calls callPhone at once if CALL_PHONE is held; otherwise it
                    // requests the permission with code 6 and dials after the grant.
                    HouseSalersFollowActivityPermissionsDispatcher.callPhoneWithPermissionCheck(HouseSalersFollowActivity.this, phone);
                }
            });
            menuWindow.setUserName(userOne, userNameOne);
            menuWindow.setUserphone(phone);
            // 显示窗口
            menuWindow.showAtLocation(view,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result is what lets a call that waited for the permission go ahead;
        // without it a granted request would never dial.
        HouseSalersFollowActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission("android.permission.CALL_PHONE")
    public void callPhone(String phone) {
        try {
            // ACTION_CALL starts the call directly, with no dialer step; any failure to start it
            // is swallowed.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                    + phone));
            startActivity(intent);
        } catch (Exception e) {
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Two taps on the same row less than 2000 ms apart open its text, e.g. taps at 1000 and
        // 2500 ms differ by 1500; because lastClickTime starts at 0, the first tap never matches.
        if (Math.abs(lastClickTime - System.currentTimeMillis()) < 2000
                && lastClickPosition == position) {
            // Resetting to an unused position and time 0 makes a third tap start a new pair
            // instead of reopening the dialog.
            lastClickPosition = 100000;
            lastClickTime = 0;
            TextView tvFollow = (TextView) view.findViewById(R.id.follow_man_tv);
            String followText = tvFollow.getText().toString();
            initPopWindow(followText);

        } else {
            lastClickPosition = position;
            lastClickTime = System.currentTimeMillis();

        }

    }
    Dialog dialog = null;

    /**
     * Shows the text in a fullscreen dialog; tapping anywhere on the content closes it.
     */
    private void initPopWindow(String str) {
        View contentView = LayoutInflater.from(
                getApplicationContext()).inflate(
                R.layout.comm_fullscreen, null);
        TextView textView = (TextView) contentView
                .findViewById(R.id.content_tv);
        textView.setText(str);
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(HouseSalersFollowActivity.this,
                R.style.Dialog_Fullscreen);
        dialog.setContentView(contentView);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Double-tap state read and reset only by onItemClick.
     */
    private long lastClickTime;
    private int lastClickPosition;

    class cusAdapter extends MyBaseAdapter {
        public cusAdapter(Context context,
                          List<? extends Map<String, ?>> data, int resource,
                          String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

    }

}
