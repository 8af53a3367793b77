/*
 * Shows an about screen with a version line and a legal page in a WebView, plus an action bar
 * whose back button follows the WebView's history. onLocalCreate inflates the layout, builds two
 * action bar schemes, formats the version and loads the legal URL through checkAndLoadUrl.
 * checkAndLoadUrl shows a no-network alert instead of loading whenever the network state is not
 * CONNECTED. The inner WebViewClient sends every link click back through checkAndLoadUrl and calls
 * cleanTransition after each page finishes, so the action bar scheme and scroll position are
 * refreshed after navigation. Back presses step through the WebView history before leaving the
 * activity.
 */
package com.amazon.geo.client.maps.about;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.ServiceRegistryUtil;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.client.framework.acf.activity.ActivityComponentManager;
import com.amazon.client.framework.acf.activity.ComponentisedActivity;
import com.amazon.geo.client.maps.DefaultAlertProvider;
import com.amazon.geo.client.maps.MapsAppHandlerFactory;
import com.amazon.geo.client.maps.MapsErrorTextProvider;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarScheme;
import com.amazon.geo.client.maps.actionbar.BackActionBarScheme;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.network.NetworkInspector;
import com.amazon.geo.client.maps.util.ActivityScreenOrientationConfiguration;
import com.amazon.geo.client.maps.util.ActivityThemeOverrideHelper;
import com.amazon.geo.client.maps.util.ThemeUtils;

import java.text.MessageFormat;

public class AboutActivity extends ComponentisedActivity{

    private DefaultAlertProvider mAlertProvider;

    private WebView mLegalView;
    private ScrollView mScrollView;

    private ActionBar mActionBar;
    private ActionBarScheme mMainActionBarScheme;
    private ActionBarScheme mBackActionBarScheme;

    private NetworkInspector mNetworkInspector;

    /**
     * The same name string is passed both as the activity name and to the handler factory.
     */
    public AboutActivity() {
        super("AboutActivity", new MapsAppHandlerFactory("AboutActivity"));
    }

    @Override
    public void onLocalCreate(ActivityComponentManager manager, Bundle savedInstanceState) {

        // Theme override and orientation are applied before setContentView so the inflated layout
        // picks them up; Required.from obtains a component the framework is expected to supply.
        Required.from(this, ActivityThemeOverrideHelper.class).applyThemeOverrideOnCreate(this);
        Required.from(this, ActivityScreenOrientationConfiguration.class).setActivityOrientation(this);

        // A theme can supply its own layout through the about_general_layout attribute; otherwise
        // the default about_general layout is used.
        final int viewId =  ThemeUtils.getOptionalResourceId(this,
                R.attr.about_general_layout, R.layout.about_general);
        setContentView(viewId);

        // The action bar fragment must exist in the layout or this throws; registering it with the
        // manager's service registry makes it available to components looked up there.
        mActionBar = MissingViewException.findFragmentByIdOrThrow(this, R.id.actionbar_fragment, ActionBar.class);
        ServiceRegistryUtil.register(manager, ActionBar.class, mActionBar);
        // The two schemes share the same title and differ only in whether the back button shows;
        // cleanTransition picks between them.
        mMainActionBarScheme = new BackActionBarScheme(this, R.string.about_form_title, /* showBackButton = */ false);
        mBackActionBarScheme = new BackActionBarScheme(this, R.string.about_form_title, /* showBackButton = */ true);

        String versionName = Required.from(getApplication(), VersionInfo.class).getName();

        // An empty version name is replaced by a fixed placeholder so the formatted line never
        // shows an empty version.
        if (versionName.equals("")) {
            versionName = "0.0.0-0-0_000";
        }

        TextView versionView = MissingViewException.findViewByIdOrThrow(this, R.id.about_version, TextView.class);

        // MessageFormat puts versionName in place of the {0} argument of the about_version string.
        String formattedVersion = MessageFormat.format(getResources().getString(R.string.about_version), versionName);

        versionView.setText(formattedVersion);

        mScrollView = MissingViewException.findViewByIdOrThrow(this, R.id.about_general_scroller, ScrollView.class);
        mLegalView = MissingViewException.findViewByIdOrThrow(this, R.id.about_legal_text, WebView.class);
        // The custom client keeps link navigation inside this WebView and subjects every link to
        // the network check.
        mLegalView.setWebViewClient(new AboutWebViewClient());

        // The inspector and alert provider must be created before the checkAndLoadUrl call below,
        // which uses both.
        mNetworkInspector = new NetworkInspector(this);
        mAlertProvider = new DefaultAlertProvider(getManager(),
                Required.from(this, SessionMetricsManager.class));

        final String mainLegalUrl = getString(R.string.legal_url);
        checkAndLoadUrl(mLegalView, mainLegalUrl);

        // Uses the none animation for both sides, so the screen appears without a transition.
        overridePendingTransition(R.anim.none, R.anim.none);

        createDeviceComponents(savedInstanceState);

    }

