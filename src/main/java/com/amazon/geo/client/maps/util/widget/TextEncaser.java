package com.amazon.geo.client.maps.util.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shows one particular text of an {@link EncasingEditText} (e.g. "Current Location") encased:
 * while the field holds exactly that text, the text is drawn as a picture of a template
 * {@link TextView} (one for the focused field, one for the unfocused), so it can have its own
 * font and icon without changing the field's font or hint. The templates are only drawn, never
 * added to a layout, so several fields may share them.
 */
public class TextEncaser implements TextWatcher {
    private final EditText mEditText;
    private final TextView mNotFocusedEncasement;
    private final TextView mFocusedEncasement;
    private final String mEncasedString;

    private TextEncaser(final EditText editText, final TextView notFocusedEncasement,
            final TextView focusedEncasement, final String encasedString) {
        mEditText = editText;
        mNotFocusedEncasement = notFocusedEncasement;
        mFocusedEncasement = focusedEncasement;
        mEncasedString = encasedString;
    }

    /**
     * Creates the encaser and keeps the field's encasement up to date as its text changes.
     */
    public static TextEncaser create(final EncasingEditText editText,
            final TextView notFocusedEncasement, final TextView focusedEncasement,
            final String encasedString) {
        final TextEncaser encaser = new TextEncaser(editText, notFocusedEncasement,
                focusedEncasement, encasedString);
        editText.addTextChangedListener(encaser);
        encaser.updateEncasement();
        return encaser;
    }

    /**
     * Encases the field's text if it is the encased string (drawn with the template for the
     * field's focus state), and removes the encasement otherwise.
     */
    public void updateEncasement() {
        final Editable text = mEditText.getText();
        for (final Encasement span : text.getSpans(0, text.length(), Encasement.class)) {
            text.removeSpan(span);
        }
        if (text.length() > 0 && mEncasedString.contentEquals(text)) {
            final TextView template =
                    mEditText.hasFocus() ? mFocusedEncasement : mNotFocusedEncasement;
            text.setSpan(new Encasement(draw(template)), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private BitmapDrawable draw(final TextView template) {
        template.setText(mEncasedString);
        template.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int width = Math.max(1, template.getMeasuredWidth());
        final int height = Math.max(1, template.getMeasuredHeight());
        template.layout(0, 0, width, height);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        template.draw(new Canvas(bitmap));
        final BitmapDrawable drawable =
                new BitmapDrawable(mEditText.getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        updateEncasement();
    }

    /** Marks the spans this encaser sets. */
    private static final class Encasement extends ImageSpan {
        Encasement(final BitmapDrawable drawable) {
            super(drawable, ImageSpan.ALIGN_BASELINE);
        }
    }
}
