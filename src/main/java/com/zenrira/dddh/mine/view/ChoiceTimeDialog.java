/*
 * Shows a modal dialog with two PickerViews for a start and an end time and writes the pair as
 * "begin-end" into a caller's TextView. Each picker's select listener stores its text in
 * begin_time or end_time. The confirm button checks both values before accepting them. Cancel
 * dismisses the dialog without changing the TextView.
 */
package com.zenrira.dddh.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrira.dddh.R;

import java.util.List;

public class ChoiceTimeDialog implements View.OnClickListener {
	Context context;
	TextView textView;
	private Dialog dialog;
	private List<String> list1;
	private List<String> list2;
	
	/**
	 * Both stay empty until the matching picker reports a selection through onSelect, so
	 * confirming before any selection triggers the empty-field toasts.
	 */
	private String begin_time,end_time;
	
	private final PickerView pickerView1,pickerView2;

	public ChoiceTimeDialog(Context con,List<String> list1,List<String> list2,TextView textView) {
		context = con;
		this.list1 = list1;
		begin_time = "";
		end_time = "";
		this.list2 = list2;
		this.textView = textView;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.choice_time);

		dialog.findViewById(R.id.time_cencel).setOnClickListener(this);
		dialog.findViewById(R.id.time_sure).setOnClickListener(this);
		pickerView1 =(PickerView)dialog.findViewById(R.id.pickerView1);
		pickerView2 =(PickerView)dialog.findViewById(R.id.pickerView2);
		pickerView1.setData(list1);
		pickerView1.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				begin_time = text;
			}
		});
		pickerView2.setData(list2);
		pickerView2.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				end_time = text;
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_cencel:
			dialog.dismiss();
			break;
		case R.id.time_sure:
			// The two checks are separate, so with nothing picked both toasts are shown.
			if(begin_time.length() == 0){
				ToastShow("请选择开始时间");
			}
			if(end_time.length() == 0){
				ToastShow("请选择结束时间");
			}
			if(begin_time.length() > 0 && end_time.length() > 0){
				// An end of "01:00" is accepted with any start, so a span such as "22:00-01:00"
				// that crosses midnight skips the hour comparison.
				if(end_time.equals("01:00")){
					textView.setText(begin_time + "-" + end_time);
					textView.setTextColor(context.getResources().getColor(R.color.bg_color));
					dialog.dismiss();
				}else{
					// The hour is the text before the last three characters, so entries must look
					// like "HH:MM": "09:00" gives 9 and "18:00" gives 18, and a non-numeric hour
					// makes parseInt throw NumberFormatException.
					int begin = Integer.parseInt(begin_time.substring(0,begin_time.length() - 3));
					int end = Integer.parseInt(end_time.substring(0,end_time.length() - 3));
					// Only whole hours are compared, so "09:00" to "09:30" counts as equal and is
					// rejected with a toast.
					if(begin < end){
						textView.setText(begin_time + "-" + end_time);
						textView.setTextColor(context.getResources().getColor(R.color.bg_color));
						dialog.dismiss();
					}else{
						ToastShow("开始时间不能大于或等于结束时间");
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void ToastShow(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}
}
