/*
 * Shows a paged, pull-to-refresh list of salesperson follow-up records that can be filtered by
 * level, status, project and follow-up time from an expandable tab bar. After the role check, the
 * first page is requested. Its success callback fills the list and, while the filter bar is not
 * yet built, requests the project list; that answer builds the filter data, the popups and their
 * listeners, in that order. Each filter choice sets one shared query field and reloads page one
 * through OnFilter, which builds the same query string as ajaxReq. Results from the search screen,
 * the follow-up detail screen and the date picker come back through onActivityResult, which
 * updates the shared fields or the tapped row.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telretra.sojourn.adapter.BaseAdapterHelper;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.RefershListActivity;
import com.telretra.sojourn.entity.HouseEntity;
import com.telretra.sojourn.entity.HouseSalerEntity;
import com.telretra.sojourn.entity.SalesListEntity;
import com.telretra.sojourn.popupwindow.PhoneCallPopwidow;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;
import com.telretra.sojourn.xs.view.base.ExpandTabView;
import com.telretra.sojourn.xs.view.base.ViewLeft;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * 售楼员跟进列表
 */
@RuntimePermissions
public class ProjectSalesActivity extends RefershListActivity {

    /**
     * Static reference set to this activity in onActivityStart, so it points at the most recently
     * started instance.
     */
    public static ProjectSalesActivity instance;
    public ExpandTabView expandTabView;

    private String projectId = "";
    private String keyword = "";
    private String houseName = "";
    /**
     * Sent unchanged as the noFllow query parameter; it is filled from the search screen's result.
     */
    private String noFllow = "";
    /**
     * Adapter position of the row last tapped; the request 102 result writes its returned
     * follow-up data back into this row.
     */
    private int clickPos = 0;

    /**
     * Popups in tab order (level, status, project, time), paired by index with the titles given to
     * expandTabView.
     */
    private ArrayList<View> mViewArray = new ArrayList<>();
    // 等级过滤
    private ViewLeft levelPop;
    /**
     * Index 0 ("全部") maps to an empty level; indexes 1 to 3 map to "a", "b" and "c" in the level
     * listener.
     */
    private ArrayList<String> levelFilterData = new ArrayList<>();
    // 状态过滤
    private ViewLeft statusPop;
    /**
     * Index i maps to status "i" for 1 to 6, and index 0 maps to an empty status.
     */
    private ArrayList<String> statusFilterData = new ArrayList<>();
    // 跟进时间
    private ViewLeft timePop;
    /**
     * Indexes 0 to 3 are day presets, 4 opens the custom date range picker and 5 resets every
     * filter.
     */
    private ArrayList<String> timeFilterData = new ArrayList<>();
    // 项目条件
    private ViewLeft projectPop;
    /**
     * Index 0 means all projects and index i > 0 means houseList.get(i - 1), so this list and
     * houseList must stay aligned.
     */
    private ArrayList<String> projectFilterData = new ArrayList<>();
    //组合过滤条件
    private String level = "";
    private String status = "";
    private String days = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * The last custom range as dates, kept so the picker can open on it again.
     */
    private Date startDate;
    private Date endDate;
    //项目数据
    private List<HouseEntity> houseList = null;
    private List<SalesListEntity> houseSalersList = null;
    /**
     * Set true only at the end of initView; it stops the filters being built twice and keeps
     * resetAllFilterData away from popups that don't exist yet.
     */
    private boolean loadFilterSucceed = false;
    //最近一次跟进时间选择
    private int preTimeSeleced = 0;

    /**
     * Header that shows the server's total title; it is created on first need and removed when a
     * first-page answer has no title.
     */
    private View headView = null;


    @Override
    public void onActivityStart() {
        setTitleAndBackButton("售楼员跟进", false);
        instance = this;
        aq.id(R.id.topbar_tools).visible().clicked(aty, "onSearchCutomer");
        // Either starts the first load or replaces the screen with a no-permission view.
        checkRoleType();
    }

