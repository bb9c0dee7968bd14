/*
 * Vertical letter index bar. setData stores the letters and derives the row height from the first
 * glyph's bounds, and onDraw centers one letter per row, circling the chosen one. Touches map the
 * finger's height fraction to a letter index; the listener is told each time the index changes,
 * and lifting the finger clears the choice. Until setData runs, singleHeight is 0, so rows
 * collapse.
 */
package app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yr.R;

public class MyLetterListView extends View {
	OnTouchingLetterChangedListener ChangedListener;
	String[] letters = { " " };
	/**
	 * -1 means no letter is selected, so no highlight circle is drawn.
	 */
	int choose = -1;
	Paint paint = new Paint();
	int height;
	int singleHeight;
	int width;

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(getResources().getDimension(
				R.dimen.text_size_sixteen_sp));
	}

	public void setData(String[] data) {
		letters = data;
		if (data.length > 0) {
			Rect rect = new Rect();
			// Measures only the first character of the first entry. A 12 px glyph gives 24 px
			// rows.
			paint.getTextBounds(data[0], 0, 1, rect);
			singleHeight = rect.height() * 2;
			invalidate();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 获取焦点改变背景颜色.
		for (int i = 0; i < letters.length; i++) {
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// Puts the baseline 0.68 of the way down each row; a 24 px row 0 puts it at about 16
			// px.
			float yPos = (float) (singleHeight * (i + 0.68));
			if (i == choose) {
				paint.setColor(0x55eb8a67);
				// The highlight circle sits at the row's middle with a radius of half a row.
				canvas.drawCircle(width / 2, (int) (singleHeight * (i + 0.5)),
						singleHeight / 2, paint);
			}
			paint.setColor(0xff000000);
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// For wrap_content (AT_MOST), the width comes from a fixed dimension and the height from
		// letters × row height, for example 26 × 24 = 624 px.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
			width = (int) getResources().getDimension(
					R.dimen.text_size_thirty_dip);
		} else {
			width = MeasureSpec.getSize(widthMeasureSpec); // 宽的具体数值
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = (letters.length) * singleHeight;
		} else {
			height = MeasureSpec.getSize(heightMeasureSpec);// 高的具体数值
		}

		setMeasuredDimension(width, height); // 存储计算好的值
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		float y = event.getY(); // 点击y坐标
		float c = y / getHeight(); // 占整个高度的比例
		// Example: height 624, y = 100 gives c ≈ 0.16, and 0.16 × 26 ≈ 4.17, so idx is 4, the
		// fifth letter.
		final int idx = (int) (c * letters.length); // 点中位置
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (ChangedListener != null && choose != idx) {
				// During a drag, y can go above 0 or below the view, which gives out-of-range
				// indices; these are ignored.
				if (idx >= 0 && idx < letters.length) {
					ChangedListener.onTouchingLetterChanged(letters[idx]);
					choose = idx;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (ChangedListener != null && choose != idx) {
				if (idx >= 0 && idx < letters.length) {
					ChangedListener.onTouchingLetterChanged(letters[idx]);
					choose = idx;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			choose = -1;
			invalidate();
			break;
		}
		// Every event is consumed, so this view receives the whole gesture through ACTION_UP.
		return true;
	}

	/**  
	 * 设置选择监听器  
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener Listener) {
		this.ChangedListener = Listener;
	}

	/**  
	 * 触摸字母回调方法  
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
