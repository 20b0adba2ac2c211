/*
 * Confirm dialog that is built and shown in the constructor. It inflates common_tips_dialog, puts
 * the given text into the content view and wires both buttons to one listener. OK dismisses and
 * then calls the callback's enter; cancel only dismisses.
 */
package com.telretra.sojourn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telretra.sojourn.R;

public class CommonTipsDialog {

	public Context context;
	public Dialog dialog;
	public Button okButton;
	public Button cancelButton;
	public String contant;
	public TextView contentTV;
	public CommonDialogCallback dialogCallback;
	public String updateSize;
	public Spanned spanned;

	/**
	 * The dialog appears as soon as the object is constructed, so there is no separate show step.
	 */
	public CommonTipsDialog(Context context,String updateSize, String contant,
			CommonDialogCallback dialogCallback) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog);
		this.dialogCallback = dialogCallback;
		this.contant = contant;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.common_tips_dialog, null);
		dialog.setContentView(view);
		okButton = (Button) dialog.findViewById(R.id.ok);
		okButton.setOnClickListener(onClickListener);
		cancelButton = (Button) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(onClickListener);
		contentTV = (TextView) dialog.findViewById(R.id.content);
		contentTV.setText(contant);
		dialog.show();
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor attaches it to the buttons.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ok:
				dialog.dismiss();
				// Runs after dismiss, so enter sees the dialog already closed; a callback has to
				// be passed to the constructor for this call.
				dialogCallback.enter();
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