    /**
     * Must run after initVaule, because each ViewLeft gets its data list when it is constructed.
     */
    private void initView() {
        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
        expandTabView.setVisibility(View.VISIBLE);

        levelPop = new ViewLeft(this, levelFilterData);
        projectPop = new ViewLeft(this, projectFilterData);
        timePop = new ViewLeft(this, timeFilterData);
        statusPop = new ViewLeft(this, statusFilterData);

        mViewArray.add(levelPop);
        mViewArray.add(statusPop);
        mViewArray.add(projectPop);
        mViewArray.add(timePop);

        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("等级");
        mTextArray.add("状态");
        mTextArray.add("项目");
        mTextArray.add("时间");
        // Titles and views are paired by index, so the order of both lists must match.
        expandTabView.setValue(mTextArray, mViewArray);


        // Set last, so that the flag is true only once the popups exist.
        loadFilterSucceed = true;
    }

    /**
     * Needs houseList to be non-null. It only appends, so a second call would add every entry
     * again; callbackSuccess calls it only while loadFilterSucceed is false.
     */
    private void initVaule() {

        //设置等级过滤器数据
        levelFilterData.add("全部");
        levelFilterData.add("紧急（A）");
        levelFilterData.add("重要（B）");
        levelFilterData.add("普通（C）");

        //状态过滤器数据
        statusFilterData.add("全部");
        statusFilterData.add("待处理");
        statusFilterData.add("未上门");
        statusFilterData.add("已上门");
        statusFilterData.add("已签约");
        statusFilterData.add("已结佣");
        statusFilterData.add("终止");

        //项目过滤器
        projectFilterData.add("全部");
        // Project i is stored at index i + 1, after the "全部" entry.
        for (int i = 0; i < houseList.size(); i++) {
            projectFilterData.add(houseList.get(i).projectName);
        }

        //时间过滤器
        timeFilterData.add("所有");
        timeFilterData.add("3天内");
        timeFilterData.add("7天内");
        timeFilterData.add("15天内");
        timeFilterData.add("自定义");
        timeFilterData.add("重置所有筛选条件");

    }


