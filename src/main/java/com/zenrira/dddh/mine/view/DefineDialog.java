/*
 * Shows a modal message dialog with a title, a body text and one button, and hands button clicks
 * to the caller's btCallback. setContent and setTitle only set text on views that already exist,
 * so they work before or after show().
 */
package com.zenrira.dddh.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrira.dddh.R;

public class DefineDialog implements View.OnClickListener {
	Context context;
	TextView textView,dialog_text;
	Button sure;
	Dialog dialog;
	private btCallback mCallback;

	public  interface btCallback{
		public void click(View view);
	}

	public DefineDialog(Context con, btCallback btCallback) {
		context = con;
		// Must not be null, because onClick calls it without a check.
		mCallback = btCallback;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.my_dialog);
		
		textView = (TextView) dialog.findViewById(R.id.textview);
		dialog_text =(TextView) dialog.findViewById(R.id.dialog_text);
		sure =(Button) dialog.findViewById(R.id.dialog_bt);	
		sure.setOnClickListener(this);
	}
	
	public void setContent(String content){
		textView.setText(content);
	}
	public void setTitle(String title){
		dialog_text.setText(title);
	}
	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * The dialog does not close itself here; the callback must call dismiss() if the click should
	 * end it.
	 */
	@Override
	public void onClick(View v) {
		mCallback.click(v);
	}
}
