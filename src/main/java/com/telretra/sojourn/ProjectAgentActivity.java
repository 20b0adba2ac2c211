/*
 * Shows a paged, filterable list of customer records under one of up to four roles, built from
 * stored role flags; the role label held in title_tv decides which list, project and salesperson
 * endpoints are queried. Every request goes through ajax, and callbackSuccess picks its branch by
 * URL prefix. The first list response starts a chain of loads: for roles 0 and 1 it requests
 * salespeople, that response requests projects, and the project response builds the five filter
 * popups; roles 2 and 3 request projects directly. Filter picks, the search page, the calendar
 * picker and the role dropdown all write the shared query fields and reload page one, while
 * results from a detail page patch a single row in place.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretra.sojourn.adapter.BaseAdapterHelper;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.RefershListActivity;
import com.telretra.sojourn.entity.HouseEntity;
import com.telretra.sojourn.entity.OneStringEntity;
import com.telretra.sojourn.entity.ProjectSalerEntity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * 项目经纪人
 */
@RuntimePermissions
public class ProjectAgentActivity extends RefershListActivity implements AdapterView.OnItemClickListener {
    private int                         txt_normal;
    private int                         txt_active;
    /**
     * Dropdown listing the roles in roleList; its rows are bound and made clickable in
     * initListview.
     */
    private ListView                    roleListview;
    /**
     * Static handle set to the most recently started instance in onActivityStart.
     */
    public static ProjectAgentActivity instance = null;
    /**
     * Its text is the active role label, and OnFilter, ajaxReq and loadHouseData switch on that
     * exact text, so renaming a label means changing those cases as well. A label that matches no
     * case sends no request.
     */
    private TextView                    title_tv;
    private ImageButton                 search_imagebutton;
    /**
     * Query fields appended to every list request; an empty string means no filter on that field.
     * keyword, projectId, houseName, noFiling, noAllot and isMyFollow are also written by the
     * search page result (request 210).
     */
    private String keyword        = "";
    private String projectId      = "";
    private String houseName      = "";
    private String noAllot        = "";
    private String noFiling       = "";
    /**
     * Sent as isMyFollowCustomer; every reset sets it to 0, and the search page result can set it
     * to any int.
     */
    private int    isMyFollow     = 0;
    //点击进去的项目记录序号
    private int    clickPos       = 0;
    private ArrayList<View> mViewArray     = new ArrayList<View>();
    private ArrayList<View> mViewArray04   = new ArrayList<View>();
    /**
     * Option lists for the filter popups. Index 0 is always the "all" entry, and the listeners map
     * a picked label's index back to a query code, so the order here must match the switch cases
     * in initListener.
     */
    private ArrayList<String> levelFilterData   = new ArrayList<String>();
    private ArrayList<String> statusFilterData  = new ArrayList<String>();
    private ArrayList<String> timeFilterData    = new ArrayList<String>();
    /**
     * Entry i+1 of projectFilterData is houseList entry i, and entry i+1 of salerFilterData is
     * houseSalersList entry i; the listeners subtract one to step past "全部".
     */
    private ArrayList<String> projectFilterData = new ArrayList<String>();
    private ArrayList<String> salerFilterData   = new ArrayList<String>();

    /**
     * Created in initView, which runs only after the first project-list response, so they are null
     * until then; loadFilterSucceed tells callers whether they exist.
     */
    private ViewLeft projectPop;
    private ViewLeft salerPop;
    private ViewLeft levelPop;
    private ViewLeft statusPop;
    private ViewLeft timePop;
    /**
     * Tab bar hosting the filter popups; a role row click hides it for roles 2 and 3 and shows it
     * for 0 and 1.
     */
    public ExpandTabView expandTabView;

    private ViewLeft projectPop04;
    private ViewLeft levelPop04;
    private ViewLeft statusPop04;
    private ViewLeft timePop04;
    public ExpandTabView expandTabView04;

    private String noFllow    = "";
    /**
     * Holds level code a, b or c. status holds "1"–"6", days holds "3", "7" or "15", and startTime
     * and endTime hold the picker's yyyy-MM-dd strings. A preset clears the range and a picked
     * range clears days, so those paths never send both together.
     */
    private String level      = "";
    private String agentId    = "";
    private String status     = "";
    private String days       = "";
    private String startTime  = "";
    private String endTime    = "";
    /**
     * Parsed copies of the last picked range, kept only to pre-fill the calendar picker when it is
     * reopened.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Replaced wholesale by each project-list response, as houseSalersList is by each salesperson
     * response; the option lists are rebuilt from them.
     */
    private List<HouseEntity> houseList = new ArrayList<HouseEntity>();
    private List<SalesListEntity> houseSalersList = new ArrayList<SalesListEntity>();
    private boolean loadFilterSucceed = false; //筛选项控件初始化后为true
    /**
     * Index of the last preset time option (0–3), restored on the time popup when the calendar
     * picker returns 410 while no custom range is held.
     */
    private int preTimeSeleced = 0;
    /**
     * True only for a team leader without the xmzy flag; it makes loadSalesData use the leader
     * endpoint and makes onItemClick pass isLeader to the detail page.
     */
    private boolean isChange = false;
    /**
     * Read from the "teamLeader" role flag in checkRoleType.
     */
    public boolean isLeader = false;    //队长身份区分
    /**
     * Set by OnChange and by a role row click, and cleared by the project-list branch of
     * callbackSuccess once the options are rebuilt.
     */
    public boolean loadAgain = false;   //为true时重新加载项目筛选数据
    /**
     * Summary header added to the list only while the response carries a non-empty
     * customerTotalTitle; it is created once, reused, and set back to null when removed.
     */
    private View headView = null;
    private RelativeLayout changeRoleLayout;
    private ImageView upOrDown;
    /**
     * Filled once by checkRoleType; with one role or none, the dropdown toggles return early and
     * the arrow is hidden.
     */
    private List<OneStringEntity> roleList =new ArrayList<>();
    /**
     * Tapping this view always closes the role dropdown, however many roles exist.
     */
    private View clickView;
    private LinearLayout listview_layout;
    private RelativeLayout wyTiTleLayout;
    /**
     * True while the role dropdown is open; both toggles, clickView and a role row click keep it
     * in step with listview_layout's visibility.
     */
    private boolean isShow=false;
    //0置业顾问，1队长，2旅居，3海外
    int listPosition=4;
    int haveLoad=0;
    /**
     * Recomputed on each row click with the same rule as the red dot and passed to the detail
     * page.
     */
    boolean smallRedShow=false;

