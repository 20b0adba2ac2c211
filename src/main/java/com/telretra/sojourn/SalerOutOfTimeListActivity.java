/*
 * Shows a paged, pull-to-refresh list of overdue customer records fetched from the server.
 * onRefresh and onLoadMore set page and loadType and then call ajaxReq. callbackSuccess either
 * replaces or appends rows, keeps a header with the total and a sort toggle, and updates the
 * footer. Tapping a row opens a follow-up screen and patches that row from its result. The search
 * screen returns filters that trigger a reload, and the phone button opens a call popup gated by
 * the CALL_PHONE permission.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretra.sojourn.adapter.BaseAdapterHelper;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.RefershListActivity;
import com.telretra.sojourn.entity.SalerOutTimeEntity;
import com.telretra.sojourn.popupwindow.PhoneCallPopwidow;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;
import com.telretra.sojourn.xs.view.base.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SalerOutOfTimeListActivity extends RefershListActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Points to the most recently started instance, until that one is destroyed.
     */
    public static SalerOutOfTimeListActivity instance;
    /**
     * These filters come back from the search screen (request 210). An empty projectId is left out
     * of the URL entirely.
     */
    private String projectId = "";
    private String keyword = "";
    private String projectName = "";

    /**
     * isMyFollow is sent as isMyFollowCustomer. clickPos is the adapter index of the last opened
     * row, which onActivityResult patches in place.
     */
    private int isMyFollow = 0;
    public  int clickPos = -1;

    /**
     * orderType 0 is labelled "倒序" and 1 "正序". canClick is false from sending a request until a
     * reply parses. headView is the total-count header, inflated once and removed when "total" is
     * missing or empty.
     */
    private int orderType = 0;
    private boolean canClick = false;
    private View headView = null;

    @Override
    public int setRootLayout() {
        return R.layout.comm_refershlist;
    }

    /**
     * The search button calls onSearchCutomer by name. The loading view shows until the first page
     * arrives.
     */
    @Override
    public void onActivityStart() {
        instance = this;
        setTitleAndBackButton("超时", false);
        aq.id(R.id.topbar_tools).visible().clicked(aty, "onSearchCutomer");
        getmListView().setOnItemClickListener(this);
        showLoading();
        onRefresh();
    }

    /**
     * Forwards the result to the dispatcher so a call that was waiting on the permission can go
     * ahead once it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SalerOutOfTimeListActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * The passed adapter is ignored. A new adapter binds each SalerOutTimeEntity to one
     * timeout_item row.
     */
    @Override
    public QuickAdapter setAdapter(QuickAdapter adapter) {
        return new QuickAdapter<SalerOutTimeEntity>(aty, R.layout.timeout_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, final SalerOutTimeEntity item) {
                helper.setText(R.id.saler_name_tv, item.customerName);
                // Levels "a", "b" and "c" become A, B and C badges in red, yellow and green. Any
                // other value leaves the badge text and colour as they were.
                if (item.level.equals("a")) {
                    helper.setText(R.id.level_tv, "A");
                    helper.setBackgroundColor(R.id.level_tv, getResources().getColor(R.color.red));
                } else if (item.level.equals("b")) {
                    helper.setText(R.id.level_tv, "B");
                    helper.setBackgroundColor(R.id.level_tv, getResources().getColor(R.color.text_yellow));
                } else if (item.level.equals("c")) {
                    helper.setText(R.id.level_tv, "C");
                    helper.setBackgroundColor(R.id.level_tv, getResources().getColor(R.color.green));
                }
                helper.setText(R.id.saler_phone_tv, item.customerSecurityTel);
                helper.setText(R.id.saler_area_tv, item.projectName);

                // applyInterval must parse as an int. "3" shows the badge as "3天", while "0" or a
                // negative value hides it.
                if (Integer.parseInt(item.applyInterval) > 0) {
                    helper.setVisible(R.id.outtime_tv,true);
                } else {
                    helper.setVisible(R.id.outtime_tv,false);
                }
                helper.setText(R.id.outtime_tv, item.applyInterval + "天");

                // No agent count and a positive sales count marks a consultant-registered
                // customer. onItemClick uses the same test to choose the follow-up screen.
                if(Integer.parseInt(item.projectAgent)<=0 && Integer.parseInt(item.projectSales)>0){//置业顾问报备客户

                    helper.setVisible(R.id.customer_status,false);//客户跟进状态
                    helper.setInVisible(R.id.commissioner_layout,false);//报备经纪人
                    helper.setInVisible(R.id.saler_detail_layout,true);//报备置业顾问

                    helper.setText(R.id.cus_remark,item.latestFollow);
                    TextView tv = helper.getView(R.id.cus_status);
                    // A terminated developer record overrides the project status name.
                    if ("终止".equals(item.propertyDeveloperRecordStatusName)) {
                        tv.setText("终止");
                    } else {
                        tv.setText(item.customerPrjStatusName);
                    }
                    helper.setText(R.id.cus_date, item.createTimeStr);

                }else{//经纪人报备客户

                    helper.setVisible(R.id.commissioner_layout,true);//报备经纪人
                    helper.setVisible(R.id.saler_detail_layout,false);//报备置业顾问

                    // The label appears only when a salesperson is named; otherwise the name slot
                    // reads "未分配售楼员".
                    if(!StringUtil.empty(item.salesName)){
                        helper.setText(R.id.saler_man_tv_title,"售楼员：");
                    }else{
                        helper.setText(R.id.saler_man_tv_title,"");
                    }
                    helper.setText(R.id.saler_man_tv,StringUtil.empty(item.salesName)?"未分配售楼员":item.salesName);
                    helper.setVisible(R.id.customer_status,false);
                    TextView tv = helper.getView(R.id.saler_status_tv);
                    // Terminated rows get the clear icon. Other rows have the icon removed
                    // explicitly because row views are reused.
                    if ("终止".equals(item.propertyDeveloperRecordStatusName)) {
                        tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mine_clear), null, null, null);
                        helper.setText(R.id.saler_status_tv, "终止");
                        helper.setVisible(R.id.customer_status,false);
                    } else {
                        // The customer-status view is shown when no salesperson is assigned or the
                        // record is still "未报备".
                        if(StringUtil.empty(item.salesName) || "未报备".equals(item.propertyDeveloperRecordStatusName)){//未分配售楼员或售楼员未报备
                            helper.setInVisible(R.id.customer_status,true);
                        }else{
                            helper.setInVisible(R.id.customer_status,false);
                        }
                        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        helper.setText(R.id.saler_status_tv, item.propertyDeveloperRecordStatusName);
                    }
                    helper.setText(R.id.saler_date_tv, item.createTimeStr);
                    helper.setText(R.id.saler_status_over_tv, item.customerPrjStatusName);
                }
            }

            @Override
            protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
                BaseAdapterHelper helper = super.getAdapterHelper(position, convertView, parent);
                // Tags the phone button with the row's adapter position as a string, which
                // createPopWindow parses back into an index.
                helper.setTag(R.id.phone_imgbtn, position+"");

                return helper;
            }
        };
    }

    @Override
    public void ajaxReq() {
        try {
            // With page 2, 10 rows, empty keyword and defaults, this adds
            // "&pageNum=2&rowsDisplayed=10&keyword=&isMyFollowCustomer=0&orderType=0" after the
            // token. Only the keyword is URL-encoded (UTF-8).
            String url = Define.getVerName(aty) + ".json?token="
                    + GlobalApplication.CURRENT_USER.agentToken + "&pageNum="
                    + page + "&rowsDisplayed=" + rows + "&keyword=" + URLEncoder.encode(keyword, "utf-8")
                    +"&isMyFollowCustomer="+isMyFollow+"&orderType="+orderType;
            if(StringUtil.notEmpty(projectId)){
                url = url+"&projectId="+projectId;
            }

            // Cleared before sending so the sort toggle and row taps are held back while the reply
            // is pending.
            canClick = false;
            ajax(Define.URL_SALER_OUTTIME_LIST + url, null, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void callbackSuccess(String url, String data) {
        // The base class handles the reply first. Only replies whose URL starts with the list URL
        // are parsed here.
        super.callbackSuccess(url, data);
        try {
            if (url.startsWith(Define.URL_SALER_OUTTIME_LIST)) {
                JSONObject jsons = new JSONObject(data);
                total = Integer.parseInt("" + jsons.get("total"));
                List<SalerOutTimeEntity> list = JSONHelper.parseCollection(
                        ((JSONArray) (jsons.get("list"))).toString(),
                        ArrayList.class, SalerOutTimeEntity.class);
                // loadType 0 (refresh or re-sort) replaces all rows; anything else appends the new
                // page.
                if (loadType == 0) {
                    getmAdapter().addAllBeforeClean(list);

                    // showContent is called only when the switcher's second child is not already
                    // visible.
                    if(switcher.getChildAt(1).getVisibility()!=View.VISIBLE){
                        showContent();
                    }

                    if (jsons.has("total")) {
                        String totalNum = jsons.getString("total");
                        if(StringUtil.notEmpty(totalNum)){
                            // The header is inflated and added once; later refreshes reuse it and
                            // rebind its listener and text.
                            if (headView == null) {

                                headView = LayoutInflater.from(this).inflate(R.layout.customer_list_head_view,null);
                                getmListView().addHeaderView(headView);
                            }
                            TextView headTv = (TextView) headView.findViewById(R.id.head_view_tv);
                            final LinearLayout daoxuLin = (LinearLayout)headView.findViewById(R.id.daoxuLin);
                            final TextView orderList = (TextView) headView.findViewById(R.id.orderList);
                            final ImageView daoxuImage = (ImageView)headView.findViewById(R.id.daoxuImage);
                            daoxuLin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The order flips and reloads from page 1 in replace mode
                                    // only when no request is pending.
                                    if(canClick){
                                        page = 1;
                                        loadType = 0;

                                        // Each tap flips the order, 1 to 0 or 0 to 1, and swaps
                                        // the label and icon to match before reloading page 1.
                                        if(orderType==1){
                                            orderType = 0;//倒序
                                            orderList.setText("  倒序");
                                            daoxuImage.setBackground(getResources().getDrawable(R.drawable.daoxu));
                                        }else{
                                            orderType = 1;//正序
                                            orderList.setText("  正序");
                                            daoxuImage.setBackground(getResources().getDrawable(R.drawable.zhengxu));
                                        }
                                        ajaxReq();
                                    }

                                }
                            });
                            daoxuLin.setVisibility(View.VISIBLE);

                            // A total of 12 shows "共12批客".
                            headTv.setText("共"+totalNum+"批客");


                        }else{//刷新去掉headview
                            if (headView != null) {
                                getmListView().removeHeaderView(headView);
                                headView = null;
                            }
                        }
                    }else{
                        if (headView != null) {
                            getmListView().removeHeaderView(headView);
                            headView = null;
                        }
                    }
                    getmListView().stopRefresh();
                } else {
                    getmAdapter().addAll(list);
                    getmListView().stopLoadMore();
                }
                getmListView().setRefreshTime("刚刚");
                // This compares total with the page size, not with the rows loaded. A total of 25
                // with 20 rows loaded enables load-more and shows "还有5条数据".
                if (total < rows) {
                    getmListView().setFooterText("");
                    getmListView().setPullLoadEnable(false);
                } else {
                    getmListView().setPullLoadEnable(true);
                    if (total - getmAdapter().getCount() > 0) {
                        getmListView().setFooterText(
                                "还有" + (total - getmAdapter().getCount()) + "条数据");
                    } else {
                        getmListView().setFooterText("没有了");
                    }
                }

                showSearchOpt();
                // Set only after a successful parse, so a JSONException leaves taps and the sort
                // toggle held back until a later reply succeeds.
                canClick = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance is not
        // dropped.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Reloads from page 1 in replace mode.
        page = 1;
        loadType = 0;
        ajaxReq();
    }

    @Override
    public void onLoadMore() {
        // Requests the next page only while fewer rows are loaded than total. Otherwise the footer
        // just reads "没有数据了".
        int curLength = getmAdapter().getCount();
        if (curLength < total) {
            page++;
            loadType = 1;
            ajaxReq();
        } else {
            getmListView().stopLoadMore();
            getmListView().setFooterText("没有数据了");
        }
    }

    /**
     * Passes the current filters so the search screen opens pre-filled. Its answer arrives under
     * request code 210.
     */
    public void onSearchCutomer(View v) {
        Intent intent = new Intent(this, ChooseCutomerList.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("selectedId", projectId);
        intent.putExtra("projectName", projectName);
        intent.putExtra("isMyfollow", isMyFollow);

        startActivityForResult(intent,210);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // While canClick is false the tap is swallowed, but the flag is set to true, so the
            // next tap goes through.
            if (!canClick) {
                canClick = true;
                return;
            }
            // Positions 0 and 1 are treated as header rows, so a tap at position 5 opens adapter
            // item 3.
            if (position <= 1) {
                return;
            }
            position = position - 2;
            clickPos = position;
            SalerOutTimeEntity model = (SalerOutTimeEntity) getmAdapter().getItem(position);
            Intent intent = new Intent();
            if(Integer.parseInt(model.projectAgent)<=0 && Integer.parseInt(model.projectSales)>0){//置业顾问报备客户
                intent.setClass(aty, HouseSalersFollowActivity.class);
                intent.putExtra("roletype", "HouseSale");
            }else{
                intent.setClass(aty, HouseCustomerFollowActivity.class);
                intent.putExtra("roletype", "ProjectSale");
            }

            // The row's applyId is passed as "houseId"; the result comes back under request 101.
            intent.putExtra("houseId", model.applyId);
            startActivityForResult(intent,101);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {

        // Patches the opened row from the returned "man", "status" and optional "latestFollow"
        // extras. Resetting applyInterval to "0" hides the overdue badge when the row is redrawn.
        if(requestCode==101){
            if(data!=null) {
                data.getExtras().getString("id");
                String showToName = data.getExtras().getString("man");
                String showCustomerPrjStatusName = data.getExtras().getString("status");
                SalerOutTimeEntity model = (SalerOutTimeEntity) getmAdapter().getItem(clickPos);
                model.salesName = showToName;
                model.applyInterval = "0";
                model.customerPrjStatusName = showCustomerPrjStatusName;
                model.propertyDeveloperRecordStatusName = showCustomerPrjStatusName;
                if(data.hasExtra("latestFollow")){
                    String latestFollow = data.getExtras().getString("latestFollow");
                    model.latestFollow = latestFollow;
                }

                getmAdapter().set(clickPos, model);
            }
        }else if(requestCode == 210){//单项目选择客户
            // Only result code 210 applies new filters. The search bar is hidden and page 1
            // reloads, and showSearchOpt re-shows the bar once the reply is parsed.
            if(resultCode==210){
                projectId = data.getExtras().getString("selectedId");
                keyword = data.getExtras().getString("keyword");
                projectName = data.getExtras().getString("projectName");
                isMyFollow = data.getIntExtra("isMyfollow", 0);
                aq.id(R.id.search_option).gone();
                showLoading();
                onRefresh();
            }
        }
    }

    /**
     * 显示搜索操作
     */
    private void showSearchOpt() {
        // With keyword "王" and project "A区" the bar reads "王   A区". trim drops the trailing spaces
        // when only a keyword is set.
        if (StringUtil.notEmpty(keyword) || StringUtil.notEmpty(projectName)) {
            String agent ="";
            String projectNamekey = "";
            if(StringUtil.notEmpty(keyword)){
                agent=keyword+"   ";
            }
            if(StringUtil.notEmpty(projectName)){
                projectNamekey=projectName;
            }
            String titleName = agent+projectNamekey;

            aq.id(R.id.search_option).visible();
            aq.id(R.id.search_total).text("共" + total + "批");
            aq.id(R.id.search_keyword).text(titleName.trim());
        } else {
            aq.id(R.id.search_option).gone();
        }
    }

    public void createPopWindow(View view){
        try {

            // The tag is the adapter position set in getAdapterHelper, so no header offset is
            // subtracted. Any failure here is caught below and the popup is not shown.
            if(StringUtil.empty(view.getTag().toString())){
                return;
            }

            int pos = Integer.parseInt(view.getTag().toString());

            final SalerOutTimeEntity entity = (SalerOutTimeEntity) getmAdapter().getItem(pos);
            PhoneCallPopwidow pop_talk = new PhoneCallPopwidow(SalerOutOfTimeListActivity.this, new PhoneCallPopwidow.PhoneCallBack() {
                @Override
                public void call() {
                    // Goes through the permission dispatcher, which dials at once if CALL_PHONE is
                    // already held and otherwise asks first.
                    SalerOutOfTimeListActivityPermissionsDispatcher.callPhoneWithPermissionCheck(SalerOutOfTimeListActivity.this,entity.customerTel);
                }
            });
            pop_talk.setUserName("联系客户：",entity.customerName);
            pop_talk.setUserphone(entity.customerTel);
            pop_talk.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * ACTION_CALL dials immediately rather than opening the dialer. Any exception from starting
     * the call is swallowed.
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    @SuppressLint("MissingPermission")
    public void callPhone(String phoneNum){
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        }catch (Exception e){

        }
    }

}
