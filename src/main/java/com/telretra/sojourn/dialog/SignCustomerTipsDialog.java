/*
 * Shows a list of signing tips in a dialog. The constructor inflates sign_customer_tips_dlg, wires
 * OK and the close button, and binds a QuickAdapter to the list so that each DealPromptsEntity
 * becomes one row. Callers fill the list with setListData, may set the title, the OK text and
 * outside-touch behaviour, and then call show. Each button only dismisses the dialog, and no
 * callback is reported back.
 */
package com.telretra.sojourn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telretra.sojourn.R;
import com.telretra.sojourn.adapter.BaseAdapterHelper;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.entity.DealPromptsEntity;

import java.util.List;

/**
 *
 * @ClassName(类名): SignCustomerTipsDialog.java
 *
 * @Description: 图文签约提示弹窗
 */
public class SignCustomerTipsDialog {

    public Context context;

    public Dialog dialog;

    public Button okButton;

    public TextView titleTV;

    public ImageButton closeButton;

    public QuickAdapter<DealPromptsEntity> quickAdapter;

    public ListView listView;

    public SignCustomerTipsDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.sign_customer_tips_dlg, null);
        dialog.setContentView(view);
        titleTV = (TextView) dialog.findViewById(R.id.title);
        okButton = (Button) dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(onClickListener);
        closeButton = (ImageButton) dialog.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(onClickListener);

        listView = (ListView) dialog.findViewById(R.id.list_view);
        // convert fills one row per item, using the title as text, the color as text color and the
        // image as an image URL.
        quickAdapter = new QuickAdapter<DealPromptsEntity>(context, R.layout.sign_tip_pop_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, DealPromptsEntity item) {
                helper.setText(R.id.item_text, item.title);
                // The color is expected as hex digits without the hash, so FF3300 becomes #FF3300.
                // A value that Color.parseColor cannot read throws IllegalArgumentException while
                // the row is being bound.
                int color = Color.parseColor("#" + item.color);
                helper.setTextColor(R.id.item_text, color);
                helper.setImageUrl(R.id.item_img, item.image);
            }
        };
        listView.setAdapter(quickAdapter);
    }

    public void setListData(List<DealPromptsEntity> listData){
        quickAdapter.addAllBeforeClean(listData);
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
                    break;
                case R.id.close_btn:
                    dialog.dismiss();
                    break;
                case R.id.cancel:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    public void setTitle(String title) {

        titleTV.setText(title);

    }

    public void setOkButtonText(String text) {
        okButton.setText(text);
    }

    /**
     * The constructor does not set this, so the dialog style's default applies until this is
     * called.
     */
    public void setCanceledOnTouchOutside(boolean isEnable){
        dialog.setCanceledOnTouchOutside(isEnable);
    }
}
