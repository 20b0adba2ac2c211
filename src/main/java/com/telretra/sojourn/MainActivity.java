/*
 * Hosts the app's five main screens as tabs of a TabHost and drives them from a RadioGroup.
 * onCreate loads the layout, styles the buttons, registers the tabs by tag, starts a
 * permission-gated update check and sets the push alias and tags. Each button check goes through
 * onCheckedChanged, which resets every button's look, switches the TabHost to the matching tag and
 * highlights the chosen button. The activity publishes itself in the static instance field and its
 * buttons in static fields for other classes. onResume uses the stored agent token to tell the tab
 * screens to reset or reload, and Back is handled as a two-press return to the home screen.
 */
package com.telretra.sojourn;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.telretra.sojourn.app.ApplicationUpdates;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.util.CommonUtil;
import com.telretra.sojourn.util.PushSettingHelper;
import com.telretra.sojourn.util.StringUtil;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity  extends TabActivity implements
        RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "MainActivity";
    public TabHost tabHost;
    /**
     * Static so other classes can reach the tab buttons without a MainActivity reference; they are
     * assigned in onCreate and keep pointing at this activity's views.
     */
    public static RadioButton main_tab_1;
    public static RadioButton main_tab_2;
    public static RadioButton main_tab_3;
    public static RadioButton main_tab_4;
    public static RadioButton main_tab_5;
    public String tab_3 = "tab_3";
    /**
     * Text colours of the selected and unselected tab buttons, read once in initRadioButton and
     * then used by resetTag and onCheckedChanged.
     */
    private int txt_active;
    private int txt_normal;
    RadioGroup tabs;
    AQuery aq;
    /**
     * Drawable placed under the selected tab's text; it must be loaded before initRadioButton or
     * onCheckedChanged use it.
     */
    Drawable tab_bottom;
    public Button messageBtn;
    private ApplicationUpdates appUpdate;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no MainActivity is alive.
     */
    public static MainActivity instance;
    private String agentToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // instance is assigned before the AQuery on the next line, which is built from it.
        instance = this;
        aq = new AQuery(this.instance);
        // Token at creation time (onResume keeps it current). onResume compares it with the
        // stored agent to detect that a different agent has logged in.
        agentToken = GlobalApplication.sharePreferenceUtil.getAgent().agentToken;

        // Loaded before initRadioButton, which draws it under tab 1.
        tab_bottom = getResources().getDrawable(R.drawable.main_btom);
        tabs = (RadioGroup) aq.id(R.id.main_tab_group).getView();
        tabs.setOnCheckedChangeListener(this);

        main_tab_4 = (RadioButton) aq.id(R.id.main_tab_4).getView(); //消息tab

        // Buttons are styled before initTab; the first tab added becomes the current one, which
        // matches tab 1 being drawn as highlighted.
        initRadioButton();
        initTab();
        // Runs checkUpdate at once if both storage permissions are already held; otherwise it asks
        // for them, and onRequestPermissionsResult runs checkUpdate after they are granted.
        MainActivityPermissionsDispatcher.checkUpdateWithPermissionCheck(this);

        setMessageBtnWith();

        PushSettingHelper.setAliasAndTags(this);

        MobclickAgent.onEvent(this, "test_2_5_2_version_today_info");
    }
	@NeedsPermission({
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"})
    public void checkUpdate() {
        appUpdate = new ApplicationUpdates(this);
        appUpdate.checkNewVersion();
    }
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The dispatcher reruns checkUpdate only for its own request code and only when every
		// requested permission was granted; other codes are ignored.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// NOTE: delegate the permission handling to generated method
		MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

    @Override
    protected void onResume() {
        // A changed token makes each live tab screen reset its filters or reload, once: agentToken
        // then takes the new token.
        if (!agentToken.equals(GlobalApplication.sharePreferenceUtil.getAgent().agentToken)) {
            agentToken = GlobalApplication.sharePreferenceUtil.getAgent().agentToken;
            if (ProjectAgentActivity.instance != null) {
                ProjectAgentActivity.instance.resetAllFilterData();
            }
            if (ProjectSalesActivity.instance != null) {
                ProjectSalesActivity.instance.resetAllFilterData();
            }
            if (SalerOutOfTimeListActivity.instance != null) {
                SalerOutOfTimeListActivity.instance.onRefresh();
            }
            if (PushNotificationsActivity.instance != null) {
                PushNotificationsActivity.instance.onRefresh();
            }

        }

        // Paired with onPageEnd in onPause under the same page name, so the two names must stay in
        // step.
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        super.onResume();
    }

    @Override
    public Resources getResources() {  //设置app不跟随系统字体大小变化
        // Each lookup resets a fresh Configuration to defaults, which sets the font scale to 1, so
        // text sizes ignore the system font setting; this runs again on every getResources call,
        // including each drawable and colour lookup in this class.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    public void setMessageBtnWith() {
        messageBtn = aq.id(R.id.message_count).getButton();
        // Division comes first: for a width of 1080, 1080/4 = 270, times 3 = 810, giving a left
        // margin of 790 and a top margin of 3, which lies in the fourth fifth of the width (648 to
        // 864).
        int threeQuarterWidth = CommonUtil.ScreenHelper.screenWidth()/4*3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(threeQuarterWidth -20, 3,0, 0);
        messageBtn.setLayoutParams(params);
    }
    /*
    *
    * 获取view 在 屏幕上的坐标 view的宽，view的高
    *
    * */
    public int[] getLocation(View v) {
        // Result layout: [0] x and [1] y on screen, [2] width and [3] height.
        int[] loc = new int[4];
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        loc[0] = location[0];
        loc[1] = location[1];
        // UNSPECIFIED specs give the size the view wants with no limit, not its laid-out size;
        // measure also replaces the view's current measured size.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        loc[2] = v.getMeasuredWidth();
        loc[3] = v.getMeasuredHeight();
        return loc;
    }

    //判断是否登录
    public boolean checkIfLogined() {
        //判断是否登录
        if (StringUtil.notEmpty(GlobalApplication.CURRENT_USER.agentTel)) {
            return true;
        }
        return false;
    }

    private void initRadioButton() {
        main_tab_1 = (RadioButton) aq.id(R.id.main_tab_1).getView();
        main_tab_2 = (RadioButton) aq.id(R.id.main_tab_2).getView();
        main_tab_3 = (RadioButton) aq.id(R.id.main_tab_3).getView();
        main_tab_4 = (RadioButton) aq.id(R.id.main_tab_4).getView();
        main_tab_5 = (RadioButton) aq.id(R.id.main_tab_5).getView();

        // Read once here and cached for resetTag and onCheckedChanged.
        txt_normal = getResources().getColor(R.color.main_text_n);
        txt_active = getResources().getColor(R.color.main_text_hl);


        // Tab 1 starts highlighted with tab_bottom under it, matching the TabHost showing its
        // first added tab.
        Drawable tab_icon_Drawable = getResources().getDrawable(R.drawable.nav_projectdirector_hl2x);
        main_tab_1.setCompoundDrawablesWithIntrinsicBounds(null, tab_icon_Drawable, null, tab_bottom);
        main_tab_1.setTextColor(txt_active);

    }

    public void ChangeTab1Text(String iconName) {
        // Uses the static button, so it needs onCreate to have run first.
        main_tab_1.setText(iconName);
    }

    /**
     * 选项卡复位
     */
    private void resetTag() {
        // Puts every button back to its plain icon, with no bottom drawable and the normal colour,
        // so onCheckedChanged only has to highlight the new choice.
        Drawable tab_icon_Drawable = getResources().getDrawable(R.drawable.nav_projectdirector2x);
        main_tab_1.setCompoundDrawablesWithIntrinsicBounds(null, tab_icon_Drawable, null, null);
        tab_icon_Drawable = getResources().getDrawable(R.drawable.nav_seller2x);
        main_tab_2.setCompoundDrawablesWithIntrinsicBounds(null, tab_icon_Drawable, null, null);
        tab_icon_Drawable = getResources().getDrawable(R.drawable.nav_time_out2x);
        main_tab_3.setCompoundDrawablesWithIntrinsicBounds(null, tab_icon_Drawable, null, null);
        tab_icon_Drawable = getResources().getDrawable(R.drawable.nav_information2x);
        main_tab_4.setCompoundDrawablesWithIntrinsicBounds(null, tab_icon_Drawable, null, null);
        tab_icon_Drawable = getResources().getDrawable(R.drawable.nav_mine2x);
        main_tab_5.setCompoundDrawablesWithIntrinsicBounds(null, tab_icon_Drawable, null, null);


        main_tab_1.setTextColor(txt_normal);
        main_tab_2.setTextColor(txt_normal);
        main_tab_3.setTextColor(txt_normal);
        main_tab_4.setTextColor(txt_normal);

        main_tab_5.setTextColor(txt_normal);
    }

    public void initTab() {
        // The tags given here are the ones onCheckedChanged switches by, so renaming one means
        // changing both places; each tab's content is its own activity given by an Intent.
        tabHost = getTabHost();// 获取窗口对象
        // 新增选项卡
        TabHost.TabSpec tab_1 = tabHost.newTabSpec("tab_1");
        tab_1.setIndicator("tab_1");
        tab_1.setContent(new Intent(this, ProjectAgentActivity.class));
        tabHost.addTab(tab_1);

        TabHost.TabSpec tab_2 = tabHost.newTabSpec("tab_2");
        tab_2.setIndicator("tab_2");
        tab_2.setContent(new Intent(this, ProjectSalesActivity.class));
        tabHost.addTab(tab_2);

        TabHost.TabSpec tab_3 = tabHost.newTabSpec("tab_3");
        tab_3.setIndicator("tab_3");
        tab_3.setContent(new Intent(this, SalerOutOfTimeListActivity.class));
        tabHost.addTab(tab_3);

        TabHost.TabSpec tab_4 = tabHost.newTabSpec("tab_4");
        tab_4.setIndicator("tab_4");
        tab_4.setContent(new Intent(this, PushNotificationsActivity.class));
        tabHost.addTab(tab_4);

        TabHost.TabSpec tab_5 = tabHost.newTabSpec("tab_5");
        tab_5.setIndicator("tab_5");
        tab_5.setContent(new Intent(this, MySelfActivity.class));
        tabHost.addTab(tab_5);
    }


    /**
     * True after a first Back press; a second Back press while it is set opens the home screen.
     * onPause clears it.
     */
    private boolean isGoToTheDesktop = false;
        @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

            // Only a fresh key-down with repeat count 0 counts, so holding Back or its key-up does
            // not advance the two-press sequence.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0 && !isGoToTheDesktop && event.getAction()==KeyEvent.ACTION_DOWN) {
                GlobalApplication.showToast("再按一次返回键回到桌面");
                isGoToTheDesktop = true;
                return true;
            }else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0 && isGoToTheDesktop && event.getAction()==KeyEvent.ACTION_DOWN) {

                // Opens the home screen rather than finishing, so this activity is not finished
                // here.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                return true;
            }

            return super.dispatchKeyEvent(event);   //实现默认点击事件
        }

    @Override
    protected void onPause() {
        super.onPause();
        // After leaving and coming back, the next Back press shows the toast again instead of
        // going straight to the home screen.
        isGoToTheDesktop = false;
        MobclickAgent.onPageEnd("SplashScreen");  //统计页面
        MobclickAgent.onPause(this);   //统计时长

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Drops the static reference set in onCreate so it no longer points at a destroyed
        // activity.
        instance = null;
        super.onDestroy();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every button is reset first, then only the checked one gets its highlighted icon,
        // tab_bottom and the active colour.
        resetTag();
        Drawable tab_icon_Drawable = null;
        // The checked button is found by the id passed in; each of the five ids maps to its own
        // tab tag and highlighted icon.
        RadioButton check_button = (RadioButton) aq.id(checkedId).getView();
        switch (checkedId) {
            case R.id.main_tab_1:
                tabHost.setCurrentTabByTag("tab_1");
                tab_icon_Drawable = getResources().getDrawable(R.drawable.nav_projectdirector_hl2x);
                break;
            case R.id.main_tab_2:
                tabHost.setCurrentTabByTag("tab_2");
                tab_icon_Drawable = getResources().getDrawable(R.drawable.nav_seller_hl2x);
                break;
            case R.id.main_tab_3:
                tabHost.setCurrentTabByTag("tab_3");
                tab_icon_Drawable = getResources().getDrawable(R.drawable.nav_time_out_hl2x);
                break;
            case R.id.main_tab_4:
                tabHost.setCurrentTabByTag("tab_4");
                tab_icon_Drawable = getResources().getDrawable(R.drawable.nav_information_hl2x);
                break;
            case R.id.main_tab_5:
                tabHost.setCurrentTabByTag("tab_5");
                tab_icon_Drawable = getResources().getDrawable(R.drawable.nav_mine_hl2x);
                break;

        }
        check_button.setCompoundDrawablesWithIntrinsicBounds(null, tab_icon_Drawable, null, tab_bottom);
        check_button.setTextColor(txt_active);

    }

}
