package com.amazon.client.framework.mvcp.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseArray;

import java.net.URI;

/**
 * Helper to allow to define rules that access xml data to define if a {@link com.amazon.client.framework.mvcp.presentation.Presentation}'s property
 * is enabled or disabled based on the {@link RootController} "State".
 * <p>Usage:</p>
 * <code>
 *  mAttributeHelper = new StatefulAttributeHelper.StatefulAttributeHelperBuilder(getRootController())
 *       .setObserver(new AttributeObserver())
 *       .addEnableRule(R.id.action_my_item, R.styleable.TestRootState, R.styleable.TestRootState_isEnabledForState, null).build();
 * </code>
 */
public class StatefulAttributeHelper {
    /**
     * Chooses which list wins when the state matches both an include and an exclude entry. The
     * other list is consulted only when the favored one has no match.
     */
    public enum MatchOrder {
        INCLUDE_FIRST,
        EXCLUDE_FIRST
    }

    /**
     * Keyed by the rule id given to addEnableRule, with at most one rule per id.
     */
    private final SparseArray<Rule> mRules;
    private final RootController mRootController;
    private final StatefulAttributeListener mObserver;

    public RootController getRootController() {
        return mRootController;
    }

    /**
     * Turn on observer. Rules are only applied if this is on.
     */
    public void startObserver() {
        // Without a listener or a root controller this does nothing, so no rules are ever applied.
        if ((mObserver != null) && (mRootController != null)) {
            // Root state changes are ignored while the listener's helper reference is null, so it
            // is set before observing starts.
            mObserver.mAttributeHelper = this;
            // Applies the rules once right away, so the view matches the current state before any
            // change arrives.
            mObserver.onApplyStateRules(this);
            mRootController.startObservingController(mObserver);
        }
    }

    /**
     * Turn off the observer. Nothing happens if this is off.
     */
    public void stopObserver() {
        if (mObserver != null) {
            // With the reference cleared, any callback that still arrives does nothing.
            mObserver.mAttributeHelper = null;
            if (mRootController != null) {
                mRootController.stopObservingController(mObserver);
            }
        }
    }

    /**
     * This should be used by the presentation to figure out its enabled attribute.
     * <p>
     * When in the root state it finds the first match in the include rules and exclude rules.
     * If a match is found in the include rules, it will return true and ignore any match in the
     * exclude rules.
     * </p>
     * If no rules are found, then the attribute is unmodified.
     * @param ruleId The id the rule was added with in builder().addEnableRule
     * @param enableByDefault If no rules are defined or matched, this setting is returned
     * @return If the rule should be resolved
     */
    public boolean isEnabled(int ruleId, boolean enableByDefault) {
        return isEnabled(ruleId, enableByDefault, MatchOrder.INCLUDE_FIRST);
    }

    /**
     * This should be used by the presentation to figure out its enabled attribute.
     * <p>
     *     When in the root state it finds the first match in the include rules and exclude rules.
     *</p>
     * @param ruleId The id the rule was added with in builder().addEnableRule
     * @param attributeDefault If no rules are defined or matched, this setting is returned
     * @param matchOrderType Pick to favor the include rules or the exclude rules. If a match can be found in both,
     *                       the favored style will be used. If no match is found in the favored style, the other style will
     *                       be used
     * @return If the rule should be resolved
     */
    public boolean isEnabled(int ruleId, boolean attributeDefault, MatchOrder matchOrderType) {
        // An unknown id has no rule, so the default is returned.
        Rule r = mRules.get(ruleId);
        boolean rtn = attributeDefault;

        if (r != null) {
            // Matching is by prefix on the string form of the root state. An entry "a/b" matches
            // the states "a/b" and "a/b/c".
            String curState = mRootController.getRootState().toString();
            // Example: include ["a"], exclude ["a/b"], state "a/b/c". INCLUDE_FIRST returns true
            // and EXCLUDE_FIRST returns false.
            if (MatchOrder.INCLUDE_FIRST == matchOrderType) {
                if (r.doesStateInclude(curState)) {
                    rtn = true;
                } else if (r.doesStateExclude(curState)) {
                    rtn = false;
                }
            } else {
                if (r.doesStateExclude(curState)) {
                    rtn = false;
                } else if (r.doesStateInclude(curState)) {
                    rtn = true;
                }
            }
        }

        return rtn;
    }

    /**
     * Takes over the builder's rule map, and build() drops the builder's own reference to it.
     */
    private StatefulAttributeHelper(RootController rootController, SparseArray<Rule> rules, StatefulAttributeListener listener) {
        mRules = rules;
        mObserver = listener;
        mRootController = rootController;
    }

    /**
     * A listener keeps a single helper reference, so starting it from a second helper rebinds it
     * to that helper.
     */
    public static abstract class StatefulAttributeListener implements ControllerObserver {
        private StatefulAttributeHelper mAttributeHelper;

        protected StatefulAttributeListener() {
        }

        /**
         * Called when the observer starts and whenever the root state changes. Manipulate the view here
         */
        protected abstract void onApplyStateRules(StatefulAttributeHelper rulesResolver);

        @Override
        final public void onRootStateChange(Controller enteredController, URI oldState, URI newState) {
            if (mAttributeHelper != null) {
                onApplyStateRules(mAttributeHelper);
            }
        }

