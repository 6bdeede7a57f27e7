/*
 * Asks for a price in an EditText under a title the caller supplies. Confirm trims the input;
 * non-empty text is written into the caller's TextView with a "¥" prefix, the view is recolored
 * and the dialog closes. Empty input only shows a toast and leaves the dialog open. The text is
 * never parsed as a number, so any non-blank entry is accepted.
 */
package com.zenrira.dddh.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrira.dddh.R;

public class ChoicePriceDialog implements View.OnClickListener {
    Context context;
    private Dialog dialog;
    TextView textView;
    private TextView choice_title;
    private String text;
    private final EditText price_num;

    public ChoicePriceDialog(Context con, TextView textView1, String showStr){
        context=con;
        textView=textView1;
        text=showStr;
        dialog=new Dialog(context,R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.choice_price);
        price_num= (EditText) dialog.findViewById(R.id.price_num);
        choice_title= (TextView) dialog.findViewById(R.id.choice_title);
        // The title is set once from the constructor argument and is not changed later.
        choice_title.setText(text);
        dialog.findViewById(R.id.price_cencel).setOnClickListener(this);
        dialog.findViewById(R.id.price_sure).setOnClickListener(this);
    }

    public void show(){dialog.show();}

    public void dismiss(){dialog.dismiss();}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.price_sure:
                // Trimming makes whitespace-only input count as empty; for example, "  12 "
                // becomes "12" and is shown as "¥12".
                String price = price_num.getText().toString().trim();
                if (price.length()==0){
                    Toast.makeText(context,"请输入价格",Toast.LENGTH_SHORT).show();
                }
                if (price.length()>0){
                    Log.d("LOG","---价格----"+price);
                    textView.setText("¥"+price);
                    textView.setTextColor(context.getResources().getColor(R.color.bg_color));
                    dialog.dismiss();
                }
                break;
            case R.id.price_cencel:
                dialog.dismiss();
                break;
        }
    }
}
