/*
 * Edits the current user's nickname or real name, chosen by the int extra type: 0 for the
 * nickname, any other value for the real name. The field starts with the stored value. A changed,
 * non-empty value is posted with the user's uid and token. On success CURRENT_USER is updated,
 * saved through sharePreferenceUtil, and the screen closes with result 1.
 */
package com.telretra.sojourn;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 修改昵称、姓名界面
 *
 */
public class UpdateNameActivity extends BaseQueryActivity implements View.OnClickListener {
	private Button sumbitBtn;
	private int type = 0;
	private EditText editName;
	private String newName;
	private String info = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_name);
		type = getIntent().getIntExtra("type", 0);
		initView();
	}
	private void initView() {
		sumbitBtn = (Button) findViewById(R.id.submit_button);
		sumbitBtn.setOnClickListener(this);
		editName = (EditText) findViewById(R.id.edit_name);
		
		if(type == 0){
			info = "昵称";
			aq.id(R.id.topbar_title).text("修改昵称");
			String nickName = GlobalApplication.CURRENT_USER.agentName;
			editName.setText(nickName);
			// Puts the cursor after the current name.
			editName.setSelection(nickName.length());
		}else{
			info = "姓名";
			aq.id(R.id.topbar_title).text("修改姓名");
			String realName = GlobalApplication.CURRENT_USER.agentRealName;
			editName.setText(realName);
			editName.setSelection(realName.length());
		}
		aq.id(R.id.TopbarTitle).text("修改"+ info);
		aq.id(R.id.text).text(info);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.submit_button){
			doUpdateName();
		}
	}
	private void doUpdateName() {
		newName = editName.getText().toString();
		if(StringUtil.notEmpty(newName)){
			// An unchanged value closes the screen without a request.
			if((type == 0 && newName.equals(GlobalApplication.CURRENT_USER.agentName)) 
					|| (type == 1 && newName.equals(GlobalApplication.CURRENT_USER.agentRealName))){
				finish();
			}else{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("agentUid", GlobalApplication.CURRENT_USER.agentUid);
				params.put("agentToken", GlobalApplication.CURRENT_USER.agentToken);
				// Only the field being edited is sent.
				if(type == 0 ){
					params.put("agentName", newName);
				}
				else{
					params.put("agentRealName", newName);
				}
				ajax(Define.URL_AGENT_UPDATE_INFO, params, true);
			}
		}else{
			GlobalApplication.showToast(info+"不能为空");
		}
	}
	@Override
	protected void callbackSuccess(String requesturi, String response) {
		// The update is the only request this screen sends, so the URL is not checked.
		GlobalApplication.showToast(info+"修改成功");
		if(type == 0)
			GlobalApplication.CURRENT_USER.agentName = newName;
		else
			GlobalApplication.CURRENT_USER.agentRealName = newName;
		GlobalApplication.sharePreferenceUtil.setAgent(GlobalApplication.CURRENT_USER);
		// Result code 1 tells the caller the name changed.
		setResult(1);
		finish();
	}
}
