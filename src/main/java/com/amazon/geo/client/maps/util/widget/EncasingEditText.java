/*
 * EditText that shows the soft keyboard when it gains focus and hides it when focus leaves, then
 * asks an optional TextEncaser to refresh its encasement. The encaser is given through
 * setTextEncaser and may stay null, in which case only the keyboard handling runs.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.amazon.client.framework.acf.Required;

/**
 * See {@link TextEncaser}.
 */
public class EncasingEditText extends EditText {

    private TextEncaser mTextEncaser;

    public EncasingEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EncasingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EncasingEditText(Context context) {
        super(context);
    }

    public void setTextEncaser(TextEncaser textEncaser) {
        mTextEncaser = textEncaser;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        InputMethodManager imm = Required.from(getContext(), InputMethodManager.class);
        if (focused) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding uses this view's window token, so it targets the window the field belongs to.
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
        
        // Runs after the keyboard call on every focus change, whether focus was gained or lost.
        if (mTextEncaser != null) {
            mTextEncaser.updateEncasement();
        }
    }
}
