/*
 * Wraps a contact as a search suggestion. The contact's display name becomes the main text and its
 * formatted address the detail, and the contact is kept for whoever handles the selection.
 */
package com.amazon.geo.client.maps.search.suggest;

import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.search.model.Contact;

@Immutable
public class ContactSuggestion extends SearchSuggestion {

    private final Contact mContact;

    /**
     * No hint, lookup handle or location is set, and the history flag is false.
     */
    public ContactSuggestion(final Contact contact) {
        super(contact.getDisplayName(),
              contact.getFormattedAddress(),
              null /* hint */,
              null /* lookup handle */,
              null /* geo */,
              false /* history item */);
        mContact = contact;
    }

    public Contact getContact() {
        return mContact;
    }

    @Override
    public String toString() {
        return "ContactsSuggestion [getKey()=" + getKey() + "]";
    }

    @Override
    public String getTextForActionBar() {
        return getDetailText();
    }

    /**
     * Returns null for any suggestion that is not a ContactSuggestion, including a null argument,
     * since instanceof is false for null.
     */
    public static Contact getContact(final SearchSuggestion suggestion) {
        return (suggestion instanceof ContactSuggestion) ?
            ((ContactSuggestion) suggestion).getContact() : null;
    }
}
