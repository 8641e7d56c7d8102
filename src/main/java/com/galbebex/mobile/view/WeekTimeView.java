/*
 * Weekly grid built entirely in init: a header row of day names, then three rows of seven
 * clickable cells, each with its index fixed when its click handler is made. A click flips that
 * slot in checkArray, re-renders only that cell and passes the whole array to the ChooseCallback.
 * setSelectedDay swaps in an outside array and re-renders all 21 cells.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.R;

/**
 * 一周授课时间表：7天 × 上午/下午/晚上 的格子，选中的格子打勾。
 * 第 part 行第 day 天(1-7)的格子对应 checkArray[day-1 + 7*part]，点击格子切换选中并回调 onChoose
 */
public class WeekTimeView extends LinearLayout {
	private static final String[] DAYS = { "一", "二", "三", "四", "五", "六", "日" };
	private static final String[] PARTS = { "上午", "下午", "晚上" };

	/**
	 * 21 slots = 7 days times 3 parts of the day.
	 */
	private boolean[] checkArray = new boolean[21];
	/**
	 * Indexed like checkArray, so render(i) finds the view for checkArray[i].
	 */
	private TextView[] cells = new TextView[21];
	private ChooseCallback callback;

	public WeekTimeView(Context context) {
		super(context);
		init(context);
	}

	public WeekTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);

		// 表头：星期
		LinearLayout header = createRow(context);
		// Empty corner cell, so the day names line up above the columns to the right of the
		// part-of-day labels.
		header.addView(createCell(context, ""));
		for (String day : DAYS) {
			header.addView(createCell(context, day));
		}
		addView(header);

		for (int part = 0; part < PARTS.length; part++) {
			LinearLayout row = createRow(context);
			row.addView(createCell(context, PARTS[part]));
			for (int day = 0; day < DAYS.length; day++) {
				// Example: Wednesday afternoon is day 2, part 1, giving 2 + 7 * 1 = 9.
				final int index = day + 7 * part;
				TextView cell = createCell(context, "");
				cell.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the field at click time, so after setSelectedDay a click changes
						// the caller's array.
						checkArray[index] = !checkArray[index];
						render(index);
						if (callback != null) {
							// The same array object is passed every time; a receiver that keeps it
							// sees later clicks unless it copies it.
							callback.onChoose(checkArray);
						}
					}
				});
				cells[index] = cell;
				row.addView(cell);
			}
			addView(row);
		}
	}

	private LinearLayout createRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView createCell(Context context, String text) {
		TextView cell = new TextView(context);
		// Width 0 with weight 1 shares each row equally among its 8 cells: the label and seven
		// days.
		cell.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		cell.setGravity(Gravity.CENTER);
		// Padding here is in raw pixels, not dp.
		cell.setPadding(0, 12, 0, 12);
		cell.setTextColor(getResources().getColor(R.color.black));
		cell.setText(text);
		return cell;
	}

	private void render(int index) {
		TextView cell = cells[index];
		cell.setSelected(checkArray[index]);
		cell.setText(checkArray[index] ? "✓" : "");
		cell.setBackgroundColor(getResources().getColor(checkArray[index] ? R.color.lightbluegreen : R.color.white));
	}

	/**
	 * 设置选中的时间段，长度 21
	 */
	public void setSelectedDay(boolean[] checkArray) {
		// Keeps the caller's array, not a copy. It needs at least 21 elements, or render throws
		// when indexing it.
		this.checkArray = checkArray;
		for (int i = 0; i < cells.length; i++) {
			render(i);
		}
	}

	public void setChooseCallback(ChooseCallback callback) {
		this.callback = callback;
	}

	public interface ChooseCallback {
		void onChoose(boolean[] checkArray);
	}
}
