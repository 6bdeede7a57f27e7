/*
 * Lets the user pick weekdays with seven check boxes. On confirm, each checked box appends its day
 * character to jsonArray, and the characters are joined into a display string. The array is then
 * stored in PriceManagerActivity's static dayPeriodArray or nightPeriodArray, chosen by the static
 * isDayPeriod flag. That flag is read only at confirm time, so the caller must set it before the
 * user confirms. Cancel closes without touching either array.
 */
package com.zenrira.dddh.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrira.dddh.R;
import com.zenrira.dddh.mine.activitys.PriceManagerActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class ChoicePeriodDialog implements View.OnClickListener {
    Context context;
    private Dialog dialog;
    TextView textView;
    /**
     * Created once in the constructor. After a confirm this same object is shared with
     * PriceManagerActivity.
     */
    private JSONArray jsonArray;
    private final CheckBox period_box1;
    private final CheckBox period_box2;
    private final CheckBox period_box3;
    private final CheckBox period_box4;
    private final CheckBox period_box5;
    private final CheckBox period_box6;
    private final CheckBox period_box7;

    public ChoicePeriodDialog(Context con, TextView textView1) {
        context = con;
        textView = textView1;
        dialog = new Dialog(context, R.style.dialog);
        jsonArray=new JSONArray();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.choice_period);
        dialog.findViewById(R.id.period_sure).setOnClickListener(this);
        dialog.findViewById(R.id.period_cencel).setOnClickListener(this);
        period_box1 = (CheckBox) dialog.findViewById(R.id.period_box1);
        period_box2 = (CheckBox) dialog.findViewById(R.id.period_box2);
        period_box3 = (CheckBox) dialog.findViewById(R.id.period_box3);
        period_box4 = (CheckBox) dialog.findViewById(R.id.period_box4);
        period_box5 = (CheckBox) dialog.findViewById(R.id.period_box5);
        period_box6 = (CheckBox) dialog.findViewById(R.id.period_box6);
        period_box7 = (CheckBox) dialog.findViewById(R.id.period_box7);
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
            case R.id.period_sure:
                // The boxes are read from 1 to 7, so the array follows box order, not the order in
                // which they were ticked.
                if (period_box1.isChecked()) {
                    jsonArray.put("一");
                }
                if (period_box2.isChecked()) {
                    jsonArray.put("二");
                }
                if (period_box3.isChecked()) {
                    jsonArray.put("三");
                }
                if (period_box4.isChecked()) {
                    jsonArray.put("四");
                }
                if (period_box5.isChecked()) {
                    jsonArray.put("五");
                }
                if (period_box6.isChecked()) {
                    jsonArray.put("六");
                }
                if (period_box7.isChecked()) {
                    jsonArray.put("日");
                }
                // With no box checked the dialog stays open and shows a toast. For example, with
                // boxes 1 and 3 checked the array is ["一","三"], period becomes " 一 三" and the
                // label reads "周 一 三".
                if (jsonArray.length()>0) {
                    String period="";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // Every element is preceded by a space, which is why the built string
                            // starts with one.
                            period=period+" "+jsonArray.getString(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // isDayPeriod decides which slot receives the array. The array object itself is
                    // stored, not a copy.
                    if (PriceManagerActivity.isDayPeriod){
                        PriceManagerActivity.dayPeriodArray=jsonArray;
                    }else if (!PriceManagerActivity.isDayPeriod){
                        PriceManagerActivity.nightPeriodArray=jsonArray;
                    }
                    Log.d("LOG","---重复周期----"+period);
                    // Writes the label into the caller's TextView and switches its color to
                    // bg_color.
                    textView.setText("周"+period);
                    textView.setTextColor(context.getResources().getColor(R.color.bg_color));
                    dialog.dismiss();
                }else {
                    Toast.makeText(context,"请选择周期",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.period_cencel:
                dialog.dismiss();
                break;
        }
    }
}
