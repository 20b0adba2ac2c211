/*
 * Adds a new follow-up template or edits the one passed in the "entity" extra, as the isAdd extra
 * says. The form posts the token, the template id and the trimmed text to a single add-or-update
 * URL. On success it returns result code 400 with isAdd, and for an edit it also returns the
 * updated entity and the reply body as newId, which TemplateActivity writes as the row's id.
 * Failed or refused requests clear isSubmiting, so the form can be sent again.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.entity.TemplateEntity;
import com.telretra.sojourn.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class TemplateAddActivity extends BaseQueryActivity{
	
	private boolean isAdd = false;
	private TemplateEntity templateEntity = new TemplateEntity();
	/**
	 * True from sending until a failure callback clears it; success closes the screen instead.
	 */
	private boolean isSubmiting = false;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_add);
		isAdd = getIntent().getExtras().getBoolean("isAdd");
		if(getIntent().hasExtra("entity")){
			templateEntity = (TemplateEntity) getIntent().getExtras().getSerializable("entity");
			aq.id(R.id.customerFollow_tv).text(templateEntity.followTemplate);
			// Puts the cursor after the prefilled text.
			aq.id(R.id.customerFollow_tv).getEditText().setSelection(templateEntity.followTemplate.length());
		}
		initView();
	}
	private void initView() {
		String title, buttonText;
		if(isAdd){
			title = "添加模板";
			buttonText = "添加";
		}else{
			title = "编辑模板";
			buttonText = "保存";
		}
		aq.id(R.id.topbar_title).text(title);
		aq.id(R.id.btn_submit).text(buttonText);
	}
	public void doformSubmit(View v){
		String content = aq.id(R.id.customerFollow_tv).getText().toString().trim();
		// Unchanged text needs no request, so the screen just closes without a result.
		if(content.equals(templateEntity.followTemplate)){
			finish();
		}else{
			if(StringUtil.empty(content)){
				GlobalApplication.showToast("模板内容不能为空");
			}else{
				// Blocks a second submit while a request is on its way.
				if(isSubmiting){
					return;
				}
				isSubmiting = true;
				aq.id(R.id.btn_submit).background(R.drawable.btn_submit_normal);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("token", GlobalApplication.CURRENT_USER.agentToken);
				if(templateEntity!=null){
					params.put("followTemplateId", templateEntity.followTemplateId);
				}else{
					params.put("followTemplateId", "");
				}
				params.put("followTemplate", content);
				String url = Define.URL_TEMPLATE_ADD_OR_UPDATA;
				ajax(url, params, true);
			}
		}
		
	}
	@Override
	protected void callbackSuccess(String requesturi, String response) {
		if(requesturi.startsWith(Define.URL_TEMPLATE_ADD_OR_UPDATA)){
			Intent intent = new Intent();
			String msg = "";
			if(isAdd){
				msg = "操作成功";
				GlobalApplication.showToast(msg);
				intent.putExtra("isAdd", true);
			}else{
				msg = "操作成功";
				GlobalApplication.showToast(msg);
				// Read again from the field and trimmed as when sent, so the returned entity
				// carries the saved text.
				templateEntity.followTemplate = aq.id(R.id.customerFollow_tv).getText().toString().trim();
				intent.putExtra("entity", templateEntity);
				intent.putExtra("newId", response);
				intent.putExtra("isAdd", false);
			}	
			// TemplateActivity acts only on result code 400 with data attached.
			setResult(400, intent);
			finish();
		}
	}
	@Override
	protected void callbackTipWarn(String requesturi, String code, String msg, String txt) {
		GlobalApplication.showToast(msg);
		enableSubmit();
	}
	@Override
	protected void callbackError(String requesturi, String title, String content) {
		super.callbackError(requesturi, title, content);
		enableSubmit();
	}
	@Override
	protected void callbackNetworkError(String requesturi) {
		super.callbackNetworkError(requesturi);
		enableSubmit();
	}
	/** A refused or failed request lets the form be sent again. */
	private void enableSubmit() {
		isSubmiting = false;
		aq.id(R.id.btn_submit).background(R.drawable.btn_square_submit);
	}
}
