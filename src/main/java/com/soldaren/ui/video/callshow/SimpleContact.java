package com.soldaren.ui.video.callshow;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contact picked in ContactsSelectActivity: its contacts-provider id, display name and one
 * phone number.
 */
public class SimpleContact implements Parcelable {
    private String contactId;
    private String name;
    private String phone;

    public SimpleContact(String contactId, String name, String phone) {
        this.contactId = contactId;
        this.name = name;
        this.phone = phone;
    }

    protected SimpleContact(Parcel in) {
        contactId = in.readString();
        name = in.readString();
        phone = in.readString();
    }

    public String getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactId);
        dest.writeString(name);
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimpleContact> CREATOR = new Creator<SimpleContact>() {
        @Override
        public SimpleContact createFromParcel(Parcel in) {
            return new SimpleContact(in);
        }

        @Override
        public SimpleContact[] newArray(int size) {
            return new SimpleContact[size];
        }
    };
}
