/*
 * Static helpers for matching a phone number to the device contacts and for reading call-show
 * records. findContact tries the raw number against the contacts provider and retries with a
 * formatted form. queryContactData returns the first match's name, photo and id. formatPhoneNumber
 * groups 11-digit numbers as 3-4-4 when PhoneNumberHelper leaves them unchanged. Call-show records
 * come from CallShowHelper.
 */
package com.soldaren.callshow.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldaren.callshow.CallShowHelper;
import com.soldaren.callshow.model.CallShowInfo;

import java.io.InputStream;

class ContactUtils {
    private ContactUtils() {

    }

    /**
     * 规范化电话号码的显示（3-4-4）。
     * @param phoneNumber 要格式化的电话号码
     * @return 格式化后的电话号码
     */
    public static String formatPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        // Spaces are removed first, so both the helper and the length checks see the number
        // without them.
        phoneNumber = phoneNumber.replace(" ", "");

        String result = PhoneNumberHelper.formatNational(phoneNumber);
        // Manual grouping applies only when the helper returned the input unchanged; a null or
        // reformatted result is returned as is.
        if (result != null && result.equals(phoneNumber)) {
            try {
                // A 14-character number loses its first three characters and is then grouped as an
                // 11-character one.
                if (phoneNumber.length() == 14) {
                    phoneNumber = phoneNumber.substring(3);
                }
                // Spaces go after indices 2 and 6, e.g. 12345678901 becomes 123 4567 8901; other
                // lengths stay unchanged.
                if (phoneNumber.length() == 11) {
                    char[] array = phoneNumber.toCharArray();
                    StringBuilder result_builder = new StringBuilder();
                    for (int i = 0; i < array.length; i++) {
                        result_builder.append(array[i]);
                        if (i == 2 || i == 6) {
                            result_builder.append(" ");
                        }
                    }
                    result = result_builder.toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 从联系人中查找电话号码。
     * @param phoneNumber 电话号码
     * @return 联系人相关信息（名字，头像，联系人ID）
     */
    @Nullable
    static Object[] findContact(Context context, String phoneNumber) {
        Object[] objects = null;
        if (!TextUtils.isEmpty(phoneNumber)) {
            // The provider compares the exact stored string, so the retry with the formatted,
            // spaced form can find a number saved that way.
            objects = queryContactData(context, phoneNumber);
            if (objects == null) {
                // 如果直接搜索没有结果，那么使用格式化后的号码进行搜索。
                String format = formatPhoneNumber(phoneNumber);
                // Falls back to the raw number when formatting yields an empty string.
                objects = queryContactData(context, !TextUtils.isEmpty(format) ?
                        format : phoneNumber);
            }
        }
        return objects;
    }

    @Nullable
    static CallShowInfo lookupContactRecord(Context context, String phoneNumber) {
        return CallShowHelper.PhoneCallShow.getByPhone(context, phoneNumber);
    }

    /**
     * 从联系人提供者数据库中检索联系人的数据。
     * @param context 上下文
     * @param address 电话号码
     * @return 联系人相关信息数据
     */
    static Object[] queryContactData(Context context, String address) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Object[] data;
        Cursor cursor = null;

        try {
            // NUMBER=? is an exact string match; only the first row's name and contact id are
            // used.
            cursor = resolver.query(Phone.CONTENT_URI,
                    new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID},
                    Phone.NUMBER + "=?",
                    new String[] {address}, null);
            if (cursor == null) {
                // Only when the provider returns no cursor is the SIM's ADN table queried the same
                // way.
                cursor = resolver.query(Uri.parse("content://icc/adn"),
                        new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID},
                        Phone.NUMBER + "=?",
                        new String[] {address}, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            try {
                String displayName = cursor.getString(cursor
                        .getColumnIndex(Phone.DISPLAY_NAME));
                long contactId = cursor.getLong(cursor
                        .getColumnIndex(Phone.CONTACT_ID));

                // query bitmap
                Bitmap img = null;
                Uri photoUri = null;

                // The photo lookup needs a positive contact id; otherwise the photo slot stays
                // null.
                if (contactId > 0) {
                    photoUri = ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, contactId);
                }

                if (photoUri != null) {
                    InputStream input = ContactsContract.Contacts
                            .openContactPhotoInputStream(resolver, photoUri);
                    img = BitmapFactory.decodeStream(input);
                    if (input != null) {
                        input.close();
                    }
                }

                // The order is name, photo bitmap or null, and boxed contact id; callers read the
                // array by index.
                data = new Object[] {
                        displayName, img, contactId
                };
                cursor.close();
                return data;
            } catch (Exception exception) {
                // Any read failure is logged and falls through to closing the cursor and returning
                // null.
                exception.printStackTrace();
            }
        }
        cursor.close();
        return null;
    }

    /**
     * 获取全局来电秀信息。
     * @return 全局来电秀信息，可能为空
     */
    @Nullable
    static CallShowInfo getContactManager(Context context) {
        // Global call-show info; CallStateMonitor shows the post-call card only when it is present
        // and enabled.
        return CallShowHelper.GlobalCallShow.getGlobal(context);
    }
}
