/*
 * Turns an edit field into a date field: keyboard input and focus are turned off, so a click opens
 * a DatePickerDialog that starts on the date in the current text, and the chosen date is written
 * back as yyyy-MM-dd.
 */
package com.rallara.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期输入框：不能用键盘输入，点击后弹出日期选择框，选中的日期以yyyy-MM-dd写入
 */
public class DateEditText extends EditText {

	/**
	 * One formatter both parses the current text and formats the picked date, so the shown text
	 * and the parsed value always share the yyyy-MM-dd pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public DateEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_NULL);
		setFocusable(false);
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
	}

	/**
	 * 显示日期选择框，以当前文本的日期为初始值，不能解析时为今天
	 */
	private void showDateDialog() {
		Calendar calendar = Calendar.getInstance();
		try {
			// Empty or malformed text makes parse throw ParseException, and the picker then opens
			// on today.
			calendar.setTime(format.parse(getText().toString().trim()));
		} catch (ParseException e) {
			calendar = Calendar.getInstance();
		}
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				// The picker's monthOfYear is zero-based like Calendar.MONTH, so it is passed
				// through unchanged; picking March gives 2 and formats as -03-.
				c.set(year, monthOfYear, dayOfMonth);
				setText(format.format(c.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
