/*
 * Shows one customer report, fetched by the "id" extra, and lets the user set its conclusion,
 * follow-up level, assigned salesperson, follow-up note and reminder, then post them. onCreate
 * reads the extras, initView wires the static listeners, and loadData requests the report.
 * callbackSuccess routes each response by URL prefix: the load response fills salerEntity and
 * salesList and calls initViewText, which fills the views and builds the salesperson grid.
 * doSubmit posts the form; the submit response either returns a result and finishes, or first
 * opens a label-selection screen. The fields checkBtn, salesId, propertyDeveloperRecordStatus and
 * form are shared between the listeners, the grid adapter and the submit.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.MyBaseAdapter;
import com.telretra.sojourn.entity.ProjectSalerEntity;
import com.telretra.sojourn.entity.SalesListEntity;
import com.telretra.sojourn.entity.TemplateEntity;
import com.telretra.sojourn.popupwindow.ChooseRemindTimePopWin;
import com.telretra.sojourn.popupwindow.PhoneCallPopwidow;
import com.telretra.sojourn.util.CalendarUtil;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;
import com.telretra.sojourn.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * 销售选择
 *
 */

@RuntimePermissions
public class HouseSalerOrderActivity extends BaseQueryActivity {
    /**
     * Null until the first load response is parsed; the phone, SMS and label handlers return early
     * while it is null.
     */
    private ProjectSalerEntity salerEntity;
    /**
     * Parsed from the response's "salesList" array; getData and setResult iterate it, so they only
     * work after a load.
     */
    private List<SalesListEntity> salesList = null;
    private GridAdapter adapter = null;
    private RadioGroup houseSalerResult;
    private Button remindToggleBtn;//是否提醒时间
    private GridView salerGridView;
    /**
     * Grid position of the highlighted salesperson, read by GridAdapter; 100 stands for no
     * selection.
     */
    private int checkBtn = 100;
    private RadioGroup followlevel;
    private RadioGroup conclusionGroup;
    /**
     * 1 = report passed, 0 = not passed, 2 = not yet handled, as setResult maps it; sent to the
     * server as an int.
     */
    private int propertyDeveloperRecordStatus = 2;
    private EditText editText;
    /**
     * Holds the loaded salesperson and conclusion so compareForm can detect edits; its level
     * follows the level radio group and is what gets submitted.
     */
    Form form;

    /**
     * Set in doSubmit and cleared in responseDataCallback.
     */
    private boolean isSubmiting = false;//防止重复
    /**
     * True whenever the "isLeader" extra is present, whatever its value; adds roleName=teamLeader
     * to both the load and the submit.
     */
    private boolean isLeader = false;
    private Handler uiHandler = new Handler();
    /**
     * id is the applyId sent with every request; salesId is the currently chosen salesperson, or
     * "" after deselecting.
     */
    private String customerFollow, id, salesId, level;

    /**
     * Taken from the "type" extra; 0 hides the status row, and the value is passed on to the
     * label-lead screen.
     */
    private int type = 0;
    String roleNum;

