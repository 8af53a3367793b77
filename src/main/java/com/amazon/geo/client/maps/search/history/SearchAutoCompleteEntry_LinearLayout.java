/*
 * Renders one row of a search autocomplete list, choosing the text, the detail line and either an
 * icon or a thumbnail for each kind of suggestion. Each overloaded display method sets the main
 * text, usually with the part that matches the user's query bolded and the rest tinted in the
 * theme's suggestion color. It then sets or hides the detail line and picks the image. Child views
 * are looked up in onFinishInflate, so display works only after inflation. setIcon and
 * setThumbnail each hide the other's view, so only one image slot shows at a time.
 */
package com.amazon.geo.client.maps.search.history;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.bookmarks.places.SpecialLocationDefinition;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.history.CurrentLocationSuggestion;
import com.amazon.geo.client.maps.search.model.Contact;
import com.amazon.geo.client.maps.search.suggest.BookmarkSuggestion;
import com.amazon.geo.client.maps.search.suggest.ContactSuggestion;
import com.amazon.geo.client.maps.search.suggest.HeroWidgetSuggestion;
import com.amazon.geo.client.maps.search.suggest.HistorySearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.MlsSearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.util.LocaleOverride;
import com.amazon.geo.client.maps.util.widget.BaseImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchAutoCompleteEntry_LinearLayout extends LinearLayout {
    /**
     * Holds the bold font family name, read from resources on first use and then shared by every
     * row; an empty string means no family was given.
     */
    private static String sBoldTypeface = null;
    private final LocaleOverride mLocale;
    private final MapsResources mMapsResource;
    private final Resources mResource;
    private final int mTextSuggestionColor;
    private TextView mTextView;
    private TextView mDetailTextView;
    private BaseImageView mIcon;
    private BaseImageView mThumbnail;
    private FrameLayout mIconHost;
    /**
     * Parsed from a string resource with Boolean.parseBoolean, so any value other than "true"
     * (case-insensitive) turns contact thumbnails off.
     */
    private final boolean showContactThumbnails;
    
    /**
     * Maps lowercase category names to icon drawables; it is filled only in the three-argument
     * constructor, which the two-argument constructor also reaches.
     */
    private Map<String, Integer> mCategoryMap;
    /**
     * Resource id of the icon last set, so setIcon can skip reloading the same drawable; 0 means
     * none set yet.
     */
    private Integer mImageId = 0;

    public SearchAutoCompleteEntry_LinearLayout(final Context context){
        super(context);
        this.mLocale = getLocaleOverride(context);
        this.mMapsResource = Required.from(context, MapsResources.class);
        this.mResource = this.mMapsResource.getResources();
        this.showContactThumbnails = Boolean.parseBoolean(mMapsResource.getString(R.string.get_contact_images));
       
        // TypedValue.data holds the resolved color of the theme attribute, and every
        // ForegroundColorSpan in this row uses it.
        final TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.search_suggestion_color, tv, true);
        this.mTextSuggestionColor = tv.data;
    }

    public SearchAutoCompleteEntry_LinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mLocale = getLocaleOverride(context);
        this.mMapsResource = Required.from(context, MapsResources.class);
        this.mResource = this.mMapsResource.getResources();
        this.showContactThumbnails = Boolean.parseBoolean(mMapsResource.getString(R.string.get_contact_images));
        
        final TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.search_suggestion_color, tv, true);
        this.mTextSuggestionColor = tv.data;
        
       // Keys are lowercase and trimmed to match how display(MlsSearchSuggestion) normalizes
       // category names before lookup.
       mCategoryMap = new HashMap<>();
       mCategoryMap.put("shopping", R.drawable.search_icon_search);
       mCategoryMap.put("nightlife", R.drawable.search_icon_search);
       mCategoryMap.put("restaurants", R.drawable.search_icon_search);
       mCategoryMap.put("hotels", R.drawable.search_icon_search);
    }

    public SearchAutoCompleteEntry_LinearLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    private static LocaleOverride getLocaleOverride(Context context) {
        return Required.from(context, LocaleOverride.class);
    }

    /**
     * Binds the child views and throws if any id is missing; every display method writes to these
     * fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.mTextView = MissingViewException.findViewByIdOrThrow(this, R.id.searchSuggestionListText, TextView.class);
        this.mDetailTextView =
                MissingViewException.findViewByIdOrThrow(this, R.id.searchSuggestionListDetailText,
                        TextView.class);
        this.mIcon =
                MissingViewException.findViewByIdOrThrow(this, R.id.searchSuggestionListImage,
                        BaseImageView.class);
        this.mThumbnail =
                MissingViewException.findViewByIdOrThrow(this, R.id.searchSuggestionContactThumbnail,
                        BaseImageView.class);
        this.mIconHost =
                MissingViewException.findViewByIdOrThrow(this, R.id.searchSuggestionIconHost,
                        FrameLayout.class);
    }

    /**
     * History entries without detail text get a single line and the recent icon; with detail text
     * the detailed layout is used with the same icon.
     */
    public void display(HistorySearchSuggestion searchSuggestion, String userQuery) {
        if (searchSuggestion.getDetailText() == null) {
            displayBasicSuggestion(searchSuggestion, userQuery);
            setIcon(R.drawable.search_icon_recent);
        } else {
            displayDetailedSuggestion(searchSuggestion, userQuery, R.drawable.search_icon_recent);
        }
    }

    /**
     * Walks the category path in order and stops at the first category found in mCategoryMap, so
     * earlier categories take priority over later ones.
     */
    public void display(final MlsSearchSuggestion mlsSearchSuggestion, final String userQuery) {
        Integer iconId = null;
        List<String> categoryList = mlsSearchSuggestion.getCategoryPath();
        if(categoryList != null){
            int index = 0;
            
            while(index < categoryList.size() && iconId == null){
                iconId = mCategoryMap.get(categoryList.get(index).toLowerCase().trim());
                index++;
            }
        }
        
        // Without a category icon, use the pin for POI results and the default search icon otherwise.
        if (iconId == null) {
            iconId = mlsSearchSuggestion.getSearchType().equals("poi")?R.drawable.search_icon_pin:R.drawable.search_icon_search;
        }
        
        if (mlsSearchSuggestion.getDetailText() != null) {
            displayDetailedSuggestion(mlsSearchSuggestion, userQuery, iconId);
        } else {
            displayBasicSuggestion(mlsSearchSuggestion, userQuery);
            setIcon(iconId);
        }
    }

    /**
     * The current-location row never shows a detail line.
     */
    public void display(CurrentLocationSuggestion currentLocationResult, String userQuery) {
        setTextForView(this.mTextView, styleTextMatchingQuery(currentLocationResult.getDisplayText(), userQuery));
        setTextForView(this.mDetailTextView, null);
        setIcon(R.drawable.search_icon_my_location);
    }

    /**
     * The query is trimmed before contact-specific highlighting. A thumbnail is shown only when
     * the contact has a bitmap and the resource flag allows it; otherwise the generic contact icon
     * is used.
     */
    public void display(ContactSuggestion contactResult, String userQuery) {
        final Contact contact = contactResult.getContact();
        setTextForView(this.mTextView, styleTextContactsMatchingQuery(contact, userQuery.trim()));
        setTextForView(this.mDetailTextView, contact.getFormattedAddress());
        final Bitmap contactImage = contact.getContactThumbnail();
        if (contactImage != null && this.showContactThumbnails) {
            final BitmapDrawable bitmap = new BitmapDrawable(this.mResource, contactImage);
            setThumbnail(bitmap);
        } else {
            setIcon(R.drawable.search_icon_contact);
        }
    }

    /**
     * Hero widgets do no query highlighting and always fill the thumbnail slot with a drawable
     * loaded from the suggestion's resource id.
     */
    public void display(final HeroWidgetSuggestion suggestion) {
        setTextForView(this.mTextView, suggestion.getDisplayText());
        setTextForView(this.mDetailTextView, suggestion.getDetailText());
        Drawable drawable = mResource.getDrawable(suggestion.getImageResoureId());
        setThumbnail(drawable);
    }

    /**
     * A bookmark tied to a special location uses that location's icon instead of the generic
     * bookmark icon. It always takes the detailed path, and setTextForView hides the detail line
     * if its text is empty.
     */
    public void display(BookmarkSuggestion bookmarkSuggestion, String userQuery) {
        int iconId = R.drawable.search_icon_bookmark;
        SpecialLocationDefinition specialLocation = bookmarkSuggestion.getBookmark().getSpecialLocationId();
        if (specialLocation != null) {
          iconId = specialLocation.getIconId();
        }
        
        displayDetailedSuggestion(bookmarkSuggestion, userQuery, iconId);
    }

    private void displayBasicSuggestion(SearchSuggestion searchSuggestion, String userQuery) {
        setTextForView(this.mTextView, styleTextMatchingQuery(searchSuggestion.getDisplayText(), userQuery));
        setTextForView(this.mDetailTextView, null);
    }

    /**
     * The icon is set before the text so the icon host is visible and the thumbnail is hidden
     * regardless of what the row showed before.
     */
    private void displayDetailedSuggestion(SearchSuggestion searchSuggestion, String userQuery, int iconId) {
        setIcon(iconId);
        setTextForView(this.mTextView, styleTextMatchingQuery(searchSuggestion.getDisplayText(), userQuery));
        setTextForView(this.mDetailTextView, searchSuggestion.getDetailText());
    }

    /**
     * Highlights the first case-insensitive occurrence of the trimmed query. For example, "Coffee
     * Shop" with query " cof " bolds 0–3 and tints 3–11, and text before the match stays unstyled.
     * An empty query bolds the whole value, and a query with no match leaves the value plain.
     */
    private SpannableStringBuilder styleTextMatchingQuery(String value, String userQuery) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(value);
        Context context = getContext();
        String trimmedUserQuery = userQuery.trim();
        if (trimmedUserQuery != null) {
            if (trimmedUserQuery.length() == 0) {
                spannable.setSpan(getNewBoldStyle(context), 0, value.length(), 0);
            } else {
                int startIndex = value.toLowerCase(this.mLocale.getLocale(Locale.getDefault())).indexOf(trimmedUserQuery.toLowerCase(this.mLocale.getLocale(Locale.getDefault())));
                if (startIndex >= 0) {
                    spannable.setSpan(getNewBoldStyle(context), startIndex, startIndex + trimmedUserQuery.length(), 0);
                    spannable.setSpan(getNewTextSuggestionColor(), startIndex + trimmedUserQuery.length(), value.length(), 0);
                }
            }
        }
        return spannable;
    }

    /**
     * Chooses a highlight by query shape. If the name starts with the query, it delegates to
     * styleTextMatchingQuery. For exactly two words it first tries the whole phrase after a space,
     * then each word separately. For other word counts it looks for the query after a space. Span
     * ends use the lowercased name's length.
     */
    private SpannableStringBuilder styleTextContactsMatchingQuery(Contact contact, String userQuery) {
        Context context = getContext();
        Locale locale = this.mLocale.getLocale(Locale.getDefault());
        String trimmedQuery = userQuery.trim().toLowerCase(locale);
        String trimmedDisplayName = contact.getTypedDisplayName().toLowerCase(locale);
        String[] splitQuery = trimmedQuery.split(" ");
        SpannableStringBuilder spannable = new SpannableStringBuilder(contact.getTypedDisplayName());

        if (trimmedDisplayName.startsWith(trimmedQuery)) {
            return styleTextMatchingQuery(contact.getTypedDisplayName(), userQuery);
        } else if (splitQuery.length <= 2 && splitQuery.length != 1) {
            int index = trimmedDisplayName.indexOf(" " + trimmedQuery);
            if (index != -1) {
                index += 1;
                spannable.setSpan(getNewTextSuggestionColor(), 0, index, 0);
                spannable.setSpan(getNewBoldStyle(context), index, index + trimmedQuery.length(), 0);
                spannable.setSpan(getNewTextSuggestionColor(), index + trimmedQuery.length(), trimmedDisplayName.length(), 0);
            } else {
                // For example, name "Mary Ann Smith" with query "mary smith": the first word is
                // found at 0, and " smith" is searched from index 4 and found at 8. After skipping
                // the space the spans are bold 0–4, tint 4–9, bold 9–14.
                int indexOfFirstName = trimmedDisplayName.indexOf(splitQuery[0] + " ");
                int indexOfLastName = trimmedDisplayName.indexOf(" " + splitQuery[1], indexOfFirstName + splitQuery[0].length());
                if (indexOfLastName != -1 && indexOfFirstName != -1) {
                    indexOfLastName += 1;
                    spannable.setSpan(getNewTextSuggestionColor(), 0, indexOfFirstName, 0);
                    spannable.setSpan(getNewBoldStyle(context), indexOfFirstName, indexOfFirstName + splitQuery[0].length(), 0);
                    spannable.setSpan(getNewTextSuggestionColor(), indexOfFirstName + splitQuery[0].length(), indexOfLastName, 0);
                    spannable.setSpan(getNewBoldStyle(context), indexOfLastName, indexOfLastName + splitQuery[1].length(), 0);
                    spannable.setSpan(getNewTextSuggestionColor(), indexOfLastName + splitQuery[1].length(), trimmedDisplayName.length(), 0);
                }
            }
        } else {
            // The leading space limits matches to the start of a later word. For example, "John
            // Smith" with "smi" finds index 4, and the bold span 4–8 includes that space.
            trimmedQuery = " " + trimmedQuery;
            int indexOfLastName = trimmedDisplayName.indexOf(trimmedQuery);
            if (indexOfLastName != -1) {
                spannable.setSpan(getNewTextSuggestionColor(), 0, indexOfLastName, 0);
                spannable.setSpan(getNewBoldStyle(context), indexOfLastName, indexOfLastName + trimmedQuery.length(), 0);
                spannable.setSpan(getNewTextSuggestionColor(), indexOfLastName + trimmedQuery.length(), trimmedDisplayName.length(), 0);
            }
        }
        return spannable;
    }

    /**
     * A fresh span is created for every range because setting the same span object again on a
     * spannable moves it instead of adding a second range.
     */
    private ForegroundColorSpan getNewTextSuggestionColor() {
        return new ForegroundColorSpan(this.mTextSuggestionColor);
    }

    /**
     * A non-empty configured family name gives a TypefaceSpan; an empty one falls back to
     * synthetic bold through StyleSpan.
     */
    private static MetricAffectingSpan getNewBoldStyle(Context context) {
        final String boldTypeface = getBoldTypeface(context);
        MetricAffectingSpan typefaceSpan;
        if (!boldTypeface.isEmpty()) {
            typefaceSpan = new TypefaceSpan(boldTypeface);
        } else {
            typefaceSpan = new StyleSpan(Typeface.BOLD);
        }
        return typefaceSpan;
    }

    /**
     * The first caller's context decides the cached value for the whole process, and a null
     * resource string is stored as "" so later calls skip the lookup.
     */
    private static String getBoldTypeface(Context context) {
        if (sBoldTypeface == null) {
            String boldTypeface = context.getString(R.string.suggestion_bold_font_face);
            if (boldTypeface == null) {
                boldTypeface = "";
            }
            SearchAutoCompleteEntry_LinearLayout.sBoldTypeface = boldTypeface;
        }
        return sBoldTypeface;
    }

    /**
     * Null or empty text clears the view and sets it GONE so it takes no space in the row; any
     * other text makes it visible again and requests a new layout.
     */
    private static void setTextForView(TextView textView, CharSequence text) {
        if (text == null || text.length() == 0) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            textView.requestLayout();
        }
    }

    /**
     * The comparison unboxes mImageId, so ids are compared by value. Rows that keep the same icon
     * skip the setImageResource call.
     */
    private void setIcon(int resourceid) {
        mThumbnail.setVisibility(View.GONE);
        mIconHost.setVisibility(View.VISIBLE);
        if (this.mImageId != resourceid) {
            this.mImageId = resourceid;
            this.mIcon.setImageResource(this.mImageId);
        }
    }

    /**
     * The drawable is set before the view is made visible, and the icon host is hidden.
     */
    private void setThumbnail(Drawable bitmap) {
        mThumbnail.setImageDrawable(bitmap);
        mIconHost.setVisibility(View.GONE);
        mThumbnail.setVisibility(View.VISIBLE);
    }
}