    /**
     * Each listener closes the dropdown, maps the chosen text back to its index with indexOf, sets
     * one query field and reloads page one. Because the lookup is by text, two identical labels
     * always resolve to the first one's index.
     */
    private void initListener() {
        levelPop.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                expandTabView.onPressBack();
                // No default branch: an index of -1 (text not found) leaves level as it was, but
                // the list still reloads.
                switch (getPosition(levelFilterData, showText)) {
                    case 0:
                        level = "";
                        break;
                    case 1:
                        level = "a";
                        break;
                    case 2:
                        level = "b";
                        break;
                    case 3:
                        level = "c";
                        break;
                }
                OnFilter();


            }
        });
        projectPop.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                expandTabView.onPressBack();
                int position = getPosition(projectFilterData, showText);
                if (position == 0) {
                    projectId = "";
                } else {
                    // Subtracts one for the leading "全部" entry. For example, choosing index 2
                    // takes houseList.get(1).projectId.
                    projectId = houseList.get(position - 1).projectId;
                }

                OnFilter();


            }
        });
        statusPop.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                expandTabView.onPressBack();
                // Each index sends the same digit. For example, "已签约" at index 4 sends status "4".
                switch (getPosition(statusFilterData, showText)) {
                    case 0:
                        status = "";
                        break;
                    case 1:
                        status = "1";
                        break;
                    case 2:
                        status = "2";
                        break;
                    case 3:
                        status = "3";
                        break;
                    case 4:
                        status = "4";
                        break;
                    case 5:
                        status = "5";
                        break;
                    case 6:
                        status = "6";
                        break;
                }
                OnFilter();
            }
        });

        timePop.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                expandTabView.onPressBack();
                int position = getPosition(timeFilterData, showText);
                // Entry 4 opens the date picker. The previous range is passed only when both dates
                // are set. The reload waits for the request 310 result.
                if (getPosition(timeFilterData, showText) == 4) {
                    //开启自定义选择日历
                    Intent intent = new Intent(ProjectSalesActivity.this, CalanderPickerActivity.class);
                    if (startDate != null && endDate != null && !startTime.equals("") && !startTime.equals("")) {
                        intent.putExtra("startDate", DateConverToString(startDate));
                        intent.putExtra("endDate", DateConverToString(endDate));
                    }
                    startActivityForResult(intent, 310);
                } else {
                    // The reset entry clears every field and selection, then reloads.
                    if (position == 5) {
                        resetAllFilterData();
                        OnFilter();

                    } else {
                        // Remembers the preset so that a cancelled picker can restore its
                        // highlight. It also clears any custom range so that a preset and a range
                        // are not both sent. For example, "7天内" sends days=7 with empty startTime
                        // and endTime.
                        preTimeSeleced = position;
                        startTime = "";
                        endTime = "";
                        if (position == 0) {
                            days = "";
                        } else if (position == 1) {
                            days = "3";
                        } else if (position == 2) {
                            days = "7";
                        } else if (position == 3) {
                            days = "15";
                        }
                        // Puts back the custom entry's own label, which may still show a
                        // previously chosen range.
                        timePop.adapter.setDataChanged(4, "自定义");
                        OnFilter();
                    }
                }


            }
        });

    }

    /**
     * Returns the first matching index, or -1 when the text is not in the list.
     */
    private int getPosition(ArrayList<String> arraydata, String showText) {
        return arraydata.indexOf(showText);
    }

    /**
     * The answer is handled in callbackSuccess by its URL_SALES_HOUSE_LIST prefix, and only while
     * loadFilterSucceed is false.
     */
    private void loadHouseData() {

        String houseUrl = Define.URL_SALES_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken;
        ajax(houseUrl, null, false);
    }

    /**
     * Before initView has run there are no pops, so only the fields are reset. startDate and
     * endDate are left unchanged.
     */
    public void resetAllFilterData() {
        preTimeSeleced = 0;
        projectId = "";
        status = "";
        level = "";
        keyword = "";
        houseName = "";
        noFllow = "";
        days = "";
        startTime = "";
        endTime = "";
        if (!loadFilterSucceed) {
            return;
        }

        // Moves all four popups back to their first entry and restores the custom entry's label.
        projectPop.adapter.setSelectedPosition(0);
        statusPop.adapter.setSelectedPosition(0);
        levelPop.adapter.setSelectedPosition(0);
        timePop.adapter.setSelectedPosition(0);
        timePop.adapter.setDataChanged(4,"自定义");


    }

    /**
     * Compares by reference and returns -1 for a view that is not one of the four popups.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only closes the open dropdown; it does not request data.
     */
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
    }


    @Override
    public void checkRoleType() {
        // Either the sale or the teamLeader role allows loading. The inherited onRefresh then
        // starts the first page request.
        if (GlobalApplication.sharePreferenceUtil.getAgentRoles("sale") || GlobalApplication.sharePreferenceUtil.getAgentRoles("teamLeader")) {
            showLoading();

            onRefresh();
        } else {
            // Without either role, no request is made; an inflated no-permission view replaces the
            // screen.
            View notBangjiaView = LayoutInflater.from(this).inflate(R.layout.load_no_power, null);
            TextView loadInfoTV = (TextView) notBangjiaView.findViewById(R.id.loadFailInfo_title);
            loadInfoTV.setText("很抱歉，您无售楼员权限");
            showError(notBangjiaView);
        }
    }


    @Override
    public QuickAdapter setAdapter(QuickAdapter mAdapter) {
        // Ignores the adapter passed in and returns a new one that binds HouseSalerEntity rows to
        // project_sales_item.
        return new QuickAdapter<HouseSalerEntity>(aty, R.layout.project_sales_item) {

            @Override
            protected void convert(BaseAdapterHelper helper,
                                   HouseSalerEntity item, int position) {
                helper.setText(R.id.cus_name, item.customerName);
                // The masked customerSecurityTel is shown here, while the call popup dials
                // customerTel.
                helper.setText(R.id.cus_phone, item.customerSecurityTel);
                helper.setText(R.id.cus_remark, item.latestFollow);
                //设置线索等级
                if (item.level.equals("a")) {
                    helper.setText(R.id.level_tv, "A");
                    helper.setBackgroundColor(R.id.level_tv, ProjectSalesActivity.this.getResources().getColor(R.color.red));
                } else if (item.level.equals("b")) {
                    helper.setText(R.id.level_tv, "B");
                    helper.setBackgroundColor(R.id.level_tv, ProjectSalesActivity.this.getResources().getColor(R.color.text_yellow));
                } else if (item.level.equals("c")) {
                    helper.setText(R.id.level_tv, "C");
                    helper.setBackgroundColor(R.id.level_tv, ProjectSalesActivity.this.getResources().getColor(R.color.green));
                }

                //设置状态
                TextView statusText = (TextView) helper.getView(R.id.cus_status);
                if ("终止".equals(item.customerPrjStatusName)) {
                    statusText.setText("终止");
                } else {
                    statusText.setText(item.customerPrjStatusName);
                }


                helper.setText(R.id.cus_date, item.createTimeStr);
                helper.setText(R.id.cus_area_tv, item.projectName);
                //将内容跳转到跟进详情
                helper.getView(R.id.item_ly).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the row so that the request 102 result can update this same
                        // entry.
                        clickPos = position;
                        Intent intent = new Intent(ProjectSalesActivity.this, HouseSalersFollowActivity.class);
                        // The row's applyId is sent under the extra name "houseId".
                        intent.putExtra("houseId", item.applyId);
                        intent.putExtra("roletype", "HouseSale");
                        startActivityForResult(intent, 102);
                    }
                });

            }

            @Override
            protected BaseAdapterHelper getAdapterHelper(int position,
                                                         View convertView, ViewGroup parent) {
                BaseAdapterHelper helper = super.getAdapterHelper(position, convertView, parent);
                // Tags the phone button with its position as a string; createPopWindow parses the
                // tag back to find the row.
                helper.setTag(R.id.cus_phone_btn, position + "");
                return helper;
            }

            @Override
            protected void convert(BaseAdapterHelper helper, HouseSalerEntity item) {
            }
        };
    }

    @Override
    public void ajaxReq() {

        try {
            // Only the keyword is URL-encoded as UTF-8; every other field is appended raw. rows
            // and page come from the base list activity.
            String paramURL = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed=" + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")
					   + "&noFllow=" + noFllow
                    + "&status=" + status + "&days=" + days + "&level=" + level + "&projectId=" + projectId + "&startTime=" + startTime + "&endTime=" + endTime;

            String url = Define.URL_PROJECT_CUSTOMER_LIST_v2 + paramURL;
            // callbackSuccess recognizes the answer by this URL's prefix, so the request URL and
            // that prefix test must match.
            url = Define.URL_HOUSE_SALER_LIST_v2 + paramURL;

            ajax(url, null, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike ajaxReq, this resets to page 1 and sets loadType to 0, so the answer replaces the
     * list instead of being appended, and it shows the loading state.
     */
    private void OnFilter() {

        try {
            page = 1;
            String paramURL = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed=" + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")
					  + "&noFllow=" + noFllow
                    + "&status=" + status + "&days=" + days + "&level=" + level + "&projectId=" + projectId + "&startTime=" + startTime + "&endTime=" + endTime;

            String url = Define.URL_PROJECT_CUSTOMER_LIST_v2 + paramURL;
            url = Define.URL_HOUSE_SALER_LIST_v2 + paramURL;
            showLoading();
            loadType = 0;
            ajax(url, null, false);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void callbackSuccess(final String url, final String jsonStr) {
        // The base class handles the answer first; this method then handles each of the two URLs
        // it sends requests to.
        super.callbackSuccess(url, jsonStr);

        try {
            if (url.startsWith(Define.URL_HOUSE_SALER_LIST_v2)) {

                JSONObject jsonObject = new JSONObject(jsonStr);

                // Without a "total" key, total keeps its previous value.
                if (jsonObject.has("total")) {
                    total = Integer.parseInt(jsonObject.get("total") + "");
                }
                String jsonArrayStr = jsonObject.getString("list");
                // An empty list string becomes "[]", so parsing gives an empty list and the empty
                // view is shown.
                if (StringUtil.empty(jsonArrayStr)) {
                    jsonArrayStr = "[]";
                }
                List<HouseSalerEntity> customerList = JSONHelper
                        .parseCollection(jsonArrayStr.toString(), ArrayList.class,
                                HouseSalerEntity.class);

                // loadType 0 marks a first-page load, which replaces the list; any other value
                // appends a further page.
                if (loadType == 0) {
                    getmListView().stopRefresh();
                    if (customerList.size() > 0) {
                        getmAdapter().addAllBeforeClean(customerList);
                        if (switcher.getChildAt(1).getVisibility() != View.VISIBLE) {
                            showContent();
                        }
                        getmListView().setSelection(0);
                    } else {
                        View notDataView = LayoutInflater.from(this).inflate(R.layout.load_data_empty, null);
                        TextView emptyTV = (TextView) notDataView.findViewById(R.id.empty_tv);
                        //无筛选条件时显示默认空信息
                        if (level.equals("") && projectId.equals("") && status.equals("") && days.equals("")
                                && startTime.equals("") && endTime.equals("")) {
                            emptyTV.setText(getString(R.string.load_list_empty_text));
                        } else {
                            emptyTV.setText(getString(R.string.filter_empty_text));
                        }
                        showError(notDataView);
                    }
                    //过滤条件尚未加载时先加载项目数据
                    if (!loadFilterSucceed) {
                        loadHouseData();
                    }

                    //显示合计标题
                    if (jsonObject.has("customerTotalTitle")) {
                        String totalTitle = jsonObject.getString("customerTotalTitle");
                        if (StringUtil.notEmpty(totalTitle)) {
                            // The header is added to the list once and then reused; later answers
                            // only change its text.
                            if (headView == null) {
                                headView = LayoutInflater.from(this).inflate(R.layout.customer_list_head_view, null);
                                getmListView().addHeaderView(headView);
                            }
                            TextView headViewTV = (TextView) headView.findViewById(R.id.head_view_tv);
                            headViewTV.setText(totalTitle);
                        } else {
                            if (headView != null) {
                                getmListView().removeHeaderView(headView);
                                headView = null;
                            }
                        }

                    } else {
                        if (headView != null) {
                            getmListView().removeHeaderView(headView);
                            headView = null;
                        }
                    }
                } else {
                    getmAdapter().addAll(customerList);
                    getmListView().stopLoadMore();
                }

                getmListView().setRefreshTime("刚刚");
                // With rows at 10, a total of 25 and 10 loaded rows, pull-load stays on and the
                // footer reads "还有15条数据". A total below rows turns pull-load off and blanks the
                // footer.
                if (total < rows) {
                    getmListView().setFooterText("");
                    getmListView().setPullLoadEnable(false);
                } else {
                    getmListView().setPullLoadEnable(true);
                    if (total - getmAdapter().getCount() > 0) {
                        getmListView().setFooterText(
                                "还有" + (total - getmAdapter().getCount())
                                        + "条数据");
                    } else {
                        getmListView().setFooterText("共" + total + "条数据");
                        getmListView().setFooterText("没有数据了");
                    }
                }


            } else if (url.startsWith(Define.URL_SALES_HOUSE_LIST) && !loadFilterSucceed) {
                // A second first-page load before this answer asks again; the filters are built once.
                houseList = JSONHelper
                        .parseCollection(jsonStr, ArrayList.class,
                                HouseEntity.class);

                //加载所有过滤数据
                initVaule();
                initView();
                initListener();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void showSearchOpt() {
        // Shown only when a keyword or house name is set; the line joins them and adds "未跟进" when
        // noFllow is set.
        if (StringUtil.notEmpty(keyword) || StringUtil.notEmpty(houseName)) {
            String searchText = keyword + "  " + houseName;
            if (StringUtil.notEmpty(noFllow)) {
                searchText += "  未跟进";
                noFllow = "1";
            }

            aq.id(R.id.search_option).visible();
            aq.id(R.id.search_total).text("共" + total + "批");
            aq.id(R.id.search_keyword).text(searchText.trim());
        } else {
            aq.id(R.id.search_option).gone();
        }
    }

    public void createPopWindow(View v) {

        try {

            // The tag is the string position set in getAdapterHelper; an empty tag shows nothing.
            if (StringUtil.empty(v.getTag().toString())) {
                return;
            }

            int position = Integer.parseInt(v.getTag().toString());

            // Any parse or lookup failure is caught below, and no popup is shown.
            final HouseSalerEntity customer = (HouseSalerEntity) this.getmAdapter().getItem(position);

            PhoneCallPopwidow phoneCallPopwidow = new PhoneCallPopwidow(this, new PhoneCallPopwidow.PhoneCallBack() {
                @Override
                public void call() {

                    // The generated dispatcher checks CALL_PHONE and calls callPhone with
                    // customerTel once the permission is held.
                    ProjectSalesActivityPermissionsDispatcher.callPhoneWithPermissionCheck(ProjectSalesActivity.this, customer.customerTel);

                }
            });
            phoneCallPopwidow.setUserName("联系客户：", customer.customerName);
            phoneCallPopwidow.setUserphone(customer.customerTel);

            phoneCallPopwidow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant result, so that a permission granted from the prompt goes on to make
        // the pending call.
        ProjectSalesActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.CALL_PHONE})
    public void callPhone(String phoneNum) {
        try {
            // ACTION_CALL dials at once, without a confirmation screen; any exception is silently
            // dropped.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * expandTabView is null until the filters are built. The current project and keyword are
     * passed in, and the answer returns with request 210.
     */
    public void onSearchCutomer(View v) {
        if (expandTabView != null) {
            expandTabView.onPressBack();
        }
        Intent intent = new Intent(this, ChooseHouseActivity.class);
        intent.putExtra("userType", "houseSaleser");
        intent.putExtra("selectedId", projectId);
        intent.putExtra("keyword", keyword);
        startActivityForResult(intent, 210);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request and result codes must be 102. The returned name, status and latest
        // follow-up overwrite the row at clickPos, and the adapter is updated in place.
        if (requestCode == 102 && resultCode == 102) {//售楼员跟进
            if (data != null) {
                data.getExtras().getString("id");
                String newName = data.getExtras().getString("man");
                String newStatus = data.getExtras().getString("status");
                String lastFollow = data.getExtras().getString("latestFollow");
                HouseSalerEntity tempEntity = (HouseSalerEntity) this.getmAdapter().getItem(clickPos);
                tempEntity.sellerName = newName;
                tempEntity.customerPrjStatusName = newStatus;
                tempEntity.latestFollow = lastFollow;
                this.getmAdapter().set(clickPos, tempEntity);
            }
        } else if (requestCode == 210 && resultCode == 210) {
            //返回跟进查看过滤结果
            aq.id(R.id.search_option).gone();
            // The returned project, keyword, house name and noFllow replace the current search
            // fields.
            projectId = data.getExtras().getString("selectedId");
            keyword = data.getExtras().getString("keyword");
            houseName = data.getExtras().getString("houseName");
            noFllow = data.getExtras().getString("noFllow");
            //更改项目列表的选择变量
            if (!houseName.equals("")) {
                // Finds the project popup entry by its text; with no match, the current selection
                // is kept.
                int index = projectFilterData.indexOf(houseName);
                if (index >= 0) {
                    projectPop.adapter.setSelectedPosition(index);
                }
            }

            showLoading();
            // Re-running the role check reloads the first page with the new fields.
            checkRoleType();
        } else if (requestCode == 310) {
            //自定义日历条件
            if (resultCode == 310) {
                try {
                    // Both strings are parsed as yyyy-MM-dd. A bad value throws before any field
                    // changes, so the previous range and filters stay in place.
                    startDate = StringConverToDate(data.getExtras().getString("startDate"));
                    endDate = StringConverToDate(data.getExtras().getString("endDate"));
                    startTime = data.getExtras().getString("startDate");
                    endTime = data.getExtras().getString("endDate");
                    // The range replaces a preset only once it is chosen; a cancelled picker
                    // keeps the preset's days.
                    days = "";
                    // The custom entry's label becomes the chosen range, its two dates joined by a
                    // dash, and that entry is highlighted.
                    timePop.adapter.setDataChanged(4, startTime + " — " + endTime);
                    timePop.adapter.setSelectedPosition(4);
                    OnFilter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 410) {
                // A cancelled picker (result 410) moves the highlight back to the last preset only
                // when no custom range is active; otherwise the existing range stays selected.
                if (startTime.equals("") || endTime.equals("")) {
                    timePop.adapter.setSelectedPosition(preTimeSeleced);
                }
            }
        }
    }


    @Override
    public void showError() {
        // Sets the no-permission text before the base class shows its error view.
        aq.id(R.id.loadFailInfo_title).text("很抱歉，您无售楼员权限");
        super.showError();
    }

    @Override
    protected void callbackTipWarn(String url, String title, String content, String extend) {
        // Any warning from a request hides the search summary and replaces the screen with the
        // no-permission view.
        super.callbackTipWarn(url, title, content, extend);
        aq.id(R.id.search_option).gone();
        View notBangjiaView = LayoutInflater.from(this).inflate(R.layout.load_no_power, null);
        TextView loadInfoTV = (TextView) notBangjiaView.findViewById(R.id.loadFailInfo_title);
        loadInfoTV.setText("很抱歉，您无售楼员权限");
        showError(notBangjiaView);
    }


    @Override
    public int setRootLayout() {
        // The shared refreshable list layout used as this screen's root.
        return R.layout.comm_refershlist;
    }

    public static String DateConverToString(Date date) {
        // Uses the same yyyy-MM-dd pattern as StringConverToDate, so dates round-trip through the
        // picker's extras.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static Date StringConverToDate(String strDate) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(strDate);
    }
}
