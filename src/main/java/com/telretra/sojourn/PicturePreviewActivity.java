package com.telretra.sojourn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.telretra.sojourn.common.Define;

import java.util.ArrayList;

/**
 * 图片预览界面
 * Shows the server pictures in extra "List" one at a time, starting at index "ID"; a swipe or the
 * two bottom buttons move between them. Unless "no_del" is set the top bar offers 删除. On leaving,
 * result 110 means every picture was deleted, and 510 returns the deleted names in "delPicList".
 */
public class PicturePreviewActivity extends Activity {

	private AQuery aq;
	private ArrayList<String> picList;
	private ArrayList<String> delPicList = new ArrayList<String>();
	private int index;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_preview);
		aq = new AQuery(this);

		ArrayList<String> list = getIntent().getStringArrayListExtra("List");
		// A copy, so deleting here does not touch the caller's list before it reads the result.
		picList = list == null ? new ArrayList<String>() : new ArrayList<String>(list);
		index = getIntent().getIntExtra("ID", 0);
		// The caller's grid also holds newly picked photos that are not in "List"; a tap on one
		// of those has nothing to show here.
		if (index < 0 || index >= picList.size()) {
			finish();
			return;
		}

		if (!getIntent().getBooleanExtra("no_del", false)) {
			aq.id(R.id.topbar_text_btn).text("删除").visible().clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deletePicture();
				}
			});
		}
		aq.id(R.id.preview_prev).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicture(index - 1);
			}
		});
		aq.id(R.id.preview_next).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicture(index + 1);
			}
		});

		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// A swipe to the left shows the next picture, to the right the previous one.
				showPicture(e2.getX() < e1.getX() ? index + 1 : index - 1);
				return true;
			}
		});
		aq.id(R.id.preview_image).getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		showPicture(index);
	}

	/**
	 * Shows picture i; an index outside the list keeps the current one.
	 */
	private void showPicture(int i) {
		if (i < 0 || i >= picList.size()) {
			return;
		}
		index = i;
		aq.id(R.id.topbar_title).text((index + 1) + "/" + picList.size());
		String name = picList.get(index);
		// Server names are shown from the image base, as the signing screen shows them.
		String url = name.startsWith("http") ? name : Define.URL_NEW_HOUSE_IMG + name;
		aq.id(R.id.preview_image).image(url, true, true);
		aq.id(R.id.preview_prev).enabled(index > 0);
		aq.id(R.id.preview_next).enabled(index < picList.size() - 1);
	}

	private void deletePicture() {
		delPicList.add(picList.remove(index));
		if (picList.isEmpty()) {
			setResult(110);
			finish();
			return;
		}
		showPicture(Math.min(index, picList.size() - 1));
	}

	/**
	 * Returns 510 with the deleted names if any were deleted, otherwise nothing.
	 */
	private void back() {
		if (!delPicList.isEmpty()) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("delPicList", delPicList);
			setResult(510, intent);
		}
		finish();
	}

	/**
	 * 返回按钮（common_topbar 的 onClick）
	 */
	public void goBack(View v) {
		back();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
