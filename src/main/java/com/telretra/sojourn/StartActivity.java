/*
 * Splash screen that, after a delay, either sends the stored login's token to fetch the agent's
 * roles or opens the login screen. A good roles answer saves the role list and opens the main
 * screen. Each failure callback leads to the login screen, as a missing login does.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseQueryActivity {

    // 延时
    private final int SPLASH_DISPLAY_LENGHT = Define.DEBUG ? 0 : 2000;
    /**
     * Kept in a field so onDestroy can cancel the delayed start-up task.
     */
    private final Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_view);
        // When the debug flag is on, the stored IP choice is applied before any request URL is
        // built.
        if (Define.debug) {
            int ipPort = GlobalApplication.sharePreferenceUtil.GetDebugIP();
            Define.changeIP(ipPort);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The roles request takes its token from GlobalApplication.CURRENT_USER once
                // checkIfLogined passes.
                if (checkIfLogined()) {
                    ajax(Define.URL_AGENT_ROLE_V2 + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, true);
                } else {
                    Intent intent = new Intent(StartActivity.this, AgentLoginActivity.class);
                    startActivity(intent);
                }
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    @Override
    public void onDestroy() {
        // Closed before the delay ends: no request and no login screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void callbackNetworkError(String url){
        super.callbackNetworkError(url);
        startActivity(new Intent(this, AgentLoginActivity.class));
    }

    @Override
    protected void callbackServiceError(String url) {
        super.callbackServiceError(url);
        // A server error or an unreadable answer falls back to the login screen too.
        startActivity(new Intent(this, AgentLoginActivity.class));
    }

    @Override
    protected void callbackError(String url, String title, String content) {
        super.callbackError(url, title, content);
        startActivity(new Intent(this, AgentLoginActivity.class));
    }

    @Override
    protected void callbackSuccess(String url,String content) {
        if (url.startsWith(Define.URL_AGENT_ROLE_V2)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // userRoles is read as a string and parsed again as a JSON array, and each entry
                // is stored as its string form.
                JSONArray jsonArray = new JSONArray(jsonObject.getString("userRoles"));
                List<String> roles = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    roles.add(jsonArray.getString(i));
                }
                GlobalApplication.sharePreferenceUtil.setAgentRoles(roles);
                startActivity(new Intent(this, MainActivity.class));
                // Only this path finishes the splash; the login fallbacks start the login screen
                // without finishing, so the splash stays on the back stack.
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                // An answer without the roles falls back to the login screen, as a failed request does.
                startActivity(new Intent(this, AgentLoginActivity.class));
            }
        }
    }
}
