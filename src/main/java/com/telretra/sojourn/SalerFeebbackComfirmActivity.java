/*
 * Fills a read-only visit-confirmation screen from the launching intent's extras. It parses the
 * "content" extra as JSON for the "pay" and "content" values and takes customer and agent details
 * from the serialized "entity" extra. closeActivity returns result code 300, and the back key is
 * routed through goBack.
 */
package com.telretra.sojourn;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;

import com.telretra.sojourn.entity.HouseSaleserFollowEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class SalerFeebbackComfirmActivity extends BaseQueryActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comfirm_feebbak);
        initView();
    }


    private void initView(){
        aq.id(R.id.topbar_title).text("确认上门");
        aq.id(R.id.confirm_text).text(Html.fromHtml("<font color='#FE6D07'>*</font> 客服中心会对上门客户进行回访抽查，请确认数据真实有效。"));

        Bundle bundle = getIntent().getExtras();
        String content = bundle.getString("content");
        bundle.getString("extend");
        HouseSaleserFollowEntity houseSaleserFollowEntity = (HouseSaleserFollowEntity) bundle.getSerializable("entity");
        // Both stay null if "content" is not valid JSON or lacks either key, and that null is what
        // the two TextViews then receive.
        String payStr = null;
        String contentStr = null;
        try {
            JSONObject json = new JSONObject(content);
            // Concatenating with "" turns any JSON value into its string form, so a numeric pay of
            // 200 becomes "200".
            payStr = ""+json.get("pay");
            contentStr =""+json.get("content");
        }catch (JSONException e){
            e.printStackTrace();
        }

        aq.id(R.id.customer_name).text(houseSaleserFollowEntity.customerName);
        aq.id(R.id.customer_phone).text(houseSaleserFollowEntity.customerTel);

        aq.id(R.id.feebback_money).text(payStr);
        aq.id(R.id.recomm_name).text(houseSaleserFollowEntity.agentName);
        aq.id(R.id.recomm_phone).text(houseSaleserFollowEntity.agentTel);

        aq.id(R.id.money_explain).text(contentStr);
    }

    public void closeActivity(View v){
        // Result code 300 is what the launching screen receives when this button closes the page.
        this.setResult(300);
        this.finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed and sent to goBack, so both back paths
        // share the base class behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void goBack(View v){
        super.goBack(v);
    }

}
