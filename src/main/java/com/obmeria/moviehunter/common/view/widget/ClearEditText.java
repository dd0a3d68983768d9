/*
 * EditText with a clear button in the right compound-drawable slot and a divider line drawn along
 * its bottom edge. A text watcher shows the button while text is present and removes it when the
 * text becomes empty. A touch released over the button clears the text. The button is the right
 * drawable set in XML, or btn_delete when none is set.
 */
package com.obmeria.moviehunter.common.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.obmeria.moviehunter.R;

public class ClearEditText extends EditText {

    private Drawable clearIcon;
    private Paint dividerPaint;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.btn_delete);
        }
        // Bounds must be set because setCompoundDrawables draws each drawable with its own bounds.
        // The watcher runs only on edits, so until the first edit the button's visibility is
        // whatever the XML gave.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    setClearIconVisible(false);
                } else {
                    setClearIconVisible(true);
                }
            }
        });

        dividerPaint = new Paint();
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setColor(getResources().getColor(R.color.divider));
    }

    private void setClearIconVisible(boolean visible) {

        Drawable clearIcon = visible ? this.clearIcon : null;
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], clearIcon,
                getCompoundDrawables()[3]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint keeps its default stroke width of 0, a one-pixel hairline, drawn on the last
        // pixel row.
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area runs from the start of the right drawable area to the inner edge of
                // the right padding. With width 300, right padding 10 and total right padding 50,
                // x must lie strictly between 250 and 290.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                    // Turning the release into a cancel stops the superclass from handling it as
                    // an ordinary tap.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
