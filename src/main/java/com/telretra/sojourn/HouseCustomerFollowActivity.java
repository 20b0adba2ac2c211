/*
 * Shows the follow-up detail of one customer application, whose id arrives as "houseId" and is
 * sent to the server as applyId. initData picks one of three detail endpoints from the role and
 * the leader entry. callbackSuccess tells the responses apart by URL prefix, parses the detail
 * into cus and fills the header, the follow timeline, the labels and the reminder state. Reminder
 * changes, phone completion and child screens (follow result, order, labels) each end in a reload
 * through initData and, for child screens and phone completion, set isEdit. goBack then returns a
 * summary result to the caller, and phone calls go through the generated permission dispatcher.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telretra.sojourn.adapter.BaseAdapterHelper;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.MyBaseAdapter;
import com.telretra.sojourn.dialog.SignCustomerTipsDialog;
import com.telretra.sojourn.entity.FollowEntity;
import com.telretra.sojourn.entity.HouseSaleserFollowEntity;
import com.telretra.sojourn.popupwindow.ChooseRemindTimePopWin;
import com.telretra.sojourn.popupwindow.CompletePhoneNumberPopWin;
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

@RuntimePermissions
public class HouseCustomerFollowActivity extends BaseQueryActivity implements AdapterView.OnItemClickListener {
    private NoScollList cusListView = null;
    private ImageView customer_status;
    private Button remindToggleBtn;
    /**
     * Parsed detail of the current application; null until the first detail response arrives, so
     * handlers that need it return early, and it is replaced on every reload.
     */
    private HouseSaleserFollowEntity cus = null;
    /**
     * Set when data changed here (phone completed, a child screen reporting success); goBack only
     * returns a result when it is true.
     */
    boolean isEdit = false;
    /**
     * houseId is the application id used in every request; roletype "HouseSale" selects the
     * house-saler endpoint and result shape, any other value the project-saler flow.
     */
    private String houseId, roletype;
    private boolean outTime = false;
    public CompletePhoneNumberPopWin completePhoneNumberDlg = null;
    /**
     * Holds the number entered in the completion popup until the update-phone request succeeds,
     * when it is copied into cus and the screen.
     */
    public String completeNumber = "";
    private boolean isLeader = false;//队长进入
    private LinearLayout customerLabelLayout;
    private LinearLayout setTimeLayout, remind_time_ly;
    /**
     * Starts as the current time; replaced by the server's remindTime on load and by the picker,
     * and always submitted together with the on/off flag.
     */
    private Date remindDate = new Date();
    /**
     * Mirrors cus.isRemindTime after each load and is flipped locally by the toggle button before
     * being submitted.
     */
    private boolean isRemind = false;
    boolean smallRedShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_agent_follow);
        Intent listintent = getIntent();
        Bundle bundle = listintent.getExtras();
        houseId = bundle.getString("houseId");
        roletype = bundle.getString("roletype");
        if (listintent.hasExtra("outTime")) {
            outTime = listintent.getBooleanExtra("outTime", false);
        }
        smallRedShow = bundle.getBoolean("smallRedShow");
        // Only the presence of the "isLeader" extra counts, not its boolean value; it switches the
        // title, hides the sign button and selects the leader endpoint.
        if (listintent.hasExtra("isLeader")) {
            isLeader = true;
            setTitleAndBackButton("队长跟进详情", true);
        } else {
            isLeader = false;
            setTitleAndBackButton(getString(R.string.main_navigation_1) + "跟进详情", true);
        }

        // Views must be bound first because the detail callback writes into cusListView and the
        // other views.
        initView();
        initData();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant result to the generated dispatcher so a pending callPhone runs once
        // CALL_PHONE is granted.
        HouseCustomerFollowActivityPermissionsDispatcher.onRequestPermissionsResult(HouseCustomerFollowActivity.this, requestCode, grantResults);
    }

    @Override
    protected void onRestart() {
        // Keeps the soft keyboard hidden when returning from a child screen.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onRestart();
    }

    /**
     * Opens the reminder picker seeded with remindDate; confirming stores the date, shows the
     * picker's own text and submits at once with the current on/off state. The window is dimmed to
     * 0.7 and restored on dismiss.
     */
    public void chooseRemindTime(View view) {
        ChooseRemindTimePopWin chooseRemindTimeDialog = new ChooseRemindTimePopWin(HouseCustomerFollowActivity.this, remindDate, new ChooseRemindTimePopWin.ChooseRemindTimeCallback() {
            @Override
            public void enter(Date date, String remindTimeStr) {
                remindDate = date;
                aq.id(R.id.remind_time_tv).text(remindTimeStr);
                submitRemindTime();
            }
        });
        chooseRemindTimeDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        setBackgroundAlpha(0.7f);
        chooseRemindTimeDialog.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }


    private void initView() {
        customerLabelLayout = findViewById(R.id.customerLabelLayout);
        setTimeLayout = findViewById(R.id.setTimeLayout);
        remind_time_ly = findViewById(R.id.remind_time_ly);
        customer_status = findViewById(R.id.customer_status);
        if (!smallRedShow) {
            customer_status.setVisibility(View.GONE);
        }
        // Project sales staff see different captions on the two follow buttons; the click handlers
        // still branch on roletype themselves.
        if ("ProjectSale".equals(roletype))
        {
            aq.id(R.id.phone_tv).text("验客跟进");
            aq.id(R.id.house_tv).text("报备分配");
        }
        // The sign button is hidden only when the agent has the teamLeader role and the screen was
        // opened from the leader entry; the same check is repeated after each detail load.
        if (GlobalApplication.sharePreferenceUtil.getAgentRoles("teamLeader") && isLeader)//是否是队长入口
        {
            aq.id(R.id.sign_btn).gone();
        } else {
            aq.id(R.id.sign_btn).visible();
        }
        cusListView = (NoScollList) findViewById(R.id.customer_follow_list);
        remindToggleBtn = (Button) findViewById(R.id.remind_toggle_btn);
        remindToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local flag and layout change before the request; the reload after the
                // response then resets isRemind from the server value.
                isRemind = !isRemind;
                setRemindTimeLayout();
                submitRemindTime();

            }
        });

    }

    private void setRemindTimeLayout() {
        if (isRemind) {
            remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_on);
            aq.id(R.id.remind_time_ly).visible();
        } else {
            remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_off);
            aq.id(R.id.remind_time_ly).gone();
        }
    }

    /**
     * Sends the reminder time even when the reminder is off, with isRemindTime 1 or 0. HH is
     * 24-hour, so 9:05 in the evening is sent as "21:05". Success and warning replies both trigger
     * a reload.
     */
    private void submitRemindTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String remindTimeStr = format.format(remindDate);
        Map<String, Object> params = new HashMap<>();
        params.put("token", GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
        params.put("applyId", houseId);
        params.put("remindTime", remindTimeStr);
        params.put("isRemindTime", isRemind ? 1 : 0);
        ajax(Define.URL_SUBMIT_REMIND_TIME, params, true);
    }


    /**
     * The token goes in the query string here, taken from CURRENT_USER, whereas POST submissions
     * read it from the stored agent. Non-HouseSale roles choose between the leader and the normal
     * project endpoint.
     */
    private void initData() {
        if (roletype.equals("HouseSale")) {
            String url = Define.URL_HOUSE_SALER_DETAIL_v2 + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + houseId;
            ajax(url, null, true);
        } else {
            if (isLeader) {
                ajax(Define.URL_LEADER_PROJECT_SALER_DETAIL + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + houseId, null, true);
            } else {
                ajax(Define.URL_PROJECT_SALER_DETAIL + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + houseId, null, true);
            }
        }


    }

    /**
     * Request code 10; a RESULT_OK return marks the screen edited and reloads the labels.
     */
    public void selectLabels(View view) {
        if (cus == null) {
            return;
        }
        Intent intent = new Intent(this, SelectCustomerLabelsActivity.class);
        intent.putExtra("applyId", cus.applyId);
        intent.putExtra("customerId", cus.customerId);
        startActivityForResult(intent, 10);
    }

    public void OnsignCustomer(View view) {
        if (cus == null) {
            return;
        }
        // isDeal "1" allows signing; any other value shows the server's dealPrompts explaining why
        // not.
        if (cus.isDeal.equals("1")) {
            Intent intent = new Intent(this, SignCustomerActivity.class);
            intent.putExtra("applyId", cus.applyId);
            startActivity(intent);
        } else {
            SignCustomerTipsDialog signCustomerTipsDialog = new SignCustomerTipsDialog(this);
            signCustomerTipsDialog.setListData(cus.dealPrompts);
            signCustomerTipsDialog.show();
        }
    }

    @Override
    protected void callbackSuccess(String url, String json) {
        try {
            if (url.startsWith(Define.URL_UPDATE_CUSTOMER_PHONE)) {
                aq.id(R.id.cus_phone_tv).text(completeNumber);
                // Updating cus and the call button's tag makes later calls, SMS and the returned
                // result use the full number instead of the masked one.
                cus.customerTel = completeNumber;
                isEdit = true;
                aq.id(R.id.phone_imgbtn).getView().setTag(cus.customerTel);
                aq.id(R.id.cus_phone_complete).gone();
            } else if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
                GlobalApplication.showToast(getString(R.string.remind_text4));
                // Reloading lets the displayed reminder reflect what the server stored.
                initData();
            } else if (url.startsWith(Define.URL_LEADER_PROJECT_SALER_DETAIL)
                    || url.startsWith(Define.URL_PROJECT_SALER_DETAIL)
                    || url.startsWith(Define.URL_HOUSE_SALER_DETAIL_v2)) {
                // Undoes the no-permission panel that a previous failed load may have shown.
                aq.id(R.id.loadFailInfo_title).text(getString(R.string.no_power_to_check));
                aq.id(R.id.no_power_ll).visibility(View.GONE);
                aq.id(R.id.group_btn).visible();
                cusListView.setVisibility(View.VISIBLE);
                cus = JSONHelper.parseObject(json, HouseSaleserFollowEntity.class);
                if (GlobalApplication.sharePreferenceUtil.getAgentRoles("teamLeader") && isLeader)//是否是队长入口
                {
                    aq.id(R.id.sign_btn).gone();
                }
                // Only the overload with a position does the binding; a "node" entry is labelled
                // by followType, any other by its creator's name.
                QuickAdapter<FollowEntity> adapter = new QuickAdapter<FollowEntity>(this, R.layout.house_saleser_follow_item) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, FollowEntity item) {
                    }

                    @Override
                    protected void convert(BaseAdapterHelper helper, FollowEntity item, int position) {
                        if ("node".equals(item.followCategory)) {
                            helper.setText(R.id.follow_man_tv, item.followType + ":" + item.content);
                        } else {
                            helper.setText(R.id.follow_man_tv, item.createUserName + ":" + item.content);
                        }
                        helper.setText(R.id.follow_time_tv, item.createTimeStr);
                        // The first row hides its top connector line so the timeline starts
                        // without a line above it.
                        if (position == 0) {
                            helper.setVisible(R.id.top_line, false);
                        } else {
                            helper.setVisible(R.id.top_line, true);
                        }
                    }
                };
                cusListView.setAdapter(adapter);
                adapter.addAllBeforeClean(cus.followList);
                cusListView.setOnItemClickListener(this);
                initViewText();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViewText() {

        // Without a server reminder time the previous remindDate (picker value or the current
        // time) stays shown.
        if (StringUtil.notEmpty(cus.remindTime)) {
            remindDate = CalendarUtil.str2Date(cus.remindTime);//临时提醒的逻辑
        }
        // The display format differs from the submitted one: EE adds the weekday, aa the AM/PM
        // marker, and hh is 12-hour.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddEE aahh:mm");
        String date = sdf.format(remindDate);
        aq.id(R.id.remind_time_tv).text(date);
        isRemind = cus.isRemindTime;
        setRemindTimeLayout();


        aq.id(R.id.cus_name_tv).text(cus.customerName);
        aq.id(R.id.cus_phone_tv).text(cus.customerTel);
        // A number containing three asterisks in a row is treated as masked and offers the
        // completion button.
        if (cus.customerTel.contains("****") || cus.customerTel.contains("***")) {
            aq.id(R.id.cus_phone_complete).visible();
        } else {
            aq.id(R.id.cus_phone_complete).gone();
        }
        // A terminated application shows "终止"; otherwise the developer record status is shown, the
        // same precedence goBack returns.
        if ("终止".equals(cus.customerPrjStatusName)) {
            aq.id(R.id.status_tv).text("终止");
        } else {
            aq.id(R.id.status_tv).text(cus.propertyDeveloperRecordStatusName);
        }
        aq.id(R.id.cus_area_tv).text(cus.projectName);
        aq.id(R.id.saler_date_tv).text(cus.createTimeStr);
        aq.id(R.id.cus_from_name_tv).text(cus.agentName + " " + cus.agentTel);
        // The tags hold the raw numbers that createPopWindow and SendMessage read when the views
        // are clicked.
        aq.id(R.id.cus_from_name_tv).getView().setTag(cus.agentTel);
        aq.id(R.id.cus_from_group_tv).text(cus.sellerName);
        aq.id(R.id.phone_imgbtn).getView().setTag(cus.customerTel);

        TextView tv = (TextView) findViewById(R.id.level_tv);
        // Only levels "a", "b" and "c" are styled; any other value leaves the level view as laid
        // out.
        if (cus.level.equals("a")) {
            tv.setText("A");
            tv.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (cus.level.equals("b")) {
            tv.setText("B");
            tv.setBackgroundColor(getResources().getColor(R.color.text_yellow));

        } else if (cus.level.equals("c")) {
            tv.setText("C");
            tv.setBackgroundColor(getResources().getColor(R.color.green));
        }
        if (StringUtil.empty(cus.salesName)) {
            aq.id(R.id.saler_man_tv).text("未分配售楼员");
        } else {
            aq.id(R.id.saler_man_tv).text(cus.salesName);
        }
        // Regional labels are appended to the customer tags with '@', then every '@' is shown as
        // '、'; for example "VIP@Hot" plus "North" becomes "VIP@Hot@North" and is shown as
        // "VIP、Hot、North". cus.customerTags is changed in place, but cus is re-parsed on each
        // load.
        if (StringUtil.notEmpty(cus.customerTags)) {
            if (StringUtil.notEmpty(cus.regionalCascadeLabel)) {
                cus.customerTags = cus.customerTags + "@" + cus.regionalCascadeLabel;
            }
        } else {
            if (StringUtil.notEmpty(cus.regionalCascadeLabel)) {
                cus.customerTags = cus.regionalCascadeLabel;
            }

        }
        if (StringUtil.notEmpty(cus.customerTags)) {
            String labels = cus.customerTags.replaceAll("@", "、");
            aq.id(R.id.label_tips).gone();
            aq.id(R.id.labels_tv).text(labels);
            aq.id(R.id.labels_tv).visible();
        } else {
            aq.id(R.id.label_tips).visible();
            aq.id(R.id.labels_tv).gone();
        }
    }

    /**
     * Builds name/time/detail maps from the follow list, naming entries by the same
     * node-or-creator rule as the adapter.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (FollowEntity s : cus.followList) {

            Map<String, Object> map = new HashMap<String, Object>();
            if (s.followCategory.equals("node")) {
                map.put("name", s.followType);
            } else {
                map.put("name", s.createUserName);
            }
            map.put("time", s.createTimeStr);
            map.put("detail", s.content);
            list.add(map);
        }

        return list;
    }

    /**
     * Opens the result screen as follow type "1"; it signals success with result code 230, which
     * triggers a reload.
     */
    public void phoneFollow(View v) {
        if (cus == null) {
            return;
        }
        Intent i = new Intent(HouseCustomerFollowActivity.this, HouseSalerResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("followTypeNum", "1");
        bundle.putString("roletype", roletype);
        bundle.putString("houseId", houseId);
        bundle.putSerializable("entity", cus);
        if (isLeader) {
            bundle.putBoolean("isLeader", true);
        }
        i.putExtras(bundle);
        startActivityForResult(i, 230);
    }

    /**
     * House salers get the result screen as follow type "2" (code 230); other roles get the order
     * screen (code 102), which must return RESULT_OK.
     */
    public void houseFollow(View v) {
        if (cus == null) {
            return;
        }
        if ("HouseSale".equals(roletype)) {
            Intent i = new Intent(HouseCustomerFollowActivity.this, HouseSalerResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("followTypeNum", "2");// 按钮编号
            bundle.putString("houseId", houseId);
            bundle.putSerializable("entity", cus);
            bundle.putString("roletype", roletype);
            bundle.putString("roletypeNum", "1");
            i.putExtras(bundle);
            startActivityForResult(i, 230);
        } else {
            Intent intent = new Intent(HouseCustomerFollowActivity.this, HouseSalerOrderActivity.class);
            intent.putExtra("id", houseId);
            intent.putExtra("roletypeNum", "2");// 按钮编号
            if (isLeader) {
                intent.putExtra("isLeader", true);
            }
            startActivityForResult(intent, 102);
        }
    }

    /**
     * Data returned by the order screen; goBack reuses it for non-HouseSale results and adds
     * status and phone to it.
     */
    Intent intent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 230:
                // The result screen reports success with the custom code 230 rather than
                // RESULT_OK.
                if (resultCode == 230) {
                    initData();
                    isEdit = true;
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    this.intent = intent;
                    initData();
                    isEdit = true;
                }
                break;
            // Falls through into default, which only breaks.
            case 10:
                if (resultCode == RESULT_OK) {
                    isEdit = true;
                    initData();
                }
            default:
                break;
        }
    }

    @Override
    public void goBack(View v) {
        if (isEdit) {
            if (cus != null) {
                Intent i = getIntent();
                Bundle bundle = new Bundle();
                if (roletype.equals("HouseSale")) {
                    bundle.putString("houseId", houseId);
                    bundle.putString("status", cus.customerPrjStatusName);
                    // The first follow entry is returned as the latest follow; with none it is empty.
                    bundle.putSerializable("latestFollow", cus.followList.isEmpty() ? "" : cus.followList.get(0).content);
                    i.putExtras(bundle);
                    // Code 102 carries houseId, the status name and the newest follow text.
                    setResult(102, i);
                } else {
                    // Without order-screen data a fresh intent is built carrying the id and the
                    // assigned salesman.
                    if (intent == null) {
                        intent = new Intent();
                        if ("未报备".equals(cus.propertyDeveloperRecordStatusName)) {
                            intent.putExtra("status", cus.customerPrjStatusName);
                        } else if ("报备不通过".equals(cus.propertyDeveloperRecordStatusName)) {
                            intent.putExtra("status", "报备不通过");
                        }
                        intent.putExtra("id", houseId);
                        intent.putExtra("man", cus.salesName);
                    }
                    // The returned status follows the on-screen rule: terminated wins, otherwise
                    // the developer record status. Code 101 also carries the possibly completed
                    // phone number.
                    if ("终止".equals(cus.customerPrjStatusName)) {
                        intent.putExtra("status", "终止");
                    } else {
                        intent.putExtra("status", cus.propertyDeveloperRecordStatusName);
                    }
                    intent.putExtra("phoneNumber", cus.customerTel);
                    setResult(101, intent);
                }

            }
            this.finish();
        } else {
            super.goBack(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through goBack so edited results are returned on that path
        // too.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    PhoneCallPopwidow menuWindow; // 弹出框

    /**
     * The number comes from the tag of the clicked view, set in initViewText; the name is only
     * shown in the popup.
     */
    public void doCallOne(View v) {
        createPopWindow(v, "联系客户：", cus.customerName);
    }

    /**
     * 联系推荐人
     *
     */
    public void doCallTwo(View v) {
        createPopWindow(v, "联系推荐人：", cus.agentName);
    }

    public void SendMessage(View v) {
        // The SMS button has no tag of its own: the customer's number is on the call button's tag.
        v = aq.id(R.id.phone_imgbtn).getView();
        // An empty tag means there is no number, so nothing opens.
        if (StringUtil.empty(v.getTag().toString())) {
            return;
        }
        // Shared with the call popup; the last number picked is kept in this field.
        phone = v.getTag().toString();

        // 调用系统发送短信
        Uri uri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body", "");
        startActivity(intent);
    }

    public void CompleteNumber(View v) {
        // The popup is built once and reused; its callback reads cus when the user confirms, so it
        // always uses the currently loaded application.
        if (completePhoneNumberDlg == null) {
            completePhoneNumberDlg = new CompletePhoneNumberPopWin(HouseCustomerFollowActivity.this, new CompletePhoneNumberPopWin.CompleteNumberCallBack() {
                @Override
                public void enter(String number) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("token", GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
                    params.put("applyId", cus.applyId);
                    params.put("phone", number);
                    completeNumber = number;
                    ajax(Define.URL_UPDATE_CUSTOMER_PHONE, params, true);
                }
            });
        }
        // Seeds the popup with the current, possibly masked, number before it is shown under the
        // button.
        completePhoneNumberDlg.SetNumber(cus.customerTel);
        completePhoneNumberDlg.showAsDropDown(v);
        SetBackgroundAlpha(0.7f);
        completePhoneNumberDlg.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                SetBackgroundAlpha(1f);
            }
        });
    }

    /**
     * Dims or restores the whole activity window behind a popup by changing its alpha.
     */
    public void SetBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void callbackTipWarn(String url, String title, String content, String extend) {
        // A phone-update warning only gets the base handling, so the masked number stays on
        // screen.
        if (url.startsWith(Define.URL_UPDATE_CUSTOMER_PHONE))
            super.callbackTipWarn(url, title, content, extend);
        else if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
            super.callbackTipWarn(url, title, content, extend);
            // After a reminder warning the reload restores the toggle and time to the server's
            // values.
            initData();
        } else {
            // Any other warning comes from a detail load: the no-permission panel replaces the
            // content and the list.
            aq.id(R.id.loadFailInfo_title).text(getString(R.string.no_power_to_check));
            aq.id(R.id.no_power_ll).visibility(View.VISIBLE);
            aq.id(R.id.all_layout).visibility(View.GONE);
            cusListView.setVisibility(View.GONE);
        }
    }

    /**
     * Last number chosen by createPopWindow or SendMessage, read by the call callback when the
     * user confirms.
     */
    String phone = null;
    int phoneInde = 0;
    String linkMan = "";

    /**
     * 弹出提示信息的框
     */
    private void createPopWindow(View v, String manType, String name) {
        try {
            if (StringUtil.empty(v.getTag().toString())) {
                return;
            }
            phone = v.getTag().toString();
            menuWindow = new PhoneCallPopwidow(HouseCustomerFollowActivity.this, new PhoneCallPopwidow.PhoneCallBack() {
                @Override
                public void call() {
                    // Dialling goes through the generated dispatcher, which asks for CALL_PHONE if
                    // needed before invoking callPhone.
                    HouseCustomerFollowActivityPermissionsDispatcher.callPhoneWithPermissionCheck(HouseCustomerFollowActivity.this, phone);
                }
            });
            menuWindow.setUserName(manType, name);
            menuWindow.setUserphone(phone);
            menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * ACTION_CALL dials directly instead of opening the dialer; a failure to start it is ignored.
     */
    @SuppressLint("MissingPermission")
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    public void callPhone(String phone) {
        try {
            // 使用intent起动拨号程序
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    Dialog dialog = null;

    //初始化popWindow
    private void initPopWindow(String content) {
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.comm_fullscreen, null);
        ((TextView) contentView.findViewById(R.id.content_tv)).setText(content);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(this, R.style.Dialog_Fullscreen);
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
     * Remember the last row tap, so two taps on one row can be told from a tap on another row.
     */
    private long lastClickTime;
    private int lastClickPosition;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A second tap on the same row within 1000 ms opens its full text; abs also accepts a
        // clock that moved backwards. For example, taps on row 2 at t and t+600 open the text,
        // while a tap at t+1500 only starts a new pair.
        if (Math.abs(lastClickTime - System.currentTimeMillis()) < 1000 && lastClickPosition == position) {
            // The out-of-range position and zero time make the next tap start a fresh pair instead
            // of reopening the text.
            lastClickPosition = 100000;
            lastClickTime = 0;
            TextView tv = (TextView) view.findViewById(R.id.follow_man_tv);
            CharSequence content = tv.getText();
            initPopWindow(content.toString());
        } else {
            lastClickPosition = position;
            lastClickTime = System.currentTimeMillis();
            return;
        }
    }

    /**
     * A thin subclass that passes the map-list constructor arguments straight to MyBaseAdapter.
     */
    class cusAdapter extends MyBaseAdapter {
        public cusAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                          int[] to) {
            super(context, data, resource, from, to);
        }
    }
}
