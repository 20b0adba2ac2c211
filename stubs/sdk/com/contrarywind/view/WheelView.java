/*
 * Stand-in for Android-PickerView's com.contrarywind.view.WheelView, which no package registry
 * serves. Only what popupwindow/ChooseRemindTimePopWin calls: a vertical wheel that draws its
 * adapter's items around the centre line, keeps the current item and moves it on a drag or a
 * fling (then settles on the nearest item); cyclic or stopping at its ends.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.contrarywind.adapter.WheelAdapter;

/**
 * A vertical wheel that draws its adapter's items above and below a centre band marked by two
 * divider lines. The band is one item high, and offset records how far the current item has
 * drifted from it. A drag goes straight to moveBy. A fling drives a Scroller that scrollStep reads
 * every 16 ms, and settle then glides the nearest item back onto the centre line over 200 ms. When
 * the wheel is not cyclic, moveBy clamps at the first and last items.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter<?> adapter;
	private int currentItem = 0;
	private boolean isLoop = true;
	// How far the current item sits from the centre line, in pixels (positive = below it).
	private float offset = 0;
	private int lastScrollY = 0;

	private final float itemHeight;
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dividerPaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float sp = getResources().getDisplayMetrics().scaledDensity;
		centerPaint.setTextSize(18 * sp);
		centerPaint.setColor(0xFF2A2A2A);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		outerPaint.setTextSize(16 * sp);
		outerPaint.setColor(0xFFA8A8A8);
		outerPaint.setTextAlign(Paint.Align.CENTER);
		dividerPaint.setColor(0xFFD5D5D5);
		dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		itemHeight = 18 * sp * 2.2f;
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				moveBy(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -1000000, 1000000);
				post(scrollStep);
				return true;
			}
		});
	}

	public final void setAdapter(WheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public final void setCyclic(boolean cyclic) {
		isLoop = cyclic;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		dividerPaint.setColor(dividerColor);
		invalidate();
	}

	public final void setCurrentItem(int currentItem) {
		scroller.forceFinished(true);
		this.currentItem = currentItem;
		offset = 0;
		invalidate();
	}

	public final int getCurrentItem() {
		int count = getItemsCount();
		return count == 0 ? 0 : Math.max(0, Math.min(currentItem, count - 1));
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	// Moves the items by dy pixels; the item nearest the centre line becomes the current one.
	private void moveBy(float dy) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		currentItem = getCurrentItem();
		offset += dy;
		while (offset > itemHeight / 2 && (isLoop || currentItem > 0)) {
			currentItem = (currentItem - 1 + count) % count;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2 && (isLoop || currentItem < count - 1)) {
			currentItem = (currentItem + 1) % count;
			offset += itemHeight;
		}
		if (!isLoop && ((currentItem == 0 && offset > 0) || (currentItem == count - 1 && offset < 0))) {
			offset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	// Brings the current item onto the centre line.
	private void settle() {
		int dy = Math.round(-offset);
		if (dy == 0) {
			offset = 0;
			invalidate();
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, dy, 200);
		post(scrollStep);
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				moveBy(y - lastScrollY);
				lastScrollY = y;
				postDelayed(this, 16);
			} else {
				settle();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			settle();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int current = getCurrentItem();
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = current + i;
			if (isLoop) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? centerPaint : outerPaint;
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, baseline, paint);
		}
	}
}