    /**
     * Drops view and scheme references; cleanTransition checks these for null, so a late WebView
     * callback after destroy leaves the views alone.
     */
    @Override
    public final void onLocalDestroy() {

        mActionBar = null;
        mMainActionBarScheme = null;
        mBackActionBarScheme = null;
        mLegalView = null;
        mScrollView = null;

    }

    /**
     * Goes back inside the WebView history first, so the activity only closes once the first page
     * is showing.
     */
    @Override
    public void onBackPressed() {

        if (mLegalView.canGoBack()) {
            mLegalView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Up navigation behaves like back and always reports the event as handled.
     */
    @Override
    public boolean onNavigateUp() {

        onBackPressed();
        return true;

    }

    /**
     * Loads url into webView only when the network is CONNECTED; otherwise it shows the no-network
     * alert and keeps the current page. In both cases cleanTransition then updates the action bar
     * and scroll position.
     */
    private void checkAndLoadUrl(WebView webView, String url) {

        final NetworkInspector.NetworkState networkState = mNetworkInspector.getNetworkState();
        if (!networkState.equals(NetworkInspector.NetworkState.CONNECTED)) {
            mAlertProvider.showAlert(
                    R.string.err_no_network_title,
                    R.string.err_no_network_message,
                    MapsErrorTextProvider.ErrorType.Wireless);
        } else {
            webView.loadUrl(url);
        }

        cleanTransition();

    }

    private void cleanTransition() {

        // Once a link has been followed, canGoBack is true and the back scheme is applied; on the
        // first page the main scheme without a back button is used.
        if (mActionBar != null && mLegalView != null) {
            final boolean showBackEnabled = mLegalView.canGoBack();
            mActionBar.forceApplyScheme(showBackEnabled ? mBackActionBarScheme : mMainActionBarScheme);
        }
        if (mScrollView != null) {
            // Resets the outer scroll to the top so a newly loaded page is seen from its start.
            mScrollView.scrollTo(0, 0);
        }

    }

    private class AboutWebViewClient extends WebViewClient {

        /**
         * Returning true stops the WebView from loading the url itself, so checkAndLoadUrl alone
         * decides whether it loads.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            checkAndLoadUrl(view, url);

            return true;

        }

        @Override
        public void onPageFinished(final WebView view, final String url) {

            super.onPageFinished(view, url);
            // Runs cleanTransition again after the load completes, so the scheme reflects the
            // history that includes the new page.
            cleanTransition();

        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description,
                final String failingUrl) {

            // Any load error gets the generic unknown-error alert; the error code and description
            // are not shown to the user.
            super.onReceivedError(view, errorCode, description, failingUrl);
            mAlertProvider.showAlert(
                    R.string.err_unknown_error_title,
                    R.string.err_unknown_error_message,
                    MapsErrorTextProvider.ErrorType.Warning);

        }

    }

}
