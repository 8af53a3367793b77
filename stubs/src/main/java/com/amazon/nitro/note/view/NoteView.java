// Stand-in for the stylus device's note library (Nitro note).
package com.amazon.nitro.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.nitro.ink.Stroke;
import com.amazon.nitro.note.controller.NoteController;

/**
 * Stand-in for the stylus device's note library (Nitro note): a view that shows the ink of a note
 * over its background, and gives the whole as an image.
 */
public class NoteView extends View {
    private final Paint mInkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final NoteController mController = new NoteController(new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    });

    public NoteView(Context context) {
        this(context, null);
    }

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInkPaint.setColor(Color.BLUE);
        mInkPaint.setStrokeWidth(4f);
    }

    /**
     * Sets how the view takes ink (note mode on or off). The stand-in takes ink only through its
     * controller, so there is nothing to switch.
     */
    public void setNoteViewAttributes(int attributes) {
    }

    public NoteController getNoteController() {
        return mController;
    }

    public void clear() {
        mController.clear();
    }

    /**
     * @return the background and ink as a bitmap, or null before the view has a size
     */
    public Bitmap getImage() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(image));
        return image;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke samples are in screen pixels.
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        for (Stroke stroke : mController.getNoteModel(false).getChildren()) {
            for (int i = 1; i < stroke.getStylusData().size(); i++) {
                canvas.drawLine(stroke.getX(i - 1) - origin[0], stroke.getY(i - 1) - origin[1],
                        stroke.getX(i) - origin[0], stroke.getY(i) - origin[1], mInkPaint);
            }
        }
    }
}