    /**
     * Starts as now, then is replaced by the server's remindTime if present, or by the time
     * picker.
     */
    private Date remindDate = new Date();
    private boolean isRemind = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house_saleser_fenpei);
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the activity must be started with extras.
        id = intent.getExtras().getString("id");
        roleNum = intent.getExtras().getString("roletypeNum");
        form = new Form();
        // Only the presence of the extra counts.
        if (intent.hasExtra("isLeader")) {
            isLeader = true;
        }
        if (intent.hasExtra("type"))
            type = intent.getIntExtra("type", 0);
        if (type==0){
            aq.id(R.id.status_ly).gone();
        }else {
            aq.id(R.id.status_ly).visible();
        }
        // initViewText, reached from the load response, uses the views that initView looks up.
        initView();
        loadData();
    }

    private void initView() {
        aq.id(R.id.topbar_title).text("报备分配");
        aq.id(R.id.topbar_tools).gone();
        remindToggleBtn = (Button) findViewById(R.id.remind_toggle_btn);
        remindToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is sent as isRemindTime 1 or 0; setRemindTimeLayout swaps the toggle
                // image and shows or hides the time row.
                isRemind = !isRemind;
                setRemindTimeLayout();
            }
        });
        salerGridView = (GridView) findViewById(R.id.saler_list);
        followlevel = (RadioGroup) aq.id(R.id.follow_level).getView();
        conclusionGroup = (RadioGroup) findViewById(R.id.conclusion_group);
        // Keeps propertyDeveloperRecordStatus in step with the radio buttons; it also fires when
        // initViewText calls check(), so a loaded status of 1 shows the assignment rows and 0
        // hides them.
        conclusionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.result_ok:
                        propertyDeveloperRecordStatus = 1;
                        aq.id(R.id.feipei_ll).visible();
                        aq.id(R.id.feipei_line).visible();
                        break;
                    case R.id.result_nook:
                        propertyDeveloperRecordStatus = 0;
                        aq.id(R.id.feipei_ll).gone();
                        aq.id(R.id.feipei_line).gone();
                        break;
                }
            }
        });

        editText = (EditText) findViewById(R.id.customerFollow_tv);
        // The 400 limit matches the counter text below.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(400)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 25 characters show as "25/400".
                aq.id(R.id.count_tv).text(s.length() + "/400");
            }
        });
    }

    private void loadData() {
        String url;
        // Both variants request the same report; the leader one adds roleName=teamLeader.
        if (isLeader) {
            url = Define.URL_PROJECT_CUSTOMER_FEIPEI + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + id + "&roleName=teamLeader";
        } else {
            url = Define.URL_PROJECT_CUSTOMER_FEIPEI + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + id;
        }
        // The response comes back through callbackSuccess, matched by the URL prefix.
        ajax(url, null, true);
    }

    /**
     * Public with a View parameter, so it can be bound as a click handler; the picker opens at the
     * current remindDate.
     */
    public void chooseRemindTime(View view) {
        ChooseRemindTimePopWin chooseRemindTimePopWin = new ChooseRemindTimePopWin(this, remindDate, new ChooseRemindTimePopWin.ChooseRemindTimeCallback() {
            @Override
            public void enter(Date date, String remindTimeS) {
                // Stores the picked date for the submit and shows the picker's own formatted text.
                remindDate = date;
                aq.id(R.id.remind_time_tv).text(remindTimeS);
            }
        });
        //popWindow消失屏幕变为不透明
        chooseRemindTimePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        //popWindow出现屏幕变为半透明
        setBackgroundAlpha(0.7f);
        // The screen is dimmed just before showing, and the dismiss listener restores full
        // opacity.
        chooseRemindTimePopWin.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void callbackSuccess(String url, String result) {
        try {
            // Load, submit and reminder responses all come through here and are told apart by URL
            // prefix.
            if (url.startsWith(Define.URL_PROJECT_CUSTOMER_FEIPEI)) {
                // An empty body leaves the previous data on screen.
                if (StringUtil.notEmpty(result)) {
                    JSONObject jo = new JSONObject(result);
                    // The same JSON is read twice: once into the entity's fields, once for the
                    // salesperson array.
                    salerEntity = JSONHelper.parseObject(result, ProjectSalerEntity.class);
                    JSONArray myArray = (JSONArray) jo.get("salesList");
                    salesList = JSONHelper.parseCollection(myArray.toString(), ArrayList.class, SalesListEntity.class);
                    // Runs only after both salerEntity and salesList are set, since it reads both.
                    initViewText();
                }
            } else if (url.startsWith(Define.URL_PROJECT_CUSTOMER_FORM_v2)) {
                JSONObject jo = new JSONObject(result);
                // Defaults to 1, so a reply without the key counts as finished.
                int isChooseAll = 1;
                if (jo.has("isChooseAll"))
                    isChooseAll = jo.getInt("isChooseAll");
                if (isChooseAll == 1) {//0代表需要选标签
                    GlobalApplication.showToast("操作成功");
                    setResult();
                    finish();
                } else {
                    Intent intent = new Intent(this, LeadToSelectCustomerLabelsActivity.class);
                    intent.putExtra("applyId", salerEntity.applyId);
                    intent.putExtra("customerId", salerEntity.customerId);
                    intent.putExtra("type", type);
                    // Request code 110 is handled in onActivityResult by returning the result and
                    // finishing, whatever that screen returns.
                    startActivityForResult(intent, 110);
                }
            } else if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
                //设置提醒时间的成功返回
                GlobalApplication.showToast(getString(R.string.remind_text4));
                loadData();
            }
        } catch (Exception e) {
            // Any parse error is only printed; the screen keeps its current state.
            e.printStackTrace();
        }
    }

    @Override
    protected void responseDataCallback(String url, JSONObject data, AjaxStatus status) {
        // Whatever answer the submit gets ends it: a success leaves the screen, and after a
        // refusal, a failure or a reply that can't be read the form can be sent again.
        if (url.startsWith(Define.URL_PROJECT_CUSTOMER_FORM_v2)) {
            isSubmiting = false;
            // Undoes the pressed background that doSubmit set.
            aq.id(R.id.btn_submit).background(R.color.orange);
        }
        super.responseDataCallback(url, data, status);
    }

    /**
     * Called after each toggle tap and after loading, so the row always matches isRemind.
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

    private void initViewText() {
        aq.id(R.id.cus_name_tv).text(salerEntity.customerName);
        aq.id(R.id.cus_phone_tv).text(salerEntity.customerTel);
        // A terminated customer shows "终止" in place of the record status name.
        if ("终止".equals(salerEntity.customerPrjStatusName)) {
            aq.id(R.id.status_tv).text("终止");
        } else aq.id(R.id.status_tv).text(salerEntity.propertyDeveloperRecordStatusName);
        aq.id(R.id.cus_area_tv).text(salerEntity.projectName);
        aq.id(R.id.saler_date_tv).text(salerEntity.createTimeStr);
        aq.id(R.id.cus_from_name_tv).text(salerEntity.agentName + " " + salerEntity.agentTel);
        // The phone numbers go into view tags because createPopWindow reads the number from the
        // tapped view's tag.
        aq.id(R.id.cus_from_name_tv).getView().setTag(salerEntity.agentTel);
        aq.id(R.id.cus_from_group_tv).text(salerEntity.sellerName);
        aq.id(R.id.phone_imgbtn).getView().setTag(salerEntity.customerTel);

        if (!StringUtil.empty(salerEntity.salesName))
            aq.id(R.id.saler_man_tv).text(salerEntity.salesName);
        else aq.id(R.id.saler_man_tv).text("未分配售楼员");
        // Appends the regional label to the customer tags with "@"; e.g. "A@B" plus "C" gives
        // "A@B@C", shown as "A、B、C". The entity is parsed fresh on every load, so the append
        // doesn't pile up.
        if (StringUtil.notEmpty(salerEntity.customerTags)){
            if (StringUtil.notEmpty(salerEntity.regionalCascadeLabel))//添加区域级联标签
                salerEntity.customerTags = salerEntity.customerTags+"@"+salerEntity.regionalCascadeLabel;
        }else {
            if (StringUtil.notEmpty(salerEntity.regionalCascadeLabel))//添加区域级联标签
                salerEntity.customerTags = salerEntity.regionalCascadeLabel;
        }
        if (StringUtil.notEmpty(salerEntity.customerTags)) {//客户标签
            String labels = salerEntity.customerTags.replaceAll("@", "、");
            aq.id(R.id.label_tips).gone();
            aq.id(R.id.labels_tv).text(labels);
            aq.id(R.id.labels_tv).visible();
        } else {
            aq.id(R.id.label_tips).visible();
            aq.id(R.id.labels_tv).gone();
        }

        // A loaded pass or fail is checked and the opposite button hidden, so a decided report
        // can't be reversed here; anything else shows both buttons and keeps status 2.
        if (salerEntity.propertyDeveloperRecordStatus.equals("1")) {//置入默认选项
            conclusionGroup.check(R.id.result_ok);
            aq.id(R.id.result_nook).gone();
        } else if (salerEntity.propertyDeveloperRecordStatus.equals("0")) {
            conclusionGroup.check(R.id.result_nook);
            aq.id(R.id.result_ok).gone();
        } else {
            //未处理
            aq.id(R.id.result_ok).visible();
            aq.id(R.id.result_nook).visible();
            propertyDeveloperRecordStatus = 2;
        }
        // Submitting is disabled for terminated customers; otherwise doSubmit is bound by name, so
        // it must stay public under that name.
        if (!"终止".equals(salerEntity.customerPrjStatusName)) {
            aq.id(R.id.btn_submit).background(R.color.orange);
            aq.id(R.id.btn_submit).clicked(this, "doSubmit");
            aq.id(R.id.btn_submit).getButton().setTextColor(Color.WHITE);
        } else {
            aq.id(R.id.btn_submit).background(R.color.lightgray);
            aq.id(R.id.btn_submit).clickable(false);
        }
        // Starts as the loaded assignee so an untouched grid submits the same person.
        salesId = salerEntity.salesId;
        // getData also sets checkBtn to the loaded assignee's position, before the grid first
        // draws.
        adapter = new GridAdapter(this, getData(), R.layout.public_btn_item,
                new String[]{"name"}, new int[]{R.id.public_btn});
        salerGridView.setAdapter(adapter);
        Utility.setGridViewHeightBasedOnChildren(salerGridView);

        salerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected item clears the choice; e.g. tapping position 2 twice sets
                // checkBtn to 2, then back to 100 with salesId "".
                if (checkBtn == position) {
                    checkBtn = 100;
                    salesId = "";
                } else {
                    checkBtn = position;
                    salesId = salesList.get(position).salesId;
                }
                // Redraws so GridAdapter applies the new checkBtn.
                adapter.notifyDataSetChanged();
            }
        });

        // Snapshot of the loaded values for compareForm.
        form.salerid = salerEntity.salesId;
        form.result = salerEntity.propertyDeveloperRecordStatus;
        form.level = salerEntity.level;
        // Registered before the check() calls below, so checking the loaded level writes the same
        // letter into form.level.
        followlevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.level_urgency:
                        form.level = "a";
                        break;
                    case R.id.level_important:
                        form.level = "b";
                        break;
                    case R.id.level_normal:
                        form.level = "c";
                        break;
                }
            }
        });
        TextView levelText = (TextView) findViewById(R.id.level_tv);
        // Any level other than a, b or c leaves the radio group unchecked and the badge untouched.
        if (salerEntity.level.equals("a")) {
            followlevel.check(R.id.level_urgency);
            levelText.setText("A");
            levelText.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (salerEntity.level.equals("b")) {
            followlevel.check(R.id.level_important);
            levelText.setText("B");
            levelText.setBackgroundColor(getResources().getColor(R.color.text_yellow));
        } else if (salerEntity.level.equals("c")) {
            followlevel.check(R.id.level_normal);
            levelText.setText("C");
            levelText.setBackgroundColor(getResources().getColor(R.color.green));
        }
        //设置日期
        if (StringUtil.notEmpty(salerEntity.remindTime)) {
            remindDate = CalendarUtil.str2Date(salerEntity.remindTime);
        }
        isRemind = salerEntity.isRemindTime;
        setRemindTimeLayout();
        // Display format with weekday and AM/PM; the submit uses a separate "yyyy-MM-dd HH:mm"
        // format.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-ddEE aahh:mm");
        String remindTime = format.format(remindDate);
        aq.id(R.id.remind_time_tv).text(remindTime);
    }

    /**
     * Builds one {"name"} map per salesperson for the adapter; names over 4 characters are cut,
     * e.g. "ABCDEF" becomes "ABCD..".
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int len = salesList.size();
        for (int i = 0; i < len; i++) {
            SalesListEntity entity = salesList.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            if (entity.salesName.length() > 4) {
                map.put("name", entity.salesName.substring(0, 4) + "..");
            } else
                map.put("name", entity.salesName);
            list.add(map);
            // Matches by name, not id, and the last match wins.
            if (entity.salesName.equals(salerEntity.salesName))
                checkBtn = i;
        }

        return list;
    }

    /**
     * 拨打客户电话
     *
     * @param view
     */
    public void cusomerPhone(View view) {
        // Both phone handlers wait for the report to load.
        if (salerEntity == null) return;
        createPopWindow(view, "联系客户：", salerEntity.customerName);
    }

    /**
     * 拨打推荐人电话
     *
     * @param view
     */
    public void salerPhone(View view) {
        if (salerEntity == null) return;
        createPopWindow(view, "联系推荐人：", salerEntity.agentName);
    }

    /**
     * 发送短信
     *
     * @param view
     */
    public void SendMessage(View view) {
        if (salerEntity == null) return;
        // Opens the messaging app addressed to the customer with an empty body.
        Uri uri = Uri.parse("smsto:" + salerEntity.customerTel);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body", "");
        startActivity(intent);
    }

    // 手机号码
    String phone = null;
    /**
     * phone and linkMan are shared by the popup, its call callback and itemsOnClick; each
     * createPopWindow call overwrites them.
     */
    int phoneInde = 0;
    String linkMan = "";

    /**
     * The most recently shown call popup; itemsOnClick dismisses it.
     */
    PhoneCallPopwidow menuWindow;

    /**
     * 拨打电话popwindow展示
     *
     * @param v
     * @param title
     * @param name
     */
    private void createPopWindow(View v, String title, String name) {
        try {
            // The number is the tapped view's tag, set by initViewText; an empty tag returns, and
            // any exception, such as a missing tag, is swallowed.
            if (StringUtil.empty(v.getTag().toString()))
                return;
            phone = v.getTag().toString();
            menuWindow = new PhoneCallPopwidow(this, new PhoneCallPopwidow.PhoneCallBack() {
                @Override
                public void call() {
                    // Goes through the generated dispatcher, which checks CALL_PHONE before
                    // invoking callPhone.
                    HouseSalerOrderActivityPermissionsDispatcher.callPhoneWithPermissionCheck(HouseSalerOrderActivity.this, phone);
                }
            });
            menuWindow.setUserName(title, name);
            menuWindow.setUserphone(phone);
            linkMan = name;
            menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } catch (Exception e) {

        }
    }

    /**
     * call_submit starts a call directly; call_content copies "name number" to the clipboard.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @SuppressWarnings({"deprecation", "static-access"})
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {

                case R.id.call_submit:
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                    break;

                case R.id.call_content:
                    try {
                        GlobalApplication.clipboard.setText(linkMan + " " + phone);
                        GlobalApplication.showToast("复制成功");
                        menuWindow.dismiss();
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        HouseSalerOrderActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * The dispatcher invokes this once CALL_PHONE is granted; any failure to start the call is
     * swallowed.
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    public void callPhone(String phone_number) {
        try {
            Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
                    + phone_number));
            startActivity(phoneIntent);
        } catch (Exception e) {
        }
    }

    /**
     * 销售员Adapter
     */
    class GridAdapter extends MyBaseAdapter {
        public GridAdapter(Context context, List<? extends Map<String, ?>> data,
                           int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final TextView text = (TextView) view.findViewById(R.id.public_btn);
            if (position == checkBtn) {
                text.setBackgroundResource(R.drawable.light_yellow_btn);
                text.setTextColor(getResources().getColor(R.color.orange));
            } else {
                text.setBackgroundResource(R.drawable.btn_normal);
                text.setTextColor(getResources().getColor(R.color.default_textcolor));
            }
            text.setTextSize(12);
            text.setGravity(Gravity.CENTER);
            return view;
        }
    }

    class Form {
        String salerid;
        String result;
        String level;
        String remark;
    }

    /**
     * 提交表单
     */
    public void doSubmit() {
        //最新的跟进记录.
        customerFollow = aq.id(R.id.customerFollow_tv).getText().toString();
        // Only conclusion, level and salesperson count as changes here; with an empty note and
        // none of those changed, nothing is sent, whatever the reminder settings.
        if (StringUtil.empty(customerFollow) && !compareForm()) {
            GlobalApplication.showToast("你没有修改任何选项");
            return;
        }
        // The flag is set before the request, so any later tap returns here without sending again
        // until the answer clears it.
        if (isSubmiting) {
            return;
        } else {
            isSubmiting = true;
        }
        // Pressed look until responseDataCallback restores orange.
        aq.id(R.id.btn_submit).background(R.drawable.btn_submit_normal);
        Map<String, Object> params = new HashMap<>();
        params.put("token", GlobalApplication.CURRENT_USER.agentToken);
        params.put("applyId", id);
        params.put("level", form.level);
        params.put("propertyDeveloperRecordStatus", propertyDeveloperRecordStatus);
        // "" when the user deselected everyone.
        params.put("salesId", salesId);
        params.put("customerFollow", customerFollow);
        params.put("isRemindTime", isRemind ? 1 : 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Sent even when isRemind is false.
        params.put("remindTime", format.format(remindDate));
        if (isLeader) {
            params.put("roleName", "teamLeader");
        }
        // For a failed report the loaded assignee is sent, overriding any grid choice.
        if (propertyDeveloperRecordStatus == 0) {
            params.put("salesId", salerEntity.salesId);
        }
        ajax(Define.URL_PROJECT_CUSTOMER_FORM_v2, params, true);
    }

    /**
     * Returns true if any tracked value differs from the load; e.g. loaded result "2" with pass
     * chosen compares "2" to "1" and returns true.
     */
    private boolean compareForm() {
        if (!form.result.equals("" + propertyDeveloperRecordStatus)) {
            return true;
        } else if (!form.level.equals(salerEntity.level)) {
            return true;
        } else if (!form.salerid.equals(salesId))
            return true;
        else return false;
    }

    /**
     * Builds the caller's result: the id, a status text for 0, 1 or anything else, and the chosen
     * salesperson's name.
     */
    public void setResult() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        if (propertyDeveloperRecordStatus == 0) {
            intent.putExtra("status", "报备不通过");
        } else if (propertyDeveloperRecordStatus == 1) {
            intent.putExtra("status", "报备通过");
        } else intent.putExtra("status", "未报备");
        // No "man" extra is added when salesId matches nobody, such as after deselecting.
        for (SalesListEntity entity : salesList) {
            if (entity.salesId.equals(salesId)) {
                intent.putExtra("man", entity.salesName);
            }
        }
        setResult(RESULT_OK, intent);
    }

    /**
     * 选择消息模版
     *
     * @param view
     */
    public void chooseProjectTemplate(View view) {
        Intent intent = new Intent(this, TemplateActivity.class);
        intent.putExtra("roleType", roleNum);
        // onActivityResult expects result code 200 for this request, not RESULT_OK.
        startActivityForResult(intent, 200);
    }


    /**
     * 选择标签
     *
     * @param view
     */
    public void selectLabels(View view) {
        if (salerEntity == null) return;
        Intent intent = new Intent(this, SelectCustomerLabelsActivity.class);
        intent.putExtra("applyId", salerEntity.applyId);
        intent.putExtra("customerId", salerEntity.customerId);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200 && resultCode == 200) {
            // The template text is trimmed and appended to any existing note on a new line.
            if (data.hasExtra("entity")) {
                TemplateEntity entity = (TemplateEntity) data.getExtras().getSerializable("entity");
                EditText text = aq.id(R.id.customerFollow_tv).getEditText();
                String s = "";
                try {
                    s = aq.id(R.id.customerFollow_tv).getText().toString();
                } catch (Exception e) {

                }
                if (StringUtil.notEmpty(s)) {
                    text.setText(s + "\n" + entity.followTemplate.trim());
                } else {
                    text.setText(entity.followTemplate.trim());
                }
                //把光标定位末尾
                text.setSelection(text.getText().length());
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            //选择标签后返回
            loadData();
            // After labels change the report is reloaded and the caller is told something changed.
            setResult(RESULT_OK);
        } else if (requestCode == 110) {
            setResult();
            finish();
        }
    }
}
