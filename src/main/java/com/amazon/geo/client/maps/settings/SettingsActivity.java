package com.amazon.geo.client.maps.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarScheme;
import com.amazon.geo.client.maps.actionbar.BackActionBarScheme;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.ThemeUtils;

/**
 * This activity is used to give the user a place to alter the distance unit system displayed in the
 * app.
 * 
 */
public class SettingsActivity extends PreferenceActivity {
    /**
     * A representation of possible Distance Unit settings.
     * 
     */
    public enum DistanceSetting {
        /**
         * Declaration order matters. Ordinal is the list row used to check the saved choice and to
         * map clicks back, and name() is what is persisted.
         */
        AUTOMATIC(R.string.settings_automatic), IMPERIAL(R.string.settings_imperial), METRIC(
                R.string.settings_metric);

        /** String resource id of the label for this setting. */
        private final int mStringId;

        /**
         * Creates a new {@link DistanceSetting}.
         * 
         * @param stringId
         *            The resource identifier for this setting.
         */
        DistanceSetting(int stringId) {
            mStringId = stringId;
        }

        public int getStringId() {
            return mStringId;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int settingsLayoutId = ThemeUtils.getOptionalResourceId(this, R.attr.settings_layout,
                R.layout.settings);
        int settingsListItemId = ThemeUtils.getOptionalResourceId(this,
                R.attr.settings_list_item_layout, R.layout.settings_distance_row);
        // PreferenceActivity needs this layout to contain a ListView with id android.R.id.list for
        // getListView() below.
        setContentView(settingsLayoutId);
        setTitle(getString(R.string.settings_title));

        ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A transparent cache hint stops the list from painting an opaque background while it
        // scrolls.
        list.setCacheColorHint(Color.TRANSPARENT);

        Drawable divider = list.getDivider();
        int dividerHeight = list.getDividerHeight();
        // The header and footer dividers copy the list's own divider and height so they match it.
        setDivider(R.id.settings_list_header_divider, divider, dividerHeight);
        setDivider(R.id.settings_list_footer_divider, divider, dividerHeight);

        ListAdapter adapter = new ArrayAdapter<DistanceSetting>(this, settingsListItemId,
                android.R.id.title, DistanceSetting.values()) {
            /** {@inheritDoc} */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // The position maps straight to a constant because the adapter holds values() in
                // declaration order.
                DistanceSetting setting = DistanceSetting.values()[position];
                TextView titleText = MissingViewException.findViewByIdOrThrow(view,
                        android.R.id.title, TextView.class);
                titleText.setText(setting.getStringId());

                RadioButton radio = MissingViewException.findViewByIdOrThrow(view,
                        R.id.settings_radio_button, RadioButton.class);
                // The radio follows the ListView's checked row, so recycled rows stay correct
                // while scrolling.
                int checkedPos = ((ListView) parent).getCheckedItemPosition();
                radio.setChecked(checkedPos == position);

                return view;
            }
        };

        setListAdapter(adapter);

        // Get distance unit settings
        SharedPreferences settingsFile = this.getSharedPreferences(MapsSettings.SETTINGS_FILE, 0);
        String preferenceKey = this.getString(R.string.settings_distanceunit_key);
        String valueName = settingsFile.getString(preferenceKey, DistanceSetting.AUTOMATIC.name());

        // The saved name maps to an ordinal and then to the checked row, e.g. IMPERIAL gives 1.
        int settingNumber = DistanceSetting.valueOf(valueName).ordinal();
        list.setItemChecked(settingNumber, true);
        setupActionBar();

    }

    /**
     * Sets up the action bar with a back scheme and the settings title.
     */
    protected void setupActionBar() {
        ActionBarScheme actionBarScheme = new BackActionBarScheme(this,
                R.string.settings_title, false);
        ActionBar actionBar = MissingViewException.findFragmentByIdOrThrow(this,
                R.id.actionbar_fragment, ActionBar.class);
        actionBar.forceApplyScheme(actionBarScheme);
    }

    /**
     * Gives a divider view a copy of the list divider as background and the divider's height.
     * 
     * @param id
     *            The id of the View whose background should be changed.
     * @param newColor
     *            The divider drawable to copy.
     * @param dividerHeight
     *            The height to give the view.
     */
    @SuppressLint("NewApi")
    private void setDivider(int id, Drawable newColor, int dividerHeight) {
        View dividerView = MissingViewException.findViewByIdOrThrow(this, id, View.class);

        // newDrawable() gives each divider view its own instance, because one Drawable cannot
        // serve as the background of several views at once.
        Drawable backgroundColor = newColor.getConstantState().newDrawable();
        // setBackground exists only from API 16; older releases use setBackgroundDrawable. This
        // check is why NewApi is suppressed.
        if (Build.VERSION.SDK_INT <= 15) {
            dividerView.setBackgroundDrawable(backgroundColor);
        } else {
            dividerView.setBackground(backgroundColor);
        }

        // This sets the height on the layout params the view already has from inflation.
        dividerView.getLayoutParams().height = dividerHeight;
    }

    /** {@inheritDoc} */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        DistanceSetting setting = DistanceSetting.values()[position];
        SharedPreferences preference = this.getSharedPreferences(MapsSettings.SETTINGS_FILE,
                MODE_PRIVATE);
        // Persists the constant name, which MapsSettings.getDistanceUnitSystem reads back.
        preference.edit().putString(getString(R.string.settings_distanceunit_key), setting.name())
                .apply();
        getListView().setItemChecked(position, true);
        // Rebinds the rows, so getView moves the radio to the tapped row.
        getListView().invalidateViews();
    }
}
