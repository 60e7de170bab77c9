package com.talvirex.takenmate.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Six one-digit boxes for a PIN or code. Typing a digit moves to the next box and backspace in an
 * empty box moves back to the previous one.
 */
public class Pinview extends LinearLayout {

    private static final int PIN_LENGTH = 6;

    private final EditText[] boxes = new EditText[PIN_LENGTH];

    public Pinview(Context context) {
        super(context);
        init(context);
    }

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Pinview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int boxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        for (int i = 0; i < PIN_LENGTH; i++) {
            final int index = i;
            EditText box = new EditText(context);
            box.setGravity(Gravity.CENTER);
            box.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setSingleLine(true);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LayoutParams params = new LayoutParams(boxSize, LayoutParams.WRAP_CONTENT);
            params.setMargins(gap, 0, gap, 0);
            box.setLayoutParams(params);

            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 1 && index < PIN_LENGTH - 1) {
                        boxes[index + 1].requestFocus();
                    }
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && boxes[index].getText().length() == 0 && index > 0) {
                        boxes[index - 1].setText("");
                        boxes[index - 1].requestFocus();
                        return true;
                    }
                    return false;
                }
            });

            boxes[i] = box;
            addView(box);
        }
    }

    /**
     * The digits entered so far, in box order.
     */
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (EditText box : boxes) {
            value.append(box.getText().toString());
        }
        return value.toString();
    }

    public void clearValue() {
        for (EditText box : boxes) {
            box.setText("");
        }
        boxes[0].requestFocus();
    }
}
