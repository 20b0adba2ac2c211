/*
 * Shows a popup in which the user fills in the hidden middle digits of an 11-character phone
 * number. SetNumber splits the number into a fixed prefix and suffix, sets how many digits may be
 * typed (4 or 3), and sets fourPointNum to match. As the user types, the text watcher copies each
 * typed digit into its own box. OK checks the typed length against fourPointNum, hands prefix +
 * typed digits + suffix to the callback and dismisses, while reset clears the input and reopens
 * the keyboard. Until SetNumber runs, fourPointNum stays true and the input has no length limit.
 */
package com.telretra.sojourn.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telretra.sojourn.R;
import com.telretra.sojourn.app.GlobalApplication;

public class CompletePhoneNumberPopWin extends PopupWindow {

	private Context context;
	public View mMenuView;

	public TextView textViewFirst;
	public TextView textViewCenter_1;
	public TextView textViewCenter_2;
	public TextView textViewCenter_3;
	public TextView textViewCenter_4;
	public TextView textViewLast;

	public EditText editContent;

	public Button okbButton;
	public Button resetButton;

	/**
	 * Receives the full number, built from the prefix and suffix with their spaces removed and the
	 * typed digits trimmed.
	 */
	public interface CompleteNumberCallBack {
		public void enter(String phoneNumber);
	}

	public CompleteNumberCallBack callBack;

	public CompletePhoneNumberPopWin(Context context, CompleteNumberCallBack callBack) {
		super(context);
		this.context = context;
		this.callBack = callBack;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.complete_phone_number_dlg, null);

		editContent = (EditText) mMenuView.findViewById(R.id.content);
		okbButton = (Button) mMenuView.findViewById(R.id.ok);
		resetButton = (Button) mMenuView.findViewById(R.id.reset);

		okbButton.setOnClickListener(onClickListener);
		resetButton.setOnClickListener(onClickListener);

		textViewFirst = (TextView) mMenuView.findViewById(R.id.textView_first);
		textViewCenter_1 = (TextView) mMenuView.findViewById(R.id.textView_center1);
		textViewCenter_2 = (TextView) mMenuView.findViewById(R.id.textView_center2);
		textViewCenter_3 = (TextView) mMenuView.findViewById(R.id.textView_center3);
		textViewCenter_4 = (TextView) mMenuView.findViewById(R.id.textView_center4);
		textViewLast = (TextView) mMenuView.findViewById(R.id.textView_last);

		editContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable content) {

				// mirror each typed digit into its own box
				String input = editContent.getText().toString();
				try {
					switch (content.length()) {
						case 0:
							textViewCenter_1.setText("");
							textViewCenter_2.setText("");
							textViewCenter_3.setText("");
							textViewCenter_4.setText("");
							break;
						case 1:
							textViewCenter_1.setText(input.substring(0, 1));
							textViewCenter_2.setText("");
							textViewCenter_3.setText("");
							textViewCenter_4.setText("");
							break;
						case 2:
							textViewCenter_1.setText(input.substring(0, 1));
							textViewCenter_2.setText(input.substring(1, 2));
							textViewCenter_3.setText("");
							textViewCenter_4.setText("");
							break;
						case 3:
							textViewCenter_1.setText(input.substring(0, 1));
							textViewCenter_2.setText(input.substring(1, 2));
							textViewCenter_3.setText(input.substring(2, 3));
							textViewCenter_4.setText("");
							break;
						case 4:
							textViewCenter_1.setText(input.substring(0, 1));
							textViewCenter_2.setText(input.substring(1, 2));
							textViewCenter_3.setText(input.substring(2, 3));
							textViewCenter_4.setText(input.substring(3, 4));
							break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		this.setContentView(mMenuView);
		// A non-null background, set below, together with outside touchability lets a tap outside
		// the popup dismiss it. Focusability lets the edit text take keyboard input.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupWindowAnimation);
		this.setBackgroundDrawable(new ColorDrawable(0));
		editContent.requestFocus();
		// Keeps the soft keyboard visible while the popup is open, and resizes the window around
		// it.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Resets the prefix to empty and the suffix to a single space, which is stripped when the
	 * number is built, and does nothing more unless number is exactly 11 characters. The prefix is
	 * always the first three characters, each followed by a space. With "****" the suffix is the
	 * last four characters and four digits may be typed (3 + 4 + 4). Otherwise the suffix is the
	 * last five and three may be typed (3 + 3 + 5). Example: "123****4567" gives the prefix "1 2 3
	 * " and the suffix " 4 5 6 7 ".
	 */
	public void SetNumber(String number) {

		textViewFirst.setText("");
		textViewLast.setText(" ");
		if (number.length() == 11) {
			// "****" marks four hidden digits, otherwise three are hidden
			if (number.contains("****")) {
				fourPointNum = true;
				editContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
				textViewCenter_4.setVisibility(View.VISIBLE);
				for (int i = 1; i < 4; i++) {
					String item = number.substring(i - 1, i);
					textViewFirst.append(item);
					textViewFirst.append(" ");
				}

				for (int i = 8; i < 12; i++) {
					String item = number.substring(i - 1, i);
					textViewLast.append(item);
					textViewLast.append(" ");
				}
			} else {
				fourPointNum = false;
				editContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
				textViewCenter_4.setVisibility(View.GONE);
				for (int i = 1; i < 4; i++) {
					String item = number.substring(i - 1, i);
					textViewFirst.append(item);
					textViewFirst.append(" ");
				}

				for (int i = 7; i < 12; i++) {
					String item = number.substring(i - 1, i);
					textViewLast.append(item);
					textViewLast.append(" ");
				}
			}
		}
	}

	/**
	 * Set only by SetNumber. It picks the minimum length that OK demands: 4 when true, 3 when
	 * false.
	 */
	public boolean fourPointNum = true;

	public OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ok:
					if (fourPointNum) {
						// Spaces are removed before counting, so the typed text must hold at least
						// 4 non-space characters.
						if ((editContent.getText().toString().replaceAll(" ", "")).length() < 4) {
							GlobalApplication.showToast("请补全号码");
							return;
						}
					} else {
						if ((editContent.getText().toString().replaceAll(" ", "")).length() < 3) {
							GlobalApplication.showToast("请补全号码");
							return;
						}
					}
					if (callBack != null) {
						// For example, the prefix "1 2 3 ", typed "8901" and the suffix " 4 5 6 7
						// " give "12389014567".
						callBack.enter(
								textViewFirst.getText().toString().replaceAll(" ", "")
										+ editContent.getText().toString().trim()
										+ textViewLast.getText().toString().replaceAll(" ", "")
						);
					}
					// Dismisses even when no callback was given.
					dismiss();
					break;
				case R.id.reset:
					// Clearing the text fires the watcher, which empties every box. The keyboard
					// is then shown again explicitly.
					editContent.setText("");
					editContent.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) editContent.getContext().
							getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(editContent, 0);
					break;
			}
		}
	};

	/**
	 * Returns only the typed middle digits, without the prefix or suffix.
	 */
	public String getSearchContent(){
		return editContent.getText().toString();
	}
}
