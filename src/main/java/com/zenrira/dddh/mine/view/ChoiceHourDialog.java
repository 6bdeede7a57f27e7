/*
 * Shows a dialog holding a PickerView filled from the list the caller passes in. Each picker
 * selection is stored in num. Confirm copies num into the caller's TextView, recolors that view
 * with bg_color and closes; cancel only closes. Touches outside the dialog do not dismiss it.
 */
package com.zenrira.dddh.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrira.dddh.R;

import java.util.List;

public class ChoiceHourDialog implements View.OnClickListener {
    Context context;
    private Dialog dialog;
    TextView textView;
    private String num;
    private List<String> list1;
    private final PickerView pickerView3;

    public ChoiceHourDialog(Context con, List<String> list1, TextView textView1){
        context=con;
        this.list1=list1;
        // num changes only when the picker reports a selection. Until then it stays empty, so
        // confirming shows a toast and keeps the dialog open, even if the picker already shows an
        // item.
        num="";
        textView=textView1;
        dialog=new Dialog(context,R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.choice_hour);
        dialog.findViewById(R.id.hour_cencel).setOnClickListener(this);
        dialog.findViewById(R.id.hour_sure).setOnClickListener(this);
        pickerView3 = (PickerView) dialog.findViewById(R.id.pickerView3);
        pickerView3.setData(list1);
        pickerView3.setOnSelectListener(new PickerView.onSelectListener() {
            public void onSelect(String text) {
                num=text;
            }
        });

    }

    public void show(){dialog.show();}

    public void dismiss(){dialog.dismiss();}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hour_sure:
                // The two checks cover complementary cases, so exactly one branch runs for each
                // confirm tap.
                if (num.length()==0){
                    ToastShow("请选择服务时长");
                }
                if (num.length()>0) {
                    textView.setText(num);
                    textView.setTextColor(context.getResources().getColor(R.color.bg_color));
                    dialog.dismiss();
                }
                break;
            case R.id.hour_cencel:
                dialog.dismiss();
                break;
        }
    }
    private void ToastShow(String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }
}
