/*
 * Two radio buttons pick an on or off state. Confirm writes "开启" in bg_color when the first is
 * checked, or "关闭" in gray_deep when the second is checked, into the caller's TextView. The dialog
 * closes after confirm and after cancel.
 */
package com.zenrira.dddh.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrira.dddh.R;

public class ChoiceStatusDialog implements View.OnClickListener {
    Context context;
    Dialog dialog;
    TextView textView;
    private final RadioButton status_radio1;
    private final RadioButton status_radio2;

    public ChoiceStatusDialog(Context con,TextView textView1){
        context=con;
        textView=textView1;
        dialog=new Dialog(context,R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.choice_status_dialog);
        status_radio1= (RadioButton) dialog.findViewById(R.id.status_radio1);
        status_radio2= (RadioButton) dialog.findViewById(R.id.status_radio2);
        dialog.findViewById(R.id.status_sure).setOnClickListener(this);
        dialog.findViewById(R.id.status_cencel).setOnClickListener(this);
    }

    public void show(){dialog.show();}

    public void dismiss(){dialog.dismiss();}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.status_cencel:
                dialog.dismiss();
                break;
            case R.id.status_sure:
                // The first button is tested first, so it takes precedence. If neither is checked,
                // the TextView keeps its old text, but the dialog still closes below.
                if (status_radio1.isChecked()){
                    textView.setText("开启");
                    textView.setTextColor(context.getResources().getColor(R.color.bg_color));
                }else if (status_radio2.isChecked()){
                    textView.setText("关闭");
                    textView.setTextColor(context.getResources().getColor(R.color.gray_deep));
                }
                dialog.dismiss();
                break;
        }
    }
}
