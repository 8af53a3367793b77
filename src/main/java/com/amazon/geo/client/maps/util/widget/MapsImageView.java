/*
 * An ImageView exposed through BaseImageView: the overridden setters only forward to ImageView,
 * and getView lets callers holding the interface use the same object as an Android View.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MapsImageView extends ImageView implements BaseImageView
{

    public MapsImageView(Context context)
    {
        super(context);
    }

    public MapsImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MapsImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
    }

    @Override
    public void setVisibility(int visbility)
    {
        super.setVisibility(visbility);
    }

    /**
     * @return this
     */
    @Override
    public View getView()
    {
        // The view and the interface are one object, so no wrapper view exists.
        return this;
    }

}