    /**
     * Entry point for this screen. findView must run before checkRoleType, because checkRoleType
     * writes title_tv, upOrDown and roleListview, and the first list request then switches on
     * title_tv.
     */
    @Override
    public void onActivityStart() {
        instance = this;
        findView();
        // Row taps not consumed by the item_ly listener in the row adapter reach onItemClick.
        getmListView().setOnItemClickListener(this);

        //检查未读消息
        loadUnReadMessage();

        //检查权限
        checkRoleType();

        // Text colours resolved from resources and stored on the activity.
        txt_normal = getResources().getColor(R.color.main_text_n);
        txt_active = getResources().getColor(R.color.main_text_hl);

    }
    /**
     * Rebuilt by every call to initListview, which happens after role setup and after a row click
     * closes the open dropdown.
     */
    private QuickAdapter<OneStringEntity> oneStringEntityQuickAdapter;
    private void findView() {
        // The back area is hidden and the role title bar shown, since this screen sits as a tab
        // rather than a pushed page.
        aq.id(R.id.gobackLayout).gone();
        wyTiTleLayout= (RelativeLayout) findViewById(R.id.wyTiTleLayout);
        wyTiTleLayout.setVisibility(View.VISIBLE);
        roleListview= (ListView) findViewById(R.id.roleListview);
        title_tv= (TextView) findViewById(R.id.title_tv);
        changeRoleLayout= (RelativeLayout) findViewById(R.id.changeRoleLayout);
        search_imagebutton= (ImageButton) findViewById(R.id.search_imagebutton);
        clickView=findViewById(R.id.clickView);
        upOrDown= (ImageView) findViewById(R.id.upOrDown);
        listview_layout= (LinearLayout) findViewById(R.id.listview_layout);
        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
        // Tapping the title area and tapping the arrow toggle the dropdown identically. For
        // example, with two roles and the dropdown closed, a tap opens listview_layout and shows
        // the up arrow; the next tap reverses both.
        changeRoleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //只有一个角色时不展开
                if(roleList.size()<=1){
                    return;
                }
                if( isShow==true){

                    isShow=false;
                    upOrDown.setImageDrawable(getResources().getDrawable(R.drawable.textview_down));
                    listview_layout.setVisibility(View.GONE);
                }else{
                    isShow=true;
                    upOrDown.setImageDrawable(getResources().getDrawable(R.drawable.textview_up));
                    listview_layout.setVisibility(View.VISIBLE);

                }

            }
        });
        upOrDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //只有一个角色时不展开
                if(roleList.size()<=1){
                    return;
                }
                if( isShow==true){

                    isShow=false;
                    upOrDown.setImageDrawable(getResources().getDrawable(R.drawable.textview_down));
                    listview_layout.setVisibility(View.GONE);
                }else{
                    isShow=true;
                    upOrDown.setImageDrawable(getResources().getDrawable(R.drawable.textview_up));
                    listview_layout.setVisibility(View.VISIBLE);

                }
            }
        });
        // Opens the search page; its result comes back as request 210.
        search_imagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchCutomer(v);
            }
        });
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upOrDown.setImageDrawable(getResources().getDrawable(R.drawable.textview_down));
                listview_layout.setVisibility(View.GONE);
                isShow=false;
            }
        });
    }

    /**
     * 初始化筛选控件
     */
    private void initView() {
        // Looked up again here, so initView does not depend on findView having stored the same
        // view.
        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
        expandTabView.setVisibility(View.VISIBLE);

        // The option lists are handed to the popups here, so callbackSuccess runs initVaule before
        // initView to fill them first.
        levelPop = new ViewLeft(this, levelFilterData);
        projectPop = new ViewLeft(this, projectFilterData);
        timePop = new ViewLeft(this, timeFilterData);
        statusPop = new ViewLeft(this, statusFilterData);
        salerPop = new ViewLeft(this, salerFilterData);

        // The popup order must match mTextArray below pairwise, because setValue pairs each tab
        // label with the view at the same index.
        mViewArray.add(levelPop);
        mViewArray.add(statusPop);
        mViewArray.add(projectPop);
        mViewArray.add(salerPop);
        mViewArray.add(timePop);

        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("等级");
        mTextArray.add("状态");
        mTextArray.add("项目");
        mTextArray.add("售楼员");
        mTextArray.add("时间");
        expandTabView.setValue(mTextArray, mViewArray);
        // Each popup starts with index 0 ("全部" or "所有") marked selected, matching the empty query
        // fields.
        levelPop.adapter.setSelectedPosition(0);
        salerPop.adapter.setSelectedPosition(0);
        projectPop.adapter.setSelectedPosition(0);
        timePop.adapter.setSelectedPosition(0);
        statusPop.adapter.setSelectedPosition(0);

        //筛选项控件初始化完成后,置为true
        loadFilterSucceed = true;
    }

    /**
     * Rebuilds all five option lists from scratch, so a repeated call leaves no duplicates.
     * Project and salesperson names come from the current houseList and houseSalersList, after a
     * leading "全部".
     */
    private void  initVaule(){
        levelFilterData.clear();
        levelFilterData.add("全部");
        levelFilterData.add("紧急（A）");
        levelFilterData.add("重要（B）");
        levelFilterData.add("普通（C）");
        statusFilterData.clear();
        statusFilterData.add("全部");
        statusFilterData.add("待处理（待分配、待报备）");
        statusFilterData.add("未上门");
        statusFilterData.add("已上门");
        statusFilterData.add("已签约");
        statusFilterData.add("已结佣");
        statusFilterData.add("终止");
        projectFilterData.clear();
        projectFilterData.add("全部");
        for( int i= 0;i<houseList.size();i++){
            projectFilterData.add(houseList.get(i).projectName);
        }
        salerFilterData.clear();
        salerFilterData.add("全部");
        for( int i= 0;i<houseSalersList.size();i++){
            salerFilterData.add(houseSalersList.get(i).salesName);
        }
        // Time options by index: 0 is no limit, 1–3 are the day presets, 4 opens the calendar
        // picker and 5 resets every filter. The timePop listener depends on these exact positions.
        timeFilterData.clear();
        timeFilterData.add("所有");
        timeFilterData.add("3天内");
        timeFilterData.add("7天内");
        timeFilterData.add("15天内");
        timeFilterData.add("自定义");
        timeFilterData.add("重置所有筛选条件");
    }



    /**
     * Each listener closes the open popup through onPressBack, maps the picked label to its index,
     * writes the matching query field and reloads page one through OnFilter. Must run after
     * initView, because the popups are created there.
     */
    private void initListener() {
        levelPop.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(String label) {
                expandTabView.onPressBack();

                // Index 0 clears the level and 1–3 map to a, b, c; for example "重要（B）" sits at
                // index 2 and sets level to "b".
                switch (getPosition(levelFilterData, label)) {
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
            public void getValue(String label) {
                expandTabView.onPressBack();

                // The list index is offset by the leading "全部": a label at index 3 takes
                // houseList.get(2).projectId.
                int position = getPosition(projectFilterData, label);
                if(position==0){
                    projectId = "";
                }else{
                    projectId = houseList.get(position - 1).projectId;

                }
                // The salesperson options are reloaded for the chosen project (an empty id means
                // all projects) before the list itself reloads.
                loadSalesData();
                OnFilter();

            }
        });

        salerPop.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(String label) {
                expandTabView.onPressBack();
                int position = getPosition(salerFilterData, label);
                if(position==0){
                    agentId = "";
                }else{
                    // The same one-step offset past "全部" picks the salesId from houseSalersList.
                    agentId = houseSalersList.get(position - 1).salesId;
                }
                OnFilter();
            }
        });

        statusPop.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(String label) {
                expandTabView.onPressBack();

                // Index i becomes the status code "i"; for example "已上门" at index 3 sends
                // status=3, and index 0 clears it.
                switch (getPosition(statusFilterData, label)) {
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
            public void getValue(String label) {
                expandTabView.onPressBack();
                int position = getPosition(timeFilterData, label);
                // Index 4 opens the calendar picker instead of filtering, and the list reloads
                // only after a range comes back.
                if (getPosition(timeFilterData, label)==4) {
                    //用于预选最后一次选择的时间
                    Intent in = new Intent(ProjectAgentActivity.this, CalanderPickerActivity.class);
                    // The picker is pre-filled only when an earlier range was picked and is still
                    // held.
                    if (startDate != null && endDate != null && !startTime.equals("") && !startTime.equals("")) {
                        in.putExtra("startDate", DateConverToString(startDate));
                        in.putExtra("endDate", DateConverToString(endDate));
                    }
                    in.putExtra("type", false);
                    // The picker answers with result 310 for a picked range or 410, both handled
                    // in onActivityResult under request 310.
                    startActivityForResult(in, 310);

                }else if(position==5){
                    // The reset choice clears every query field and popup selection, then reloads.
                    resetAllFilterData();
                    OnFilter();
                }else {
                    // Remembered so that cancelling a later custom pick can restore this preset's
                    // selection.
                    preTimeSeleced = position;
                    startTime = "";
                    endTime = "";
                    switch (position) {
                        case 0:
                            days = "";
                            break;
                        case 1:
                            days = "3";
                            break;
                        case 2:
                            days = "7";
                            break;
                        case 3:
                            days = "15";
                            break;
                    }
                    // A picked range renames option 4 to the range text, so choosing a preset puts
                    // the "自定义" label back.
                    timePop.adapter.setDataChanged(4, "自定义");
                    OnFilter();
                }
            }
        });
    }

    /**
     * Looks up the label with indexOf, which returns the first equal entry or -1. Two projects
     * with the same name therefore both resolve to the first one's position.
     */
    private int getPosition(ArrayList<String> options, String label) {
        return options.indexOf(label);
    }


    /***
     * 重置筛选条件并刷新
     */
    public void OnChange(){
        // Public reset-and-reload that clears the query fields and refreshes with loadAgain set,
        // so the responses rebuild the filter options instead of creating them. Before the filters
        // exist it only closes the open popup.
        if (expandTabView != null) {
            expandTabView.onPressBack();
        }
        if(loadFilterSucceed){
            loadAgain=true;
            clearAllData();
            onRefresh();
        }

    }

    /**
     * Clears the query fields only. Unlike resetAllFilterData, it leaves noFiling, noAllot and the
     * popup selections untouched.
     */
    private void clearAllData() {
        keyword = "";
        projectId = "";
        houseName = "";
        preTimeSeleced = 0;
        status = "";
        level = "";
        agentId = "";
        days = "";
        startTime = "";
        endTime = "";
        isMyFollow = 0;
    }

    /**
     * Clears every query field, including noFiling and noAllot. If the popups exist, it also puts
     * every selection back to index 0, restores the custom-time label and, for roles 0 and 1,
     * reloads salesperson options for all projects.
     */
    public void  resetAllFilterData(){
        preTimeSeleced = 0;
        projectId = "";
        status = "";
        level = "";
        agentId = "";
        days = "";
        startTime = "";
        endTime = "";
        keyword="";
        houseName = "";
        noFiling = "";
        noAllot = "";
        isMyFollow=0;
        if (!loadFilterSucceed) {
            return;
        }
        projectPop.adapter.setSelectedPosition(0);
        statusPop.adapter.setSelectedPosition(0);
        levelPop.adapter.setSelectedPosition(0);
        salerPop.adapter.setSelectedPosition(0);
        timePop.adapter.setSelectedPosition(0);
        timePop.adapter.setDataChanged(4,"自定义");
        // Roles 2 and 3 have no salesperson filter, so nothing is reloaded for them.
        if(listPosition==2||listPosition==3){
        }else{
            loadSalesData();

        }

    }


    /**
     * Starts a fresh first-page load for the active role: page goes to 1 and loadType to 0, so the
     * response replaces the list instead of appending. Only keyword passes through URLEncoder; the
     * other values are appended as held. Java always supports the "utf-8" charset, so the catch is
     * not reached for that name.
     */
    private void OnFilter() {
        try {
            page=1;
            switch (title_tv.getText().toString()){
                case "队长":{
                    String params = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed=" + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8") +"&noFiling=" + noFiling + "&noAllot=" + noAllot + "&status=" + status + "&days=" +  days + "&level=" + level +"&projectId=" + projectId + "&agentId=" + agentId + "&startTime=" + startTime + "&endTime=" + endTime + "&isMyFollowCustomer=" + isMyFollow;
                    showLoading();
                    loadType = 0;
                    ajax(Define.URL_LEADER_PROJECT_CUSTOMER_LIST_v2 + params, null, false);

                }break;
                case "渠道经理":{
                    String params = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed=" + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8") +"&noFiling=" + noFiling + "&noAllot=" + noAllot + "&status=" + status + "&days=" +  days + "&level=" + level +"&projectId=" + projectId + "&agentId=" + agentId + "&startTime=" + startTime + "&endTime=" + endTime + "&isMyFollowCustomer=" + isMyFollow;
                    showLoading();
                    loadType = 0;
                    ajax(Define.URL_PROJECT_CUSTOMER_LIST_v2 + params, null, false);
                }break;
                case "旅居专员":{

                    // Living and overseas queries omit noFiling and noAllot and send agentId with
                    // an empty value.
                    String params = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed=" + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")  +  "&status=" + status + "&days=" +  days + "&level=" + level +"&projectId=" + projectId + "&agentId=" + "&startTime=" + startTime + "&endTime=" + endTime + "&isMyFollowCustomer=" + isMyFollow;

                    showLoading();
                    loadType = 0;
                    ajax(Define.URL_PROJECT_Living + params, null, false);
                }break;

                case "海外专员":{

                    String params = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed=" + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")  +  "&status=" + status + "&days=" +  days + "&level=" + level +"&projectId=" + projectId + "&agentId=" + "&startTime=" + startTime + "&endTime=" + endTime + "&isMyFollowCustomer=" + isMyFollow;

                    showLoading();
                    loadType = 0;
                    ajax(Define.URL_PROJECT_Over_Sea + params, null, false);
                }break;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    private void onRefresh(View view, String result) {
        expandTabView.onPressBack();
    }

    /**
     * Builds roleList and picks the starting role from four stored flags: teamLeader, xmzy, ljzy
     * and hwzy. A leader without xmzy starts as leader (listPosition 1, isChange true); anyone
     * else starts on the R.string.main_navigation_1 role with listPosition 0. ljzy and hwzy each
     * append one more role. It then either shows a no-permission view or starts the first load,
     * and finally binds the dropdown.
     */
    @Override
    public void checkRoleType() {
        OneStringEntity channelManagerRole = new OneStringEntity();
        channelManagerRole.setRoleString(getString(R.string.main_navigation_1));
        OneStringEntity leaderRole = new OneStringEntity();
        leaderRole.setRoleString("队长");

        OneStringEntity livingRole = new OneStringEntity();
        livingRole.setRoleString("旅居专员");
        OneStringEntity overseasRole = new OneStringEntity();
        overseasRole.setRoleString("海外专员");


        //是否为队长 和 是否显示队长
         isLeader = GlobalApplication.sharePreferenceUtil.getAgentRoles("teamLeader");
        // Each flag is read from stored preferences under its key.
        boolean xmzy=  GlobalApplication.sharePreferenceUtil.getAgentRoles("xmzy");
        boolean ljzy=  GlobalApplication.sharePreferenceUtil.getAgentRoles("ljzy");
        boolean hwzy=  GlobalApplication.sharePreferenceUtil.getAgentRoles("hwzy");

        // Leader only: the leader role comes first, and MainActivity's tab text follows when that
        // activity exists.
        if (isLeader && !xmzy) {
            isChange = true;
            listPosition=1;
            (aq.id(R.id.change)).gone();
            title_tv.setText("队长");
            if (MainActivity.instance != null) {
                MainActivity.instance.ChangeTab1Text("队长");

            }
            roleList.add(leaderRole);
            if(ljzy) {
                roleList.add(livingRole);

            }

            if(hwzy){
                roleList.add(overseasRole);

            }
        } else if(isLeader &&xmzy){
            // Leader who also has xmzy: starts on the main_navigation_1 role, with leader offered
            // as the second entry.
            title_tv.setText(getString(R.string.main_navigation_1));
            listPosition=0;
            (aq.id(R.id.change)).gone();
            roleList.add(channelManagerRole);
            roleList.add(leaderRole);
            if(ljzy) {
                roleList.add(livingRole);

            }
            if(hwzy){
                roleList.add(overseasRole);

            }
        }else{
            // Not a leader: only the main_navigation_1 role plus any living or overseas roles are
            // offered.
            listPosition=0;
            title_tv.setText(getString(R.string.main_navigation_1));
            (aq.id(R.id.change)).gone();
            roleList.add(channelManagerRole);
            if(ljzy) {
                roleList.add(livingRole);

            }
            if(hwzy){
                roleList.add(overseasRole);

            }
        }
            // With neither the leader nor the xmzy flag, the list is replaced by a no-permission
            // view and no request is made, even when ljzy or hwzy added roles. Otherwise the first
            // page is loaded.
            if(!isLeader&&!xmzy){
                (aq.id(R.id.change)).gone();
                View view= LayoutInflater.from(this).inflate(R.layout.load_no_power,null);
                TextView loadFailInfo_title=(TextView)view.findViewById(R.id.loadFailInfo_title);
                loadFailInfo_title.setText("很抱歉，您无"+getString(R.string.main_navigation_1)+"权限");
                showError(view);
            }else{
                showLoading();
                onRefresh();

            }
        // With one role or none, the arrow is hidden; the toggle handlers also return early in
        // that case.
        if(roleList.size()<=1){
            upOrDown.setVisibility(View.GONE);
        }else{
            upOrDown.setVisibility(View.VISIBLE);
        }
        initListview();
    }

    /**
     * Binds each role to a dropdown row, drawing the active role (the one equal to title_tv's
     * text) in orange and the others in grey. Tapping a row switches role and reloads with cleared
     * filters.
     */
    private void initListview() {
        oneStringEntityQuickAdapter=new QuickAdapter<OneStringEntity>(this,R.layout.role_layout,roleList) {
            @Override
            protected void convert(BaseAdapterHelper helper, OneStringEntity item) {
                TextView tv=  (TextView)helper.getView(R.id.tv);
                tv.setText(item.getRoleString());
                if(title_tv.getText().toString().equals(item.getRoleString())){
                    tv.setTextColor(Color.parseColor("#FF6D00"));
                }else{
                    tv.setTextColor(Color.parseColor("#8A000000"));
                }
                helper.getView(R.id.tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title changes first because OnFilter picks its endpoint by
                        // title_tv's text.
                        title_tv.setText(item.getRoleString());
                        switch (item.getRoleString()){
                            case "渠道经理":{
                                // Each role sets listPosition, shows or hides the filter bar, and
                                // renames MainActivity's tab.
                                listPosition = 0;
                                expandTabView.setVisibility(View.VISIBLE);
                                MainActivity.instance.ChangeTab1Text(getString(R.string.main_navigation_1));
                            }break;
                            case "队长":{
                                listPosition = 1;
                                expandTabView.setVisibility(View.VISIBLE);
                                MainActivity.instance.ChangeTab1Text("队长");

                            }break;
                            case "旅居专员":{
                                listPosition = 2;
                                expandTabView.setVisibility(View.GONE);
                                MainActivity.instance.ChangeTab1Text("旅居");

                            }break;
                            case "海外专员":{
                                listPosition = 3;

                                expandTabView.setVisibility(View.GONE);
                                MainActivity.instance.ChangeTab1Text("海外");


                            }break;

                        }
                        //收起或展开角色列表
                        if( isShow==true){
                            // Closing the dropdown also rebuilds the adapter, so the orange
                            // highlight moves to the newly chosen role.
                            listview_layout.setVisibility(View.GONE);
                            upOrDown.setImageDrawable(getResources().getDrawable(R.drawable.textview_down));
                            initListview();
                            isShow=false;
                        }else{
                            listview_layout.setVisibility(View.VISIBLE);
                            upOrDown.setImageDrawable(getResources().getDrawable(R.drawable.textview_up));
                            isShow=true;
                        }
                        //筛选条件初始化
                        if (expandTabView != null) {
                            expandTabView.onPressBack();
                        }
                        // loadAgain makes the coming responses rebuild the project and salesperson
                        // options for the new role instead of creating the popups again.
                        loadAgain = true;
                        clearAllData();
                        OnFilter();

                    }
                });
            }
        };
        roleListview.setAdapter(oneStringEntityQuickAdapter);
    }

    /**
     * Ignores the adapter passed in and returns a new row adapter for ProjectSalerEntity items,
     * using the item_saler_timeout layout.
     */
    @Override
    public QuickAdapter setAdapter(QuickAdapter adapter) {
        return new QuickAdapter<ProjectSalerEntity>(aty, R.layout.item_saler_timeout) {
            @Override
            protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
                BaseAdapterHelper tHelper = super.getAdapterHelper(position, convertView, parent);
                // The row position is stored as a string tag on the phone button, and
                // createPopWindow reads it back to find the item.
                tHelper.setTag(R.id.phone_imgbtn, position + "");
                return tHelper;
            }

            // Rows are bound by the three-argument overload below, which also receives the
            // position used by the click handler.
            @Override
            protected void convert(BaseAdapterHelper helper, ProjectSalerEntity item) {

            }


            @Override
            protected void convert(final BaseAdapterHelper helper, final ProjectSalerEntity item, final int position) {
                helper.setText(R.id.saler_name_tv, item.customerName);

                helper.setText(R.id.saler_phone_tv, item.customerSecurityTel);
                // When no salesperson is assigned, only the label prefix is shown.
                if (StringUtil.empty(item.salesName)) {
                    helper.setText(R.id.saler_man_tv_title, "售楼员：");
                } else {
                    helper.setText(R.id.saler_man_tv_title, "售楼员：" + item.salesName);

                }

                TextView tv = helper.getView(R.id.saler_status_tv);
                // A terminated record shows a clear icon with the word 终止; any other record shows
                // its developer-record status with no icon.
                if ("终止".equals(item.customerPrjStatusName)) {
                    Drawable drawable = getResources().getDrawable(R.drawable.mine_clear);
                    tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    helper.setText(R.id.saler_status_tv, "终止");
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    helper.setText(R.id.saler_status_tv, item.propertyDeveloperRecordStatusName);
                }
                helper.setText(R.id.saler_date_tv, item.createTimeStr);
                helper.setText(R.id.saler_area_tv, item.projectName);
                helper.setText(R.id.saler_status_over_tv, item.customerPrjStatusName);

                // Level codes a, b and c map to the letters A, B and C on red, yellow and green
                // backgrounds.
                if (item.level.equals("a")) {
                    helper.setText(R.id.level_tv, "A");
                    helper.setBackgroundColor(R.id.level_tv,getResources().getColor(R.color.red));
                } else if (item.level.equals("b")) {
                    helper.setText(R.id.level_tv, "B");
                    helper.setBackgroundColor(R.id.level_tv,getResources().getColor(R.color.text_yellow));

                } else if (item.level.equals("c")) {
                    helper.setText(R.id.level_tv, "C");
                    helper.setBackgroundColor(R.id.level_tv,getResources().getColor(R.color.green));

                }

                helper.setVisible(R.id.outtime_tv, false);

                //已终止不显示小红点

                if(     "终止".equals(item.customerPrjStatusName)){
                    // Red-dot rule: hidden for a terminated record; shown when no salesperson is
                    // set or the record status is "未报备"; hidden otherwise. For example, an empty
                    // salesName with status 已上门 shows the dot.
                    helper.setInVisible(R.id.customer_status, false);
                }else if(StringUtil.empty(item.salesName)||"未报备".equals(item.propertyDeveloperRecordStatusName)){
                    helper.setInVisible(R.id.customer_status, true);
                }else{
                    helper.setInVisible(R.id.customer_status, false);

                }
                // Roles 2 and 3 hide the salesperson and status views, prefix the project with its
                // city in brackets, reuse the title view for the record status and show the plain
                // customerTel instead of customerSecurityTel.
                if(listPosition==2||listPosition==3) {
                    helper.setVisible(R.id.saler_status_tv, false);
                    helper.setVisible(R.id.saler_man_tv, false);
                    helper.setVisible(R.id.outtime_tv, false);
                        helper.setText(R.id.saler_area_tv, "[" + item.projectCityName + "]" + item.projectName);
                    helper.setText(R.id.saler_man_tv_title,item.propertyDeveloperRecordStatusName );

                    helper.setText(R.id.saler_phone_tv,item.customerTel);
                }else{
                    helper.setVisible(R.id.saler_status_tv, true);
                    helper.setVisible(R.id.saler_man_tv, true);

                }
                    //点击进入新页面，去联系客户
                helper.getView(R.id.item_ly).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is kept so that result 101 can patch this same row. This
                        // handler receives the adapter position directly, with none of the header
                        // offset used in onItemClick.
                        clickPos=position;
                        Intent in=null;
                        // Roles 2 and 3 open the living/overseas detail page; other roles open the
                        // follow page with a red-dot flag computed by the same rule as the row.
                        if(listPosition==2||listPosition==3){

                                 in = new Intent(ProjectAgentActivity.this, HouseCustomer_Liv_OverSeaActivity.class);
                            in.putExtra("customerId",listPosition);
                        }else{

                            in = new Intent(ProjectAgentActivity.this, HouseCustomerFollowActivity.class);
                            if(     "终止".equals(item.customerPrjStatusName)){
                                smallRedShow=false;
                            }else if(StringUtil.empty(item.salesName)||"未报备".equals(item.propertyDeveloperRecordStatusName)){
                                smallRedShow=true;
                            }else{
                                smallRedShow=false;
                            }
                            in.putExtra("smallRedShow", smallRedShow);
                        }
                        in.putExtra("houseId", item.applyId);
                        in.putExtra("roletype", "ProjectSale");

                        // Only listPosition 1 (leader) tells the detail page it is in leader mode.
                        if (listPosition==1) {
                            in.putExtra("isLeader", true);
                        }
                        startActivityForResult(in, 101);
                    }
                });
                // Roles 2 and 3 never show the red dot, whatever the rule above decided.
                if(listPosition==2||listPosition==3){
                    helper.setInVisible(R.id.customer_status, false);

                }
            }
        };
    }

    /**
     * Builds the same role-dependent query as OnFilter but keeps the current page and leaves
     * loadType and the loading view alone, so the same method serves both a refresh and a
     * next-page request.
     */
    @Override
    public void ajaxReq() {
        try {
            switch (title_tv.getText().toString()){
                case "队长":{
                    String params = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed=" + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8") +"&noFiling=" + noFiling + "&noAllot=" + noAllot + "&status=" + status + "&days=" +  days + "&level=" + level +"&projectId=" + projectId + "&agentId=" + agentId + "&startTime=" + startTime + "&endTime=" + endTime + "&isMyFollowCustomer=" + isMyFollow;
                    ajax(Define.URL_LEADER_PROJECT_CUSTOMER_LIST_v2 + params, null, false);
                }break;
                case "渠道经理":{
                    String params = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed=" + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8") +"&noFiling=" + noFiling + "&noAllot=" + noAllot + "&status=" + status + "&days=" +  days + "&level=" + level +"&projectId=" + projectId + "&agentId=" + agentId + "&startTime=" + startTime + "&endTime=" + endTime + "&isMyFollowCustomer=" + isMyFollow;
                    ajax(Define.URL_PROJECT_CUSTOMER_LIST_v2 + params, null, false);
                }break;
                case "旅居专员":{
                    String params = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed=" + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")  +  "&status=" + status + "&days=" +  days + "&level=" + level +"&projectId=" + projectId + "&agentId=" + "&startTime=" + startTime + "&endTime=" + endTime + "&isMyFollowCustomer=" + isMyFollow;
                    ajax(Define.URL_PROJECT_Living + params, null, false);
                }break;
                case "海外专员":{
                    String params = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed=" + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")  +  "&status=" + status + "&days=" +  days + "&level=" + level +"&projectId=" + projectId + "&agentId=" + "&startTime=" + startTime + "&endTime=" + endTime + "&isMyFollowCustomer=" + isMyFollow;
                    ajax(Define.URL_PROJECT_Over_Sea + params, null, false);
                }break;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every response by URL prefix: unread count, the three role lists, the leader list,
     * project lists and salesperson lists. Any parse or cast failure lands in the final catch and
     * only prints the stack trace, leaving the screen as it was.
     */
    @Override
    protected void callbackSuccess(String url, String result) {
        super.callbackSuccess(url, result);

        try {
            if (url.startsWith(Define.URL_GET_UN_READ_MESSAGE)) {//未读消息数
                // A count above zero shows the badge with that number; zero or less shows "0" and
                // hides it while keeping its space.
                if (Integer.parseInt(result) > 0) {
                    MainActivity.instance.messageBtn.setText(result);
                    MainActivity.instance.messageBtn.setVisibility(View.VISIBLE);

                } else {
                    MainActivity.instance.messageBtn.setText("0");
                    MainActivity.instance.messageBtn.setVisibility(View.INVISIBLE);
                }
            }
            else if (url.startsWith(Define.URL_PROJECT_CUSTOMER_LIST_v2)||url.startsWith(Define.URL_PROJECT_Over_Sea)||url.startsWith(Define.URL_PROJECT_Living)) {
                // Shared handling for the channel, living and overseas lists. total is updated
                // only when the response carries it.
                JSONObject jObject = new JSONObject(result);
                if (jObject.has("total")) {
                    total = Integer.parseInt(jObject.get("total").toString());
                }

                List<ProjectSalerEntity> tmpDatas = JSONHelper.parseCollection(jObject.getString("list"), ArrayList.class, ProjectSalerEntity.class);
                // loadType 0 means a fresh first page, which replaces the list; any other value
                // appends a further page.
                if (loadType == 0) {
                    getmListView().stopRefresh();
                    if (tmpDatas.size() == 0) {
                        View tView = LayoutInflater.from(this).inflate(R.layout.load_data_empty, null);
                        TextView eTextView = (TextView) tView.findViewById(R.id.empty_tv);
                        // An empty result is told apart as "no data" when every filter field is
                        // empty and "no match" otherwise. keyword is not among the fields checked.
                        if (status.equals("") && level.equals("")  && agentId.equals("") && projectId.equals("") && days.equals("") && startTime.equals("") && endTime.equals("")) {
                            eTextView.setText(getString(R.string.load_list_empty_text));
                        } else {
                            eTextView.setText(getString(R.string.filter_empty_text));
                        }
                        showError(tView);
                    } else {
                        getmAdapter().addAllBeforeClean(tmpDatas);
                        if (switcher.getChildAt(1).getVisibility() != View.VISIBLE) {
                            showContent();
                        }
                        getmListView().setSelection(0);
                    }

                    //加载项目数据,注意listview先加载过项目数据后,则只更新项目数据
                    if (!loadFilterSucceed || loadAgain) {
                        if(listPosition==2||listPosition==3){
                            loadHouseData();
                        }else{
                            loadSalesData();
                        }
                    }
                    //列表头部统计标题
                    if (jObject.has("customerTotalTitle")) {
                        String customerTotalTitle = jObject.getString("customerTotalTitle");
                        if (StringUtil.notEmpty(customerTotalTitle)) {
                            // The header is inflated and added only once, then just re-labelled on
                            // later loads.
                            if (headView == null) {
                                headView = LayoutInflater.from(this).inflate(R.layout.customer_list_head_view, null);
                                getmListView().addHeaderView(headView);
                            }
                            TextView head_view_tv = (TextView) headView.findViewById(R.id.head_view_tv);

                            head_view_tv.setText(customerTotalTitle);

                        } else {
                            // An empty or missing title removes the header, so a later non-empty
                            // title adds it again.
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
                    getmAdapter().addAll(tmpDatas);
                    getmListView().stopLoadMore();
                }
                getmListView().setRefreshTime("刚刚");
                // Footer logic by example: if rows is 20 and total is 45, the first page leaves
                // 25, so it reads "还有25条数据"; after 45 items it reads "没有数据了". A total below rows
                // disables pull-to-load.
                if (total < rows) {
                    getmListView().setFooterText("");
                    getmListView().setPullLoadEnable(false);
                } else {
                    getmListView().setPullLoadEnable(true);
                    if (total - getmAdapter().getCount() > 0) {
                        getmListView().setFooterText("还有" + (total - getmAdapter().getCount()) + "条数据");
                    } else {
                        getmListView().setFooterText("共" + total + "条数据");
                        getmListView().setFooterText("没有数据了");
                    }
                }
            } else if (url.startsWith(Define.URL_LEADER_PROJECT_CUSTOMER_LIST_v2)) {
                // Leader list: here total must be present, the list is cast straight to JSONArray,
                // and the data is replaced before the empty check. On a first load or after a
                // reset it always continues with the salesperson list.
                JSONObject jObject = new JSONObject(result);
                total = Integer.parseInt(jObject.get("total").toString());

                List<ProjectSalerEntity> tmpDatas = JSONHelper.parseCollection(((JSONArray) jObject.get("list")).toString(), ArrayList.class, ProjectSalerEntity.class);
                if (loadType == 0) {
                    getmAdapter().addAllBeforeClean(tmpDatas);
                    if (switcher.getChildAt(1).getVisibility() != View.VISIBLE) {
                        showContent();
                    }
                    getmListView().stopRefresh();
                    if (tmpDatas.size() == 0) {
                        View tView = LayoutInflater.from(this).inflate(R.layout.load_data_empty, null);
                        TextView eTextView = (TextView) tView.findViewById(R.id.empty_tv);
                        if (level.equals("") && projectId.equals("") && agentId.equals("") && status.equals("") && days.equals("") && startTime.equals("") && endTime.equals("")) {
                            eTextView.setText(getString(R.string.load_list_empty_text));
                        } else {
                            eTextView.setText(getString(R.string.filter_empty_text));
                        }
                        showError(tView);
                    } else {
                        getmListView().setSelection(0);
                    }

                    if (!loadFilterSucceed || loadAgain) {
                        loadSalesData();
                    }
                } else {
                    getmAdapter().addAll(tmpDatas);
                    getmListView().stopLoadMore();
                }
                getmListView().setRefreshTime("刚刚");
                if (total < rows) {
                    getmListView().setFooterText("");
                    getmListView().setPullLoadEnable(false);
                } else {
                    getmListView().setPullLoadEnable(true);
                    if (total - getmAdapter().getCount() > 0) {
                        getmListView().setFooterText("还有" + (total - getmAdapter().getCount()) + "条数据");
                    } else {
                        getmListView().setFooterText("共" + total + "条数据");
                        getmListView().setFooterText("没有数据了");
                    }
                }
            } else if (url.startsWith(Define.URL_HOUSE_LIST)||url.startsWith(Define.URL_LEADER_OVERSEA_HOUSE_LIST)||url.startsWith(Define.URL_LEADER_LIVING_HOUSE_LIST)) {
                // Project list for the channel, overseas or living role. The first response
                // creates the filter popups; with loadAgain set, the existing popups are refilled
                // and every selection goes back to index 0.
                houseList.clear();
                houseList = JSONHelper.parseCollection(result, ArrayList.class, HouseEntity.class);

                if (loadAgain) {
                    projectFilterData.clear();
                    projectFilterData.add("全部");
                    for (int i = 0; i < houseList.size(); i++) {
                        projectFilterData.add(houseList.get(i).projectName);
                    }
                    // Salesperson options are rebuilt here too, from the houseSalersList left by
                    // the preceding salesperson response.
                    projectPop.adapter.setAllDataChanged(projectFilterData);
                    salerFilterData.clear();
                    salerFilterData.add("全部");
                    for( int i= 0;i<houseSalersList.size();i++){
                        salerFilterData.add(houseSalersList.get(i).salesName);
                    }
                    salerPop.adapter.setAllDataChanged(salerFilterData);
                    levelPop.adapter.setSelectedPosition(0);
                    salerPop.adapter.setSelectedPosition(0);
                    projectPop.adapter.setSelectedPosition(0);
                    timePop.adapter.setSelectedPosition(0);
                    statusPop.adapter.setSelectedPosition(0);
                    loadAgain = false;
                } else {
                    // This order is required: the option lists are filled before the popups that
                    // take them, and the popups exist before the listeners are attached to them.
                    initVaule();
                    initView();
                    initListener();
                }
            } else if (url.startsWith(Define.URL_SALES_LIST)) {
                // Salesperson list: once the popups exist and no reset is pending, only the
                // salesperson options are refreshed, as after a project pick. Otherwise the chain
                // continues with the project list.
                houseSalersList.clear();
                houseSalersList = JSONHelper.parseCollection(result, ArrayList.class, SalesListEntity.class);
                if (loadFilterSucceed && !loadAgain) {
                    salerFilterData.clear();
                    salerFilterData.add("全部");
                    for( int i= 0;i<houseSalersList.size();i++){
                        salerFilterData.add(houseSalersList.get(i).salesName);
                    }
                    salerPop.adapter.setAllDataChanged(salerFilterData);
                } else {
                    loadHouseData();
                }
            }
            else if (url.startsWith(Define.URL_LEADER_SALES_LIST)) {
                // Same as the general salesperson branch, for the leader endpoint picked when
                // isChange is true.
                houseSalersList.clear();
                houseSalersList = JSONHelper.parseCollection(result, ArrayList.class, SalesListEntity.class);
                //更新数据
                if (loadFilterSucceed&& !loadAgain) {
                    salerFilterData.clear();
                    salerFilterData.add("全部");
                    for( int i= 0;i<houseSalersList.size();i++){
                        salerFilterData.add(houseSalersList.get(i).salesName);
                    }
                    salerPop.adapter.setAllDataChanged(salerFilterData);
                } else {
                    loadHouseData();
                }
            }

            else if (url.startsWith(Define.URL_LEADER_HOUSE_LIST)) {
                // Leader project list, handled the same way as the general project-list branch
                // above.
                houseList.clear();
                houseList = JSONHelper.parseCollection(result, ArrayList.class, HouseEntity.class);

                if (loadAgain) {
                    projectFilterData.clear();
                    projectFilterData.add("全部");
                    for (int i = 0; i < houseList.size(); i++) {
                        projectFilterData.add(houseList.get(i).projectName);
                    }
                    projectPop.adapter.setAllDataChanged(projectFilterData);
                    salerFilterData.clear();
                    salerFilterData.add("全部");
                    for( int i= 0;i<houseSalersList.size();i++){
                        salerFilterData.add(houseSalersList.get(i).salesName);
                    }
                    salerPop.adapter.setAllDataChanged(salerFilterData);
                    levelPop.adapter.setSelectedPosition(0);
                    salerPop.adapter.setSelectedPosition(0);
                    projectPop.adapter.setSelectedPosition(0);
                    timePop.adapter.setSelectedPosition(0);
                    statusPop.adapter.setSelectedPosition(0);
                    loadAgain = false;
                } else {
                    initVaule();
                    initView();
                    initListener();
                }
            }
            else if (url.startsWith(Define.URL_LEADER_OVERSEA_HOUSE_LIST)||url.startsWith(Define.URL_LEADER_LIVING_HOUSE_LIST)) {
                houseList.clear();
                houseList = JSONHelper.parseCollection(result, ArrayList.class, HouseEntity.class);

                if (loadAgain) {
                    projectFilterData.clear();
                    projectFilterData.add("全部");
                    for (int i = 0; i < houseList.size(); i++) {
                        projectFilterData.add(houseList.get(i).projectName);
                    }
                    projectPop04.adapter.setAllDataChanged(projectFilterData);
                    levelPop.adapter.setSelectedPosition(0);
                    projectPop.adapter.setSelectedPosition(0);
                    timePop.adapter.setSelectedPosition(0);
                    statusPop.adapter.setSelectedPosition(0);
                    loadAgain = false;
                } else {
                    initVaule();
                    initView();
                    initListener();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSearchOpt() {
        if (StringUtil.notEmpty(keyword) || StringUtil.notEmpty(houseName)) {
            String opt = keyword + "  " + houseName;
            if (StringUtil.notEmpty(noFiling)) {
                opt += "  未报备";
                noFiling = "1";
            }
            if (StringUtil.notEmpty(noAllot)) {
                opt = keyword + "  " + houseName + " 未分配";
                noAllot = "1";
            }
            (aq.id(R.id.search_option)).visible();
            (aq.id(R.id.search_total)).text("共" + total + "批");
            (aq.id(R.id.search_keyword)).text(opt.trim());
        } else {
            (aq.id(R.id.search_option)).gone();
        }
    }

    /**
     * Shows the call popup for the row whose position is stored in the tapped view's tag. It
     * stores that row in entity first, because callPhone reads entity after permission is granted.
     * An empty tag returns early, and a missing tag throws inside the try and is only printed.
     */
    public void createPopWindow(View v) {
        try {
            if(StringUtil.empty(v.getTag().toString())){
                return;
            }
            int position = Integer.parseInt(v.getTag().toString());
            entity = (ProjectSalerEntity) getmAdapter().getItem(position);
            PhoneCallPopwidow popwidow = new PhoneCallPopwidow(this, new PhoneCallPopwidow.PhoneCallBack() {
                @Override
                public void call() {
                    // The PermissionsDispatcher helper asks for the call permissions when needed
                    // and invokes callPhone once they are granted.
                    ProjectAgentActivityPermissionsDispatcher.callPhoneWithPermissionCheck(ProjectAgentActivity.this);
                }
            });
            popwidow.setUserName("联系客户：", entity.customerName);
            popwidow.setUserphone(entity.customerTel);
            popwidow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers are forwarded to the dispatcher, which then runs or skips callPhone.
        ProjectAgentActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }
    /**
     * 权限判断后
     * 拨打电话
     */
    @SuppressLint("MissingPermission")
    @NeedsPermission({Manifest.permission.CALL_PHONE,Manifest.permission.PROCESS_OUTGOING_CALLS})
    public void callPhone() {
        try {
            // ACTION_CALL places the call directly to the number of the entity chosen in
            // createPopWindow, instead of opening the dialler.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + entity.customerTel));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Row last chosen for a call; it starts as an empty entity, so callPhone has a non-null object
     * before any row is picked.
     */
    private ProjectSalerEntity entity = new ProjectSalerEntity();
    /**
     * Opens the follow page for a tapped row. The list position is reduced by one to skip the
     * list's leading header row, and the result is stored in clickPos so result 101 patches the
     * right row. Unlike the row handler, leader mode here depends on isChange and not on
     * listPosition.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            position = position - 1;
            clickPos=position;
            ProjectSalerEntity item = (ProjectSalerEntity) getmAdapter().getItem(position);
            Intent in = new Intent(this, HouseCustomerFollowActivity.class);
            in.putExtra("houseId", item.applyId);
            in.putExtra("roletype", "ProjectSale");
            if (isChange) {
                in.putExtra("isLeader", true);
            }
            startActivityForResult(in, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the project list that matches the active role label; the response builds or
     * refreshes the project options in callbackSuccess.
     */
    private void loadHouseData() {
        switch (title_tv.getText().toString()){
            case "渠道经理":{

                ajax(Define.URL_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, false);

            }break;
            case "队长":{
                ajax(Define.URL_LEADER_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, false);

            }break;
            case "旅居专员":{
                ajax(Define.URL_LEADER_LIVING_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, false);

            }break;
            case "海外专员":{
                ajax(Define.URL_LEADER_OVERSEA_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, false);

            }break;
        }
    }

    /**
     * 加载项目售楼数据
     */
    private void loadSalesData() {
        // Requests salespeople for projectId (empty means all projects), using the leader endpoint
        // when isChange is true.
        if (isChange) {
            ajax(Define.URL_LEADER_SALES_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&projectId=" + projectId, null, false);
        } else {
            ajax(Define.URL_SALES_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&projectId=" + projectId, null, false);
        }
    }

    /**
     * Opens the project search page with the current project, keyword and follow flag so it can
     * pre-fill them; the result comes back as request 210.
     */
    public void onSearchCutomer(View view) {
        //选择项目页
        Intent intent = new Intent(this, ChooseHouseActivity.class);
        intent.putExtra("userType", "projectSaleser");
        intent.putExtra("selectedId", projectId);
        intent.putExtra("keyword", keyword);
        intent.putExtra("isMyfollow", isMyFollow);
        //区分 0置业顾问，1队长，2旅居，3海外
        if(listPosition==2||listPosition==3){
            // Only roles 2 and 3 pass listPosition; the page is told about the leader role through
            // isLeader below.
            intent.putExtra("listPosition", listPosition);
        }

        if("队长".equals( title_tv.getText().toString())){
            intent.putExtra("isLeader", true);
        }

        startActivityForResult(intent, 210);
    }

    /**
     * Handles three requests: 101 patches the row that was opened, 210 applies a search and
     * reloads, and 310 applies or abandons a custom date range.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 counts only when the detail page also returns result 101; the patched row is
        // clickPos, so the list must not have changed order in between.
        if (requestCode == 101 && resultCode == 101) {    //详情页操作后刷新该条客户数据
            if (data != null) {
                String id = data.getExtras().getString("id");
                String man = data.getExtras().getString("man");
                String status = data.getExtras().getString("status");
                //刷新列表数据
                ProjectSalerEntity tmpEntity = (ProjectSalerEntity) getmAdapter().getItem(clickPos);
                // The returned status overwrites both the customer status and the developer-record
                // status, so the row's status text and red dot follow it.
                tmpEntity.salesName = man;
                tmpEntity.customerPrjStatusName = status;
                tmpEntity.propertyDeveloperRecordStatusName = status;
                tmpEntity.customerTel = data.getExtras().getString("phoneNumber");
                getmAdapter().set(clickPos, tmpEntity);
            }
        } else if (requestCode == 210 && resultCode == 210) {
            (aq.id(R.id.search_option)).gone();
            // A search replaces projectId, keyword, houseName, noFiling, noAllot and isMyFollow
            // together.
            projectId = data.getExtras().getString("selectedId");
            keyword = data.getExtras().getString("keyword");
            houseName = data.getExtras().getString("houseName");
            noFiling = data.getExtras().getString("noFiling");
            noAllot = data.getExtras().getString("noAllot");
            isMyFollow = data.getIntExtra("isMyfollow", 0);

            // The project popup is moved to the chosen project only when its name is found in the
            // current options; otherwise the selection stays as it was.
            if (!houseName.equals("")) {
                int p = projectFilterData.indexOf(houseName);
                if (p >= 0) {
                    projectPop.adapter.setSelectedPosition(p);

                }
            }
            showLoading();
            onRefresh();
        } else if (requestCode == 310) {
            if (resultCode == 310) {

                try {
                    // Both the strings (sent as startTime and endTime) and their parsed dates
                    // (used to pre-fill the picker) are stored; a parse failure is caught and the
                    // filter is left as it was.
                    startDate = StringConverToDate(data.getExtras().getString("startDate"));
                    endDate = StringConverToDate(data.getExtras().getString("endDate"));
                    startTime = data.getExtras().getString("startDate");
                    endTime = data.getExtras().getString("endDate");
                    // The range replaces a preset only once it is chosen; a cancelled picker
                    // keeps the preset's days.
                    days = "";
                    // Index 4 shows the chosen range and is marked selected, so reopening the
                    // picker can pre-fill both dates.
                    timePop.adapter.setDataChanged(4,  startTime + " — " +endTime );
                    timePop.adapter.setSelectedPosition(4);
                    OnFilter();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if(resultCode==410){
                // Result 410 with no range held puts the time popup back on the last preset; if a
                // range is held, its selection stays.
                if(startTime.equals("")||endTime.equals("")){
                    timePop.adapter.setSelectedPosition(preTimeSeleced);
                }
            }
        }
    }

    /**
     * Sets the failure title by role mode (leader when isChange, otherwise the main_navigation_1
     * role) before the base class shows the error view.
     */
    @Override
    public void showError() {
        if (isChange) {
            (aq.id(R.id.loadFailInfo_title)).text("很抱歉，您无队长权限");
        } else {
            (aq.id(R.id.loadFailInfo_title)).text("很抱歉，您无"+getString(R.string.main_navigation_1)+"权限");
        }
        super.showError();
    }

    @Override
    public int setRootLayout() {
        // All list, switcher and error views come from this shared layout.
        return R.layout.comm_refershlist;
    }

    /**
     * The back key refreshes the list and returns true, so the event never reaches the default
     * handling that would close the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onRefresh();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A warning response replaces the list with the no-permission view and hides the search
     * summary.
     */
    @Override
    protected void callbackTipWarn(String url, String title, String content, String extend) {
        super.callbackTipWarn(url, title, content, extend);
        (aq.id(R.id.search_option)).gone();
        View tView= LayoutInflater.from(this).inflate(R.layout.load_no_power,null);
        TextView loadFailInfo_title=(TextView)tView.findViewById(R.id.loadFailInfo_title);
        loadFailInfo_title.setText("很抱歉，您无"+getString(R.string.main_navigation_1)+"权限");
        showError(tView);
    }

    /**
     * 查询未读取的消息
     */
    public void loadUnReadMessage() {
        // Asks for the unread message count for the agent's phone alias; callbackSuccess updates
        // MainActivity's badge from the reply.
        Map<String, Object> isConfirmedParams = new HashMap<String, Object>();
        isConfirmedParams.put("alias", GlobalApplication.CURRENT_USER.agentTel);
        isConfirmedParams.put("pushSystem", "yytkgj");
        ajax(Define.URL_GET_UN_READ_MESSAGE, isConfirmedParams, false);
    }

    /**
     * Formats a date as yyyy-MM-dd, the form the calendar picker receives for pre-filling.
     */
    public static String DateConverToString(Date datetime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(datetime);
    }

    /**
     * Parses a yyyy-MM-dd string; text that does not start with that pattern throws
     * ParseException, which callers catch.
     */
    public static Date StringConverToDate(String datetime) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(datetime);
    }
}
