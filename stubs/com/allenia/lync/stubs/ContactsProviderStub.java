package com.allenia.lync.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the phone's contacts (a device, not rebuilt): a ContentProvider for the
 * com.android.contacts authority that holds numbers with their display names (insert NUMBER and
 * DISPLAY_NAME) and answers PhoneLookup.CONTENT_FILTER_URI lookups as the phone does, matching
 * numbers loosely. The code that hosts the app registers it.
 */
public class ContactsProviderStub extends ContentProvider {
    private final Map<String, String> names = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        names.put(values.getAsString(PhoneLookup.NUMBER), values.getAsString(PhoneLookup.DISPLAY_NAME));
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only DISPLAY_NAME is returned, whatever the projection, unlike the phone's contacts,
        // which return the requested columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{PhoneLookup.DISPLAY_NAME});
        String number = uri.getLastPathSegment();
        names.forEach((known, name) -> {
            if (PhoneNumberUtils.compare(known, number)) {
                cursor.addRow(new Object[]{name});
            }
        });
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
