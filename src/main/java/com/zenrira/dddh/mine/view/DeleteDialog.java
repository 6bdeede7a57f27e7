/*
 * Wraps a styled Dialog that shows delete_dialog, with a text line and two buttons, and serves as
 * the click listener for both buttons.
 */
package com.zenrira.dddh.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenrira.dddh.R;

/**
 * 删除确认框: 确定交给回调(由回调自己 dismiss), 取消直接关闭
 */
public class DeleteDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private TextView content;
    private deleteCallback mCallback;

    public interface deleteCallback {
        void click(View view);
    }

    public DeleteDialog(Context con, deleteCallback callback) {
        context = con;
        mCallback = callback;
        // Built in the constructor, so setContent can run before show, and the same instance can
        // be shown again.
        dialog = new Dialog(context, R.style.dialog);
        // Outside taps never close it; only cancel, or a dismiss call from the callback, does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.delete_dialog);
        content = (TextView) dialog.findViewById(R.id.delete_content);
        dialog.findViewById(R.id.delete_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.delete_sure).setOnClickListener(this);
    }

    public void setContent(String text) {
        content.setText(text);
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
            case R.id.delete_sure:
                // With no callback the confirm button does nothing, and the dialog stays open.
                if (mCallback != null) {
                    mCallback.click(v);
                }
                break;
            case R.id.delete_cancel:
                dialog.dismiss();
                break;
        }
    }
}
