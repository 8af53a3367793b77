package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.routing.PanelEventListener;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.widget.GalleryView;

import java.security.InvalidParameterException;

/**
 * The base class for each of the views we can place on a Panel. The two responsibilities of
 * PanelView are to display a content object on screen, and convey to the Panel what that object is.
 * 
 */
public abstract class PanelView extends RelativeLayout implements GalleryView.OnSelectedListener {
    /**
     * Each id equals the constant's ordinal, so adding or reordering constants must keep the two
     * in step.
     */
    public enum PanelType {
        ORIGIN(0), DEPARTURE(1), MANEUVER(2), DESTINATION(3), PROBLEM(4), PTMANEUVER(5), WARNING(6);
        /**
         * A pre-defined id for each of the panel types that we use on Routing Panels.
         */
        public final int id;

        PanelType(int id) {
            this.id = id;
        }
    }

    private Object mContent;
    protected MessageFormatter mFormatter;
    private boolean mFinishInflateCalled;
    protected PanelEventListener mListener;
    /**
     * Stays false until setStepIndex() is called; subclasses then fall back to a description
     * without a position.
     */
    protected boolean mStepIndexSet = false;
    protected int mStepIndex;
    protected int mStepCount;

    public PanelView(Context context) {
        super(context);
        mFinishInflateCalled = false;
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFinishInflateCalled = false;
    }

    public PanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFinishInflateCalled = false;
    }

    /**
     * Set the index of the step within the panel. This is important in refreshing the content
     * description because it allows us to tell talkback where we are, e.g.
     * "You're at step 2 of a list of 3 navigation steps".
     * 
     * @param index index of the step in the panel in a zero based list.
     * @param count number of steps in the panel.
     */
    public void setStepIndex(int index, int count) {
        // This does not refresh the content description; the new position is only used at the next
        // bind() with different content.
        mStepIndexSet = true;
        mStepIndex = index;
        mStepCount = count;
    }

    /**
     * Bind content to the view.
     * 
     * @param content the content to bind.
     */
    public void bind(Object content) {
        // InvalidParameterException is an IllegalArgumentException. Content equal to the bound
        // object is skipped entirely, so rebinding an equal object never refreshes the view.
        if (content == null) {
            throw new InvalidParameterException("content cannot be null");
        } else if (!content.equals(mContent)) {
            // Content is stored before refresh() so getContent() works there, and the description
            // runs last because subclasses read the text refresh() sets.
            setContent(content);
            refresh();
            refreshContentDescription();
        }
    }

    /**
     * Refresh the view with the updated content.
     */
    protected void refresh() {
        // Refreshing before bind() or before inflation has finished is rejected here for every
        // subclass.
        if (mContent == null) {
            throw new IllegalStateException(
                    "PanelView has not been bound. Call bind() first.");
        } else if (!mFinishInflateCalled) {
            throw new IllegalStateException(
            "PanelView has not finished inflating, cannot call refresh()"); // this should never occur
        }
    }

    /**
     * Explicityly allow non-implementation of refreshContentDescription for inheritance passthrough.
     * Content description is relevant to accessibility only.
     */
    protected void refreshContentDescription() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Get required services
        mFinishInflateCalled = true;
        // Subclasses call super.onFinishInflate() first, so mFormatter is set before they look up
        // their own views.
        mFormatter = Required.from(getContext(), MessageFormatter.class);
    }

    /**
     * Set the content for the panel.
     * 
     * @param content content to set on the panel.
     */
    protected void setContent(Object content) {
        mContent = content;
    }

    /**
     * Get the content for the panel. Use this to determine which object we're working on.
     */
    protected Object getContent() {
        return mContent;
    }

    /**
     * Set the panel event listener, which is notified through onHeightChanged().
     * 
     * @param listener panel event listener
     */
    public void setPanelEventListener(PanelEventListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only height changes are reported; a change in width alone never notifies the listener.
        if (mListener != null) {
            if (h != oldh) {
                mListener.onHeightChanged();
            }
        }
    }

    /**
     * Newly selected PanelView listens to itself via an {@link GalleryView.OnSelectedListener}.
     */
    @Override
    public void onSelected() {
        // Only the selected panel in the gallery is reachable by accessibility services; the
        // others are hidden.
        Accessibility.makeAccessible(this);
    }

    @Override
    public void onDeselected() {
        Accessibility.makeInaccessible(this);
    }

}
