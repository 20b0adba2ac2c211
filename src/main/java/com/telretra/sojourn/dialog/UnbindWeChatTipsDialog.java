/*
 * Two-button confirmation for unbinding WeChat. The constructor inflates unbind_wechat_tips_dialog
 * and wires OK and cancel to one listener, and show displays it. OK dismisses and then calls enter
 * when a callback was given; cancel or a touch outside only dismisses.
 */
package com.telretra.sojourn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telretra.sojourn.R;

/**
 * <p>解绑微信二次确认提示弹出框</p>
 */
public class UnbindWeChatTipsDialog {

	public Context context;
	public Dialog dialog;
	public UnbindWeChatCallback dialogCallback;
	public Button okButton;
	public Button cancelButton;
	public TextView titleTV;
	public TextView contentTV;

	public UnbindWeChatTipsDialog(Context context, UnbindWeChatCallback dialogCallback) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog);
		this.dialogCallback = dialogCallback;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.unbind_wechat_tips_dialog, null);
		dialog.setContentView(view);
		
		// This class writes no text to these views, so they show what the layout holds unless a
		// caller sets these public fields.
		titleTV = (TextView) dialog.findViewById(R.id.title);
		contentTV = (TextView) dialog.findViewById(R.id.content);


		
		okButton = (Button) dialog.findViewById(R.id.ok);
		okButton.setOnClickListener(onClickListener);
		cancelButton = (Button) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(onClickListener);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public void show() {
		dialog.show();
	}
	

	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ok:
				dialog.dismiss();
				if(dialogCallback != null){
					dialogCallback.enter();
				}
				break;
			case R.id.cancel:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 对话框回调
	 */
	public interface UnbindWeChatCallback {
		public void enter();
	}
}
