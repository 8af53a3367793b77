package com.amazon.geo.client.maps.util.widget;

import com.amazon.geo.client.maps.common.R;

/**
 * An ImageButton that changes give appearance based on a set of changing states
 * to control the various steps of a flow.
 * 
 * 
 */
public interface FlowButton extends ViewFacade {
    /**
     * Declaration order differs from style order (CANCEL 1, NEXT 0, SUBMIT 2). Use getStyleable(),
     * not ordinal().
     */
    public enum FlowButtonState {
        /**
         * No use action currently possible. In another phase,
         * the user action can be canceled by going back to a previous phase.
         */
        CANCEL(1, R.string.cancel), //

        /**
         * The user can interact with the application and go to the next possible
         * state
         */
        NEXT(0, R.string.next), //

        /** The user can perform a final action */
        SUBMIT(2, R.string.submit), //
        /**
         * The semicolon on its own line lets constants be added without touching the previous one.
         */
        ;

        private final int mStyleable;
        private final int mStringRes;

        public int getStyleable() {
            return mStyleable;
        }

        public int getStringResource() {
            return mStringRes;
        }

        private FlowButtonState(final int styleable, final int stringResource) {
            mStyleable = styleable;
            mStringRes = stringResource;
        }
    }

    /**
     * New buttons start in CANCEL unless set otherwise.
     */
    public static final FlowButtonState DEFAULT_STATE = FlowButtonState.CANCEL;

    void setState(FlowButtonState newState);

    FlowButtonState getState();
}
