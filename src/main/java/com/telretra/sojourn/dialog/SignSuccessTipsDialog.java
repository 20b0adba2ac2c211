/*
 * Success notice with a single OK button. The constructor inflates sign_success_tips_dialog and
 * shows the given content, and Show displays the dialog. Every way of closing it, whether OK or
 * any other dismissal, passes through the dismiss listener, which calls enter on the callback set
 * through SetCallback.
 */
package com.telretra.sojourn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telretra.sojourn.R;

/**
 * 游客确认签约成功时，弹出提示用户去分享
 * @FileName: SignSuccessTipsDialog.java
 *
 */
public class SignSuccessTipsDialog {

    public Context context;

    public Dialog dialog;

    public Button okButton;

    public Button cancelButton;

    public TextView contentTV;

    public CommonDialogCallback dialogCallback;

    public String updateSize;

    public String content;

    public Spanned spanned;

    public SignSuccessTipsDialog(Context context, String content) {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
        this.content = content;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.sign_success_tips_dialog, null);
        dialog.setContentView(view);
        okButton = (Button) dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(onClickListener);

        contentTV = (TextView) dialog.findViewById(R.id.content);
        contentTV.setText(content);
        // Putting enter on dismiss rather than on OK means that closing the dialog in any way
        // triggers it. SetCallback therefore has to be called before the dialog can be closed,
        // since the listener calls enter on the field directly.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogCallback.enter();
            }
        });
    }

    public void Show() {
        dialog.show();
    }

    public void SetCallback(CommonDialogCallback callback) {
        this.dialogCallback = callback;
    }

    /**
     * Can replace the text after construction, including while the dialog is showing.
     */
    public void setContent(String content){
        contentTV.setText(content);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ok:
                    // The dismiss listener calls enter.
                    dialog.dismiss();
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
