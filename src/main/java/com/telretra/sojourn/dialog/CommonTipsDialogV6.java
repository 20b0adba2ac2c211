/*
 * Title-and-content confirm dialog that is set up in steps. The constructor inflates
 * common_tips_dialog_v6 and wires the buttons. The setters change the title, content, button text
 * and color, or hide parts, and show displays it. OK dismisses and then calls enter if a callback
 * was given; cancel or a touch outside only dismisses.
 */
package com.telretra.sojourn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telretra.sojourn.R;

public class CommonTipsDialogV6 {

	public Context context;
	public Dialog dialog;
	public CommonDialogCallback dialogCallback;

	public View lineView;
	public Button okButton;
	public Button cancelButton;
	public TextView titleTV;
	public TextView contentTV;

	public CommonTipsDialogV6(Context context, CommonDialogCallback dialogCallback) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog);
		this.dialogCallback = dialogCallback;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.common_tips_dialog_v6, null);
		dialog.setContentView(view);
		
		titleTV = (TextView) dialog.findViewById(R.id.title);
		contentTV = (TextView) dialog.findViewById(R.id.content);


		
		okButton = (Button) dialog.findViewById(R.id.ok);
		okButton.setOnClickListener(onClickListener);
		cancelButton = (Button) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(onClickListener);
		lineView = dialog.findViewById(R.id.line_view);
		// A touch outside closes the dialog without calling enter, unlike the OK path.
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public void show() {
		dialog.show();
	}
	
	/**
	 * Hides the divider together with the cancel button, so OK stands alone.
	 */
	public void setNoCancelButton() {
		cancelButton.setVisibility(View.GONE);
		lineView.setVisibility(View.GONE);
	}

	public void SetContent(String contant) {
		contentTV = (TextView) dialog.findViewById(R.id.content);
		contentTV.setText(contant);

	}
	
	/**
	 * Only hides the title view; setTitleAndContent still writes text into it.
	 */
	public void setNoTitle() {
		titleTV.setVisibility(View.GONE);
	}
	
	public void setTitleAndContent(String title, String content) {
		titleTV.setText(title);
		contentTV.setText(content);
	}
	
	/**
	 * setTextColor takes a color value, not a resource id, so a color resource has to be resolved
	 * before it is passed in.
	 */
	public void setOkButtonColor(int resColor){
		okButton.setTextColor(resColor);
	}

	/**
	 * Parameter order is cancel text first, then OK text.
	 */
	public void SetButtonText(String cancle, String ok) {
		okButton.setText(ok);
		cancelButton.setText(cancle);

	}

	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ok:
				dialog.dismiss();
				// The null check lets the dialog be built without a callback, as a plain notice.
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
	public interface CommonDialogCallback {

		public void enter();
	}
}
