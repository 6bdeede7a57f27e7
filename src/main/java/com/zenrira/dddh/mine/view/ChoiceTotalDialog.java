/*
 * Shows a modal dialog with a caller-given title and one PickerView, and writes the picked entry
 * into a caller's TextView. The picker's select listener stores the entry in num. The confirm
 * button copies num out and closes the dialog, or shows a toast and stays open while num is empty.
 * Cancel closes the dialog without changing the TextView.
 */
package com.zenrira.dddh.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrira.dddh.R;

import java.util.List;

public class ChoiceTotalDialog implements View.OnClickListener {
	Context context;
	TextView textView;
	private Dialog dialog;
	private List<String> list1;
	private TextView choice_title;
	private String title;

	private String num;

	private final PickerView pickerView3;

	public ChoiceTotalDialog(Context con, List<String> list1,TextView textView,String title) {
		context = con;
		this.list1 = list1;
		this.title = title;
		// Stays empty until the picker calls onSelect, and the confirm check relies on that.
		num = "";
		this.textView = textView;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.choice_hour);
		
		choice_title =(TextView) dialog.findViewById(R.id.choice_title);
		choice_title.setText(title);

		dialog.findViewById(R.id.hour_cencel).setOnClickListener(this);
		dialog.findViewById(R.id.hour_sure).setOnClickListener(this);
		pickerView3 =(PickerView)dialog.findViewById(R.id.pickerView3);
		pickerView3.setData(list1);
		pickerView3.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				num = text;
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
		case R.id.hour_cencel:
			dialog.dismiss();
			break;
		case R.id.hour_sure:
			if (num.length() == 0) {
				ToastShow("请手动选择其中一项");
			}
			if (num.length() > 0) {
				textView.setText(num);
				// Uses the same bg_color as the other choice dialogs in this package.
				textView.setTextColor(context.getResources().getColor(
						R.color.bg_color));
				dialog.dismiss();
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
