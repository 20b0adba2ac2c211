/*
 * Runs the agent login screen, which signs in either with phone number and password or with phone
 * number and an SMS verification code. Text watchers copy the phone, password and code fields into
 * member strings and enable the login button only when the active mode has its inputs. The chosen
 * region (loginPhoneType) adds a calling-code prefix to phone. A click checks the number against
 * that region's validator and posts the matching login request; a code request first passes a
 * READ_PHONE_STATE check through the generated permissions dispatcher. callbackSuccess then chains
 * login, role lookup and the move to MainActivity by matching the response URL.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.entity.AgentEntity;
import com.telretra.sojourn.entity.CommonSelEntity;
import com.telretra.sojourn.popupwindow.SingleChoosePopWin;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.PushSettingHelper;
import com.telretra.sojourn.util.ShowPermissionTipUtil;
import com.telretra.sojourn.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class AgentLoginActivity extends BaseQueryActivity {
    private EditText editPhone;
    private EditText editPassword;
    private EditText editVerifyCode;
    /**
     * Number as sent to the server, with "852" or "853" in front for region types 1 and 2. The
     * phone watcher, changeCountry and autoLogin all write it.
     */
    private String phone = "";
    private String password = "";
    /**
     * Comes from the "isLogin" extra, then serves as the press-back-again flag in onKeyDown: when
     * true, the next back press goes to the home screen.
     */
    boolean isLogin = false;
    /**
     * Parsed from the login response and completed by the role response; both role branches expect
     * it to be set already.
     */
    AgentEntity agent = null;
    private Button loginBtn;
    /**
     * false means password mode, true means verification-code mode; loginWithVerifyCode flips it.
     */
    private Boolean loginWay = false;
    private TextView numCodeTextView;
    private List<CommonSelEntity> selCountryEntities;
    private String verifyCode = "";
    private Button reacquireVerificationCodeBtn;
    /**
     * 0 means "+86" with no prefix, 1 means "+852", 2 means "+853", as set in changeCountry. It
     * picks both the prefix added to phone and the validator used before sending.
     */
    private int loginPhoneType = 0;
    /**
     * Device id read in requestVerificationCode and sent as senderDeviceId.
     */
    private String imei = "";
    /**
     * Resend countdown, started after a code request succeeds and cancelled in onDestroy.
     */
    private MyCount countDown;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        Intent intent = getIntent();
        if(intent.hasExtra("isLogin")){
            isLogin = intent.getExtras().getBoolean("isLogin");
        }
        // initView must run before initCountryData, which writes to numCodeTextView. autoLogin
        // runs last so its request starts after the views exist.
        initView();
        initCountryData();
        autoLogin();
    }
    private void initView() {
        // The server-switch button is shown only in debug builds.
        if(Define.debug){
            aq.id(R.id.changeIP_btn).visible();
        }else{
            aq.id(R.id.changeIP_btn).gone();
        }
        editPhone = (EditText) findViewById(R.id.editPhone);
        editPassword = (EditText) findViewById(R.id.editPassword);
        editVerifyCode = (EditText) findViewById(R.id.editVerifyCode);
        loginBtn = (Button) findViewById(R.id.login_button);
        numCodeTextView = (TextView) findViewById(R.id.country_num_code);
        reacquireVerificationCodeBtn = (Button) findViewById(R.id.requestVerificationCode);
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This records the text as it was before the edit; afterTextChanged overwrites it
                // with the new text.
                phone = s.toString();
                switch (loginPhoneType){
                    case 1:
                        phone = "852" + phone;
                        break;
                    case 2:
                        phone = "853" + phone;
                        break;
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                phone = s.toString();
                switch (loginPhoneType){
                    case 1:
                        phone = "852" + phone;
                        break;
                    case 2:
                        phone = "853" + phone;
                        break;
                }
                // The length is measured after the prefix is added. An 11-digit number under type
                // 0 stays at 11 characters. An 8-digit number under type 1 becomes "852" plus 8
                // digits, also 11 characters. Both reach the branch that moves focus on.
                if (phone.length() == 11) {
                    editPhone.clearFocus();
                    // In password mode focus goes to the password field, and the button is enabled
                    // only if a password is already typed. Code mode does the same with the code
                    // field.
                    if (!loginWay) {
                        editPassword.requestFocus();
                        if (password.length() > 0) {
                            loginBtn.setOnClickListener(loginOnclickListener);
                            loginBtn.setBackgroundResource(R.drawable.tuan_button);
                        } else {
                            loginBtn.setOnClickListener(null);
                            loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                        }
                    } else {
                        editVerifyCode.requestFocus();
                        if (verifyCode.length() > 0) {
                            loginBtn.setOnClickListener(loginOnclickListener);
                            loginBtn.setBackgroundResource(R.drawable.tuan_button);
                        } else {
                            loginBtn.setOnClickListener(null);
                            loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                        }
                    }
                } else {
                    // Any other length disables the button: the click listener is removed and the
                    // light background is set.
                    loginBtn.setOnClickListener(null);
                    loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                }
            }
        });
        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                password = s.toString();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
                // Only password mode reacts here. This check needs phone to be non-empty, not 11
                // characters long.
                if (!loginWay) {
                    if (s.toString().length() > 0 && phone.length() > 0) {
                        loginBtn.setBackgroundResource(R.drawable.tuan_button);
                        loginBtn.setOnClickListener(loginOnclickListener);
                    } else {
                        loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                        loginBtn.setOnClickListener(null);
                    }
                }

            }
        });
        editVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                verifyCode = s.toString();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                verifyCode = s.toString();
                // Same rule as the password watcher, but only while code mode is active.
                if (loginWay) {
                    if (s.toString().length() > 0 && phone.length() > 0) {
                        loginBtn.setBackgroundResource(R.drawable.tuan_button);
                        loginBtn.setOnClickListener(loginOnclickListener);
                    } else {
                        loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                        loginBtn.setOnClickListener(null);
                    }
                }
            }
        });
    }
    /**
     * Builds the three region entries for the picker and resets the screen to the first one, type
     * 0, shown as "+86". changeCountry matches these entries by title.
     */
    private void initCountryData() {
        selCountryEntities = new ArrayList<CommonSelEntity>();
        CommonSelEntity country1 = new CommonSelEntity();
        country1.title =  getResources().getString(R.string.country1);
        country1.isSelected = false;
        CommonSelEntity country2 = new CommonSelEntity();
        country2.title = getResources().getString(R.string.country2);
        country2.isSelected = false;
        CommonSelEntity country3 = new CommonSelEntity();
        country3.title = getResources().getString(R.string.country3);
        country3.isSelected = false;

        aq.id(R.id.county).text(getResources().getString(R.string.country1));
        loginPhoneType = 0;
        numCodeTextView.setText("+86");//默认为大陆
        // Marks the default entry so the picker opens with it selected.
        country1.isSelected = true;

        selCountryEntities.add(country1);
        selCountryEntities.add(country2);
        selCountryEntities.add(country3);
    }

    View.OnClickListener loginOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNumStr = editPhone.getText().toString();
            // An empty number is rejected before any region check.
            if(StringUtil.empty(phoneNumStr)){
                GlobalApplication.showToast(getResources().getString(R.string.phone_empty_err_tips));
                return;
            }

            // Each region type has its own validator. A type outside 0 to 2 skips validation and
            // goes straight to sending.
            switch (loginPhoneType){
                case 0:
                    if(!StringUtil.isPhoneNumberValid(phoneNumStr)){
                        GlobalApplication.showToast(getResources().getString(R.string.input_phone_err_tips));
                        return;
                    }
                    break;
                case 1:
                    if(!StringUtil.isHonkongNumValid(phoneNumStr)){
                        GlobalApplication.showToast(getResources().getString(R.string.input_phone_err_tips));
                        return;
                    }
                    break;
                case 2:
                    if(!StringUtil.isMacauNumValid(phoneNumStr)){
                        GlobalApplication.showToast(getResources().getString(R.string.input_phone_err_tips));
                        return;
                    }
                    break;
            }
            // Runs only after the checks above pass.
            loginWithWhichWay();
        }
    };

    /**
     * Applies the same emptiness and region checks as a login click, then calls the dispatcher.
     * The dispatcher runs requestVerificationCode only once READ_PHONE_STATE is granted; otherwise
     * it calls one of the handlers below.
     */
    public void onRequestVerificationCode(View view){
        String phoneNumStr = editPhone.getText().toString();
        if(StringUtil.notEmpty(phoneNumStr)){
            switch (loginPhoneType){
                case 0:
                    if(StringUtil.isPhoneNumberValid(phoneNumStr)){
                        AgentLoginActivityPermissionsDispatcher.requestVerificationCodeWithPermissionCheck(this);
                    }else{
                        GlobalApplication.showToast(getResources().getString(R.string.input_phone_err_tips));
                    }
                    break;
                case 1:
                    if(StringUtil.isHonkongNumValid(phoneNumStr)){
                        AgentLoginActivityPermissionsDispatcher.requestVerificationCodeWithPermissionCheck(this);
                    }else{
                        GlobalApplication.showToast(getResources().getString(R.string.input_phone_err_tips));
                    }
                    break;
                case 2:
                    if(StringUtil.isMacauNumValid(phoneNumStr)){
                        AgentLoginActivityPermissionsDispatcher.requestVerificationCodeWithPermissionCheck(this);
                    }else{
                        GlobalApplication.showToast(getResources().getString(R.string.input_phone_err_tips));
                    }
                    break;
            }
        }else{
            GlobalApplication.showToast(getResources().getString(R.string.phone_empty_err_tips));
        }
    }

    @NeedsPermission({Manifest.permission.READ_PHONE_STATE})
    public void requestVerificationCode(){
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        Map<String, Object> map = new HashMap<>();
        map.put("agentTel", phone);
        map.put("senderDeviceId", imei);
        ajax(Define.URL_RESET_PASSWORD_FIRST_STEP, map, true);

    }

    /**
     * Runs when the user refuses the phone-state permission; shows a tip explaining why the device
     * id is needed.
     */
    @OnPermissionDenied({Manifest.permission.READ_PHONE_STATE})
    public void showReadPhoneStatePermissionDenied(){
        ShowPermissionTipUtil.getInstance().showLoginGetIMEIDenied(this);
    }

    /**
     * Runs when the user has checked "never ask again"; shows a different tip.
     */
    @OnNeverAskAgain({Manifest.permission.READ_PHONE_STATE})
    public void showReadPhoneStatePermissionNeverAsk(){
        ShowPermissionTipUtil.getInstance().showLoginGetIMEINeverAsk(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher so it can call requestVerificationCode or one of the
        // handlers above.
        AgentLoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Opens the region picker from the bottom of the screen. The background dims to 0.7 while the
     * picker is open and returns to 1 when it is dismissed.
     */
    public void changeCountry(View view){
        SingleChoosePopWin popWin = new SingleChoosePopWin(AgentLoginActivity.this, selCountryEntities, new SingleChoosePopWin.SelCallback() {
            @Override
            public void enter(final int position) {
                // All entries are cleared before the chosen one is marked, so only one stays
                // selected.
                for(CommonSelEntity entity : selCountryEntities){
                    entity.isSelected = false;
                }
                selCountryEntities.get(position).isSelected = true;
                String countryName = selCountryEntities.get(position).title;
                String phoneNumber = editPhone.getText().toString();
                // The region is found by comparing titles with resource strings. The first title
                // maps to type 0 and its label becomes default_country. Any title that is neither
                // the first nor the second falls into the type 2 branch.
                if(countryName.equals(getResources().getString(R.string.country1))){
                    countryName = getResources().getString(R.string.default_country);
                    numCodeTextView.setText("+86");
                    loginPhoneType = 0;
                    // phone is rebuilt from the field with the new prefix only if the field has
                    // text; otherwise it keeps its old value.
                    if(StringUtil.notEmpty(phoneNumber)){
                        phone = phoneNumber;
                    }
                }else if(countryName.equals(getResources().getString(R.string.country2))){
                    numCodeTextView.setText("+852");
                    loginPhoneType = 1;
                    if(StringUtil.notEmpty(phoneNumber)){
                        phone = "852" + phoneNumber;
                    }
                }else{
                    numCodeTextView.setText("+853");
                    loginPhoneType = 2;
                    if(StringUtil.notEmpty(phoneNumber)){
                        phone = "853" + phoneNumber;
                    }
                }
                aq.id(R.id.county).text(countryName);

            }
        });

        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        popWin.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        setBackgroundAlpha(0.7f);
    }

    /**
     * Sends the request for the current mode: code login when loginWay is true, password login
     * otherwise.
     */
    public void loginWithWhichWay() {
        if (loginWay) {
            submitLoginWithVerCode();
        } else {
            loginSubmit();
        }
    }
    /**
     * Opens the server picker with request code 1.
     */
    public void changeIP(View v){
        Intent intent = new Intent(this, ChangeIPActivity.class);
        intent.putExtra("conditionTitle", "选择服务器");
        startActivityForResult(intent,1);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses to leave. The first shows a toast and sets isLogin; the second
        // clears it and opens the home screen. If the activity was opened with isLogin true, the
        // first press already goes home.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(!isLogin){
                GlobalApplication.showToast("再按一次返回键回到桌面");
                isLogin = true;
            }else{
                isLogin = false;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            // Returning true consumes the back key, so the activity is not finished by the default
            // handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * If the saved current user has both a phone and a password, both are copied into the member
     * fields and sent as a password login. When either is empty, nothing is sent.
     */
    private void autoLogin(){
        phone = GlobalApplication.CURRENT_USER.agentTel;
        password = GlobalApplication.CURRENT_USER.agentLoginPassword;
        if (StringUtil.notEmpty(phone) && StringUtil.notEmpty(password)) {
            Map<String, Object> map = new HashMap<>();
            map.put("agentTel", phone);
            map.put("agentLoginPassword", password);
            map.put("mobileVersion", "xfk-a-v" + Define.getVerName(this));
            map.put("mobileOsVersion", "android" + Build.VERSION.RELEASE);
            map.put("mobileModel", Build.BRAND + " " + Build.MODEL);
            setLoadMessage("登录中...");
            ajax(Define.URL_AGENT_LOGIN, map, true);
        }
    }
    /**
     * The password is read fresh from its field, but phone comes from the member string, which
     * already carries the region prefix.
     */
    public void loginSubmit() {
        password = editPassword.getText().toString();
        if (StringUtil.notEmpty(phone) && StringUtil.notEmpty(password)) {
            Map<String, Object> map = new HashMap<>();
            map.put("agentTel", phone);
            map.put("agentLoginPassword", password);
            map.put("mobileVersion", "xfk-a-v" + Define.getVerName(this));
            map.put("mobileOsVersion", "android" + Build.VERSION.RELEASE);
            map.put("mobileModel", Build.BRAND + " " + Build.MODEL);
            setLoadMessage("登陆中...");
            ajax(Define.URL_AGENT_LOGIN, map, true);
        } else {
            GlobalApplication.showToast("手机或密码不能为空");
        }
    }
    /**
     * Sends the prefixed phone and the typed code to the code-login URL. If either is empty it
     * shows a tip and sends nothing.
     */
    private void submitLoginWithVerCode() {
        String code = editVerifyCode.getText().toString();

        Map<String, Object> map = new HashMap<>();
        if(StringUtil.notEmpty(phone) && StringUtil.notEmpty(code)){
            map.put("agentTel", phone);
            map.put("verifyCode", code);
            map.put("mobileVersion", "xfk-a-v" + Define.getVerName(this));
            map.put("mobileOsVersion", "android" + Build.VERSION.RELEASE);
            map.put("mobileModel", Build.BRAND + " " + Build.MODEL);
            setLoadMessage("登陆中...");
            ajax(Define.URL_AGENT_LOGIN_WITH_VERIFYCODE, map, true);
        }else {
            GlobalApplication.showToast(getString(R.string.verifycode_login_tip));
        }
    }

    /**
     * Flips the login mode and swaps which input layout is visible. It then recomputes the button
     * state from the stored strings, because the watchers only react to typing.
     */
    public void loginWithVerifyCode(View v) {
        loginWay = !loginWay;
        if (loginWay) {
            aq.id(R.id.login_sms_layout).visible();
            aq.id(R.id.login_sms_type).text(getResources().getString(R.string.login_with_psd));
            aq.id(R.id.login_psd_layout).visibility(View.GONE);
            if (phone.length() > 0 && verifyCode.length() > 0) {
                loginBtn.setBackgroundResource(R.drawable.tuan_button);
                loginBtn.setOnClickListener(loginOnclickListener);
            } else {
                loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                // Clearing the click listener through aq leaves the button unable to send.
                aq.id(R.id.login_button).clicked(this, null);
            }
        } else {
            aq.id(R.id.login_sms_layout).visibility(View.GONE);
            aq.id(R.id.login_sms_type).visible();
            aq.id(R.id.login_sms_type).text(getResources().getString(R.string.login_with_verifycode));
            aq.id(R.id.login_psd_layout).visible();
            if (password.length() > 0 && phone.length() > 0) {
                loginBtn.setBackgroundResource(R.drawable.tuan_button);
                loginBtn.setOnClickListener(loginOnclickListener);
            } else {
                loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                aq.id(R.id.login_button).clicked(this, null);
            }

        }
    }

    @Override
    protected void callbackTipWarn(String url, String errorCode, String msg, String t) {
        GlobalApplication.showToast(msg);
    }

    @Override
    protected void callbackSuccess(String url, String message) {
        if (url.endsWith(Define.URL_AGENT_LOGIN) || url.startsWith(Define.URL_AGENT_LOGIN_WITH_VERIFYCODE)) {
            agent = JSONHelper.parseObject(message, AgentEntity.class);
            // The token goes to the V2 role URL as a query parameter, so its reply is handled by
            // the V2 branch below.
            ajax(Define.URL_AGENT_ROLE_V2 + "?token=" + agent.agentToken, null, true);

        } else if (url.startsWith(Define.URL_AGENT_ROLE)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                // Saves rolesType on the agent, then stores the agent, makes it the current user
                // and sets push alias and tags before opening MainActivity.
                agent.rolesType = jsonObject.getString("rolesType");
                GlobalApplication.sharePreferenceUtil.setAgent(agent);
                GlobalApplication.CURRENT_USER = agent;
                PushSettingHelper.setAliasAndTags(this);
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing here takes the login screen off the back stack, so back from
                // MainActivity does not return to it.
                this.finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(url.startsWith(Define.URL_AGENT_ROLE_V2)){
            try {
                JSONObject jsonObject = new JSONObject(message);
                // userRoles comes as a string holding a JSON array. Each element is copied as a
                // string; for example, a two-element array gives a list of size 2.
                JSONArray userRoles = new JSONArray(jsonObject.getString("userRoles"));
                List<String> roleList = new ArrayList<>();
                for(int i = 0; i < userRoles.length(); i++){
                   roleList.add(userRoles.getString(i));
                }
                // The roles are saved before the agent. The same handoff to MainActivity follows
                // as in the branch above.
                GlobalApplication.sharePreferenceUtil.setAgentRoles(roleList);
                GlobalApplication.sharePreferenceUtil.setAgent(agent);
                GlobalApplication.CURRENT_USER = agent;
                PushSettingHelper.setAliasAndTags(this);
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                this.finish();
            } catch (JSONException e) {
                // A malformed reply is only logged, so the user stays on the login screen.
                e.printStackTrace();
            }
        }else if(url.startsWith(Define.URL_RESET_PASSWORD_FIRST_STEP)){
            // Runs 60000 ms with a tick each 1000 ms, which disables the resend button for one
            // minute.
            countDown = new MyCount(1000 * 60, 1000);//这里就是初始化上面计时器
            countDown.start();//开启定时器功能
        }
    }

    /**
     * Opens the password reset screen with request code 400.
     */
    public void resetPassword(View v){
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivityForResult(intent,400);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops its ticks from writing to the button views after the activity
        // is destroyed.
        if (countDown != null) {
            countDown.cancel();
        }
        super.onDestroy();
    }


    /**
     * Countdown that keeps the resend button disabled while it runs and turns it back on when it
     * finishes.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // When time runs out the button is made clickable again and gets the active colors and
            // the resend label.
            reacquireVerificationCodeBtn.setText(getResources().getString(R.string.resend_verification_code));
            reacquireVerificationCodeBtn.setBackgroundResource(R.drawable.tuan_button);
            reacquireVerificationCodeBtn.setTextColor(getResources().getColor(R.color.white));
            reacquireVerificationCodeBtn.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // The seconds left come from integer division: with 45300 ms left the label starts
            // "(45". Each tick also keeps the button greyed out and unclickable.
            reacquireVerificationCodeBtn.setText("(" + millisUntilFinished / 1000 + getResources().getString(R.string.get_again));
            reacquireVerificationCodeBtn.setBackgroundResource(R.drawable.filter_n_box);
            reacquireVerificationCodeBtn.setTextColor(getResources().getColor(R.color.c9));
            reacquireVerificationCodeBtn.setClickable(false);
        }
    }

}
