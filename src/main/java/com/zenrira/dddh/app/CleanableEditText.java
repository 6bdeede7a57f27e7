/*
 * EditText whose right compound drawable works as a clear button. A text watcher shows the
 * drawable only while the field has text, and a touch-up in the right-hand strip empties the
 * field. The drawable is chosen once in init and kept in clearDrawable, so any other right
 * drawable is replaced on the next text change.
 */
package com.zenrira.dddh.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: 有内容时右侧显示清除图标, 点它清空内容.
 */
public class CleanableEditText extends EditText {

    private Drawable clearDrawable;

    public CleanableEditText(Context context) {
        super(context);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 布局里给了 drawableRight 就用它, 否则用系统的删除图标
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
            // The fallback icon is sized from the text size: 14px text gives 14 * 1.2 = 16.8,
            // truncated to a 16px square.
            int size = (int) (getTextSize() * 1.2f);
            // A zero text size would give an invisible icon, so 20dp is used instead, e.g. 40px at
            // density 2.
            if (size <= 0) {
                size = (int) (20 * getResources().getDisplayMetrics().density);
            }
            // setCompoundDrawables uses the drawable's existing bounds, so they must be set before
            // the drawable is shown.
            clearDrawable.setBounds(0, 0, size, size);
        } else {
            // A drawable from the layout keeps its natural size.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // This first call applies the rule to text set from XML before the watcher existed, and an
        // empty field hides a layout-supplied icon too.
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = length() > 0 ? clearDrawable : null;
        // Skipping the set when nothing changes avoids resetting the drawables on every keystroke.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 图标区域(含图标与文字的间距)
            int left = getWidth() - getPaddingRight() - clearDrawable.getBounds().width()
                    - getCompoundDrawablePadding();
            // Example: width 500, right padding 20, icon 40 and drawable padding 10 give left =
            // 430, so an up at x 430 to 500 clears the text.
            if (event.getX() >= left && event.getX() <= getWidth()) {
                setText("");
                // The up event is consumed here, so super never receives it.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