        @Override
        final public void onEnteredStateChange(Controller changedController, boolean isEntered) {
        }
    }


    public static class StatefulAttributeHelperBuilder {
        private Context mContext;
        private SparseArray<Rule> mRules;
        private TypedArray mStyleables;
        private int[] mStyleablesKey;
        private StatefulAttributeListener mObserver;
        private RootController mRootController;

        /**
         * Start up the builder and create the map of styleable text attributes. Use build to lock in the rules.
         */
        public StatefulAttributeHelperBuilder(RootController rootController) {
            // The theme used to read the rule lists comes from this controller's activity context.
            if (rootController == null) {
                throw new IllegalArgumentException("A valid root controller is required.");
            }
            mRootController = rootController;
            mContext = rootController.getActivityContext();
            mRules = new SparseArray<Rule>();
        }

        /**
         * Set the actual component that needs to get the callbacks and manipulate the attributes
         */
        public StatefulAttributeHelperBuilder setObserver(StatefulAttributeListener observer) {
            mObserver = observer;
            return this;
        }

        /**
         * Add an enable rule to the state map. This rule ties an include and an exclude attribute
         * to the enabled state looked up with {@link #isEnabled(int, boolean)}.
         * @param stateRuleId An int that will be used to look up this rule later.
         * @param themeAttrs The styleable required to look up the settings Ex: R.styleable.TestRootState
         * @param includeAttrRef Specify which attr gives an INCLUDE list style. Use R.styleable.TestRootState_isEnabledForState if you don't know what to use here
         * @param excludeAttrRef Specify which attr gives an EXCLUDE list style. Use R.styleable.TestRootState_isEnabledForStateExcept if you don't know what to use here
         * @return {@code this} The builder
         */
        public StatefulAttributeHelperBuilder addEnableRule(int stateRuleId, int[] themeAttrs, Integer includeAttrRef, Integer excludeAttrRef) {
            // A rule with neither list could never match, so both null is rejected.
            if (includeAttrRef == excludeAttrRef) {
                if (includeAttrRef == null) {
                    throw new IllegalArgumentException("no inputs to rules!?");
                } else {
                    throw new IllegalArgumentException("Include and exclude rules can't be the same attribute.");
                }
            }

            //update/free the current styled attributes
            if (themeAttrs != mStyleablesKey) {
                // Consecutive rules passing the same styleable array (same reference) reuse one
                // TypedArray. Switching arrays recycles the old one first, so only one is held at
                // a time.
                if (mStyleables != null) {
                    mStyleables.recycle();
                }
                mStyleablesKey = themeAttrs;
                mStyleables = mContext.getTheme().obtainStyledAttributes(themeAttrs);
            }

            // An omitted attribute leaves its list null, and a null list never matches any state.
            CharSequence[] start = null;
            if (includeAttrRef != null) {
                start = mStyleables.getTextArray(includeAttrRef);
            }
            CharSequence[] stop = null;
            if (excludeAttrRef != null) {
                stop = mStyleables.getTextArray(excludeAttrRef);
            }

            Rule rule = new Rule(start, stop);
            // Adding the same id again replaces the earlier rule.
            mRules.put(stateRuleId, rule);

            return this;
        }

        /**
         * Build the helper
         */
        public StatefulAttributeHelper build() {
            //avoid copying the items by just making new and stealing up our metadata
            SparseArray<Rule> newCompiledRules = mRules;
            StatefulAttributeListener listener = mObserver;
            RootController rootController = mRootController;

            //clean up the garbo
            mRootController = null;
            // The builder is single-use: once the context and rule map are cleared, rules cannot
            // be added after build.
            mObserver = null;
            mContext = null;
            mRules = null;
            mStyleablesKey = null;
            // Recycled here because no further rule can read it.
            if (mStyleables != null) {
                mStyleables.recycle();
                mStyleables= null;
            }

            return new StatefulAttributeHelper(rootController, newCompiledRules, listener);
        }
    }

    /**
     * Holds a rule's state prefixes. A null list means that side never matches.
     */
    private static class Rule {
        private final String[] mInclusions;
        private final String[] mExclusions;

        Rule(CharSequence[] includeRules, CharSequence[] excludeRules) {
            mInclusions = toArrayOfStrings(includeRules);
            mExclusions = toArrayOfStrings(excludeRules);
        }

        public boolean doesStateInclude(String state) {
            boolean rtn = false;
            if (state != null && mInclusions != null) {
                for (String include : mInclusions) {
                    // Any matching prefix gives the same result; entry order only changes how
                    // early the loop stops.
                    if (state.startsWith(include)) {
                        rtn = true;
                        break;
                    }
                }
            }
            return rtn;
        }

        public boolean doesStateExclude(String state) {
            boolean rtn = false;
            if (state != null && mExclusions != null) {
                for (String exclusion : mExclusions) {
                    if (state.startsWith(exclusion)) {
                        rtn = true;
                        break;
                    }
                }
            }
            return rtn;
        }
    }

    /**
     * Null stays null, so "no list" stays distinct from an empty list.
     */
    private static String[] toArrayOfStrings(CharSequence[] data) {
        String[] rtn = null;
        if (data != null) {
            rtn = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                rtn[i] = data[i].toString();
            }
        }

        return rtn;
    }
}
