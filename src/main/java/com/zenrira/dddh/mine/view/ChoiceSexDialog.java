/*
 * Tapping male or female sets the static CertificationActivity.user_sex to "male" or "female",
 * shows the matching label in the caller's TextView in black and closes the dialog. choice_bt
 * resets user_sex to an empty string and closes without changing the TextView. Since user_sex is
 * static, whichever instance handled the last tap decides what other code reads.
 */
package com.zenrira.dddh.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrira.dddh.R;
import com.zenrira.dddh.mine.activitys.CertificationActivity;

/**
 * 性别选择
 */
public class ChoiceSexDialog implements View.OnClickListener {
    Context context;
    private Button choice_bt;
    /**
     * textView is the caller's view; only the male and female taps write to it.
     */
    private TextView choice_female, choice_male, textView;
    Dialog dialog;

    public ChoiceSexDialog(Context con, TextView textView) {
        context = con;
        this.textView = textView;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.choice_sex);
        choice_bt = (Button) dialog.findViewById(R.id.choice_bt);
        choice_female = (TextView) dialog.findViewById(R.id.choice_female);
        choice_male = (TextView) dialog.findViewById(R.id.choice_male);
        choice_bt.setOnClickListener(this);
        choice_female.setOnClickListener(this);
        choice_male.setOnClickListener(this);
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
            case R.id.choice_male:
                CertificationActivity.user_sex = "male";
                textView.setText("男");
                textView.setTextColor(context.getResources().getColor(R.color.black));
                dismiss();
                break;
            case R.id.choice_female:
                CertificationActivity.user_sex = "female";
                textView.setText("女");
                textView.setTextColor(context.getResources().getColor(R.color.black));
                dismiss();
                break;
            case R.id.choice_bt:
                // An empty string, not null, marks that no sex is chosen, so readers of user_sex
                // can call string methods on it.
                CertificationActivity.user_sex = "";
                dismiss();
                break;
        }
    }
}
