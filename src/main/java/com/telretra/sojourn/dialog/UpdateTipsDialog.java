/*
 * Update prompt that is built and shown in the constructor. It fills in the new version text and
 * the Spanned release notes, and the cancelable flag decides whether the user may skip the update.
 * Update dismisses and calls enter; cancel only dismisses.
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

public class UpdateTipsDialog {

	public Context context;
	public Dialog dialog;

	public Button updateButton;
	public Button cancelButton;
	public TextView vercodeTV;
	public TextView updateContentTV;
	public TextView updateSizeTV;
	public String vercode;
	public DialogCallback dialogCallback;
	public String updateSize;
	public Spanned spanned;

	public UpdateTipsDialog(Context context,String vercode, Spanned spanned, DialogCallback dialogCallback,boolean cancelable) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog);
		this.dialogCallback = dialogCallback;
		this.vercode = vercode;
		this.spanned = spanned;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.update_pop_win,null);
		dialog.setContentView(view);
		updateButton = (Button) dialog.findViewById(R.id.update_ok);
		updateButton.setOnClickListener(onClickListener);
		cancelButton = (Button) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(onClickListener);
		
		View line = view.findViewById(R.id.center_line);
		// When not cancelable, the back key cannot close the dialog and both the cancel button and
		// its divider are hidden, leaving Update as the only button.
		if(!cancelable){
			dialog.setCancelable(false);
			cancelButton.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}else{
			dialog.setCancelable(true);
			cancelButton.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		
		vercodeTV = (TextView) dialog.findViewById(R.id.new_vercode);
		vercodeTV.setText(vercode);
		updateContentTV = (TextView) dialog.findViewById(R.id.update_content);
		// setText with a Spanned keeps its styling, such as bold or coloured runs in the notes.
		updateContentTV.setText(spanned);
		dialog.show();
	}

	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.update_ok:
				dialog.dismiss();
				// Runs after dismiss; dialogCallback has to be non-null for this call.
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
	public interface DialogCallback {

		public void enter();
	}
}
