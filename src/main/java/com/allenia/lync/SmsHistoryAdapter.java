/*
 * Binds each SmsHistoryItem to a row with a coloured SIM label, a display name and the sent and
 * expiry times. The name is the contact name from the contacts provider, or otherwise the number
 * formatted with spaces. The contact lookup runs a query every time a row is bound.
 */
package com.allenia.lync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.allenia.lync.BusinessLayer.DTOs.SmsHistoryItem;

import java.util.List;

public class SmsHistoryAdapter extends ArrayAdapter<SmsHistoryItem> {
    public SmsHistoryAdapter(Context context, List<SmsHistoryItem> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view to reuse.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sms_history, parent, false);
        }

        SmsHistoryItem item = getItem(position);

        TextView tvSimLabel = convertView.findViewById(R.id.tvSimLabel);
        TextView tvPhoneNumber = convertView.findViewById(R.id.tvPhoneNumber);
        TextView tvLastSent = convertView.findViewById(R.id.tvLastSent);
        TextView tvExpires = convertView.findViewById(R.id.tvExpires);

        if (item != null) {
            tvSimLabel.setText(item.simLabel);
            // Set SIM label color
            if ("SIM1".equalsIgnoreCase(item.simLabel)) {
                tvSimLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.sim1Color));
            } else if ("SIM2".equalsIgnoreCase(item.simLabel)) {
                tvSimLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.sim2Color));
            }

            String number = item.phoneNumber;
            // When no contact matches, getContactName returns the number itself.
            String contactName = getContactName(getContext(), number);

            String displayNumber = formatIndianNumber(number);

            // If contact name found (not same as number) then show name
            if (contactName != null && !contactName.equals(number) && !contactName.equals(displayNumber)) {
                tvPhoneNumber.setText(contactName);
            } else {
                tvPhoneNumber.setText(displayNumber);
            }

            tvLastSent.setText("Sent on: " + item.lastSentStr);
            tvExpires.setText("Expires: " + item.expiryStr);
        }

        return convertView;
    }

    private String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        // PhoneLookup matches by phone number, so the number is URI-encoded into the path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));

        String contactName = null;
        try (Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                if (nameIndex != -1) {
                    contactName = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If no contact found, fallback to phone number itself
        return contactName != null ? contactName : phoneNumber;
    }

    private String formatIndianNumber(String number) {
        // Remove +91 if exists
        if (number.startsWith("+91")) {
            // This strips the "+91" prefix before the length check.
            number = number.substring(3);
        }

        if (number.length() == 10) {
            // For example, "+919999999999" becomes "9999999999" and then "999 999 9999". Numbers
            // of any other length are returned with the prefix removed but without spaces.
            return number.substring(0, 3) + " " + number.substring(3, 6) + " " + number.substring(6);
        }

        return number; // fallback
    }

}
