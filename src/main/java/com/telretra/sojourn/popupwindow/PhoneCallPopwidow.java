/*
 * Shows a contact's name and phone number, with actions to call, copy or cancel. After
 * construction, callers fill the texts through setUserName and setUserphone, which also store the
 * values used when copying. Tapping the number view calls PhoneCallBack.call, then dismisses.
 * Tapping the content view copies "name phone" to the app clipboard and dismisses, and cancel only
 * dismisses.
 */
package com.telretra.sojourn.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.telretra.sojourn.R;
import com.telretra.sojourn.app.GlobalApplication;

public class PhoneCallPopwidow extends PopupWindow {
	public View mMenuView;
	AQuery aq;
	private String link;
	private String userphone;
	private String userName;
	private PhoneCallBack phoneCallBack;

	public String getUserphone() {
		return userphone;
	}

	/**
	 * The number is written onto the submit view itself, so tapping the shown number triggers the
	 * call.
	 */
	public void setUserphone(String userphone) {
		this.userphone = userphone;
		aq.id(R.id.call_submit).text(userphone);
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * manType is added only to the displayed text. The stored userName, which is used when
	 * copying, leaves it out.
	 */
	public void setUserName(String manType, String userName) {
		this.userName = userName;
		aq.id(R.id.contact_man).text(manType+userName);
	}

	public PhoneCallPopwidow(Activity context, PhoneCallBack phoneCallBack) {
		super(context);
		this.phoneCallBack = phoneCallBack;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_callphone, null);
		aq = new AQuery(mMenuView);
		LinearLayout callPhoneBg = (LinearLayout) mMenuView
				.findViewById(R.id.callphone_bg);
		// Sets the background drawable's alpha to 50 out of 255, making it mostly transparent.
		callPhoneBg.getBackground().setAlpha(50);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		Animation slideInAnimation = new TranslateAnimation(

		Animation.RELATIVE_TO_SELF, 0.0f,

		Animation.RELATIVE_TO_SELF, 0.0f,

		Animation.RELATIVE_TO_SELF, 1.0f,

		Animation.RELATIVE_TO_SELF, 0.0f

		);

		slideInAnimation.setDuration(500);

		Animation slideOutAnimation = new TranslateAnimation(

		Animation.RELATIVE_TO_SELF, 0.0f,

		Animation.RELATIVE_TO_SELF, 0.0f,

		Animation.RELATIVE_TO_SELF, 0.0f,

		Animation.RELATIVE_TO_SELF, 1.0f

		);

		slideOutAnimation.setDuration(500);

		this.setAnimationStyle(R.style.PopupWindowAnimation);

		// 0xb0000000 is black at alpha 0xb0 (176 of 255), which dims the screen behind the
		// content.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		aq.id(R.id.call_cancel).clicked(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Animation slideOutAnimation = new TranslateAnimation(

						Animation.RELATIVE_TO_SELF, 0.0f,

						Animation.RELATIVE_TO_SELF, 0.0f,

						Animation.RELATIVE_TO_SELF, 0.0f,

						Animation.RELATIVE_TO_SELF, 1.0f
				);

				slideOutAnimation.setDuration(500);
				dismiss();

			}
		});
		aq.id(R.id.call_submit).clicked(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (PhoneCallPopwidow.this.phoneCallBack != null) {
					PhoneCallPopwidow.this.phoneCallBack.call();
				}
				dismiss();
			}
		});
		aq.id(R.id.call_content).clicked(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Copies the name and number separated by a space. If anything here throws,
					// the exception is swallowed, so no toast appears and the popup stays open.
					GlobalApplication.clipboard.setText(getUserName()+" "+getUserphone());
					GlobalApplication.showToast("复制成功");
					dismiss();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Takes no arguments, so the implementer gets the number some other way, for example from
	 * getUserphone.
	 */
	public interface PhoneCallBack {
		public void call();
	}

}
