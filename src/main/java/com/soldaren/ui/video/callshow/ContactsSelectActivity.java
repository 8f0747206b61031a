package com.soldaren.ui.video.callshow;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.widget.DuoAppBar;
import com.soldaren.util.widget.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user tick contacts that have a phone number. "确定" returns the ticked ones as an
 * ArrayList of SimpleContact under KEY_CONTACTS; an empty list means all contacts.
 */
public class ContactsSelectActivity extends AppCompatActivity {
    public static final String KEY_CONTACTS = "contacts_key";
    private static final int REQUEST_CODE_CONTACTS_PERMISSION = 21;

    private ListView listView;
    private TextView emptyView;
    private final List<SimpleContact> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_select);
        DuoAppBar appBar = findViewById(R.id.contactsAppBar);
        appBar.setOnBackClickListener(this::finish);
        appBar.setOnOptionClickListener(this::returnSelection);
        listView = findViewById(R.id.contactsListView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        emptyView = findViewById(R.id.contactsEmpty);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_CODE_CONTACTS_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_CONTACTS_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ToastUtils.show("需要读取联系人权限才能选择联系人");
            showContacts(new ArrayList<>());
        }
    }

    private void loadContacts() {
        final WeakReference<ContactsSelectActivity> ref = new WeakReference<>(this);
        ThreadUtils.runAsync(() -> {
            ContactsSelectActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            final List<SimpleContact> result = queryContacts(activity);
            activity.runOnUiThread(() -> {
                if (!activity.isFinishing()) {
                    activity.showContacts(result);
                }
            });
        });
    }

    /**
     * One entry per contact, with the first phone number found for it, sorted by name.
     */
    private static List<SimpleContact> queryContacts(ContactsSelectActivity activity) {
        Map<String, SimpleContact> byId = new LinkedHashMap<>();
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        try (Cursor cursor = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String phone = cursor.getString(2);
                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(phone) || byId.containsKey(id)) {
                        continue;
                    }
                    String name = cursor.getString(1);
                    byId.put(id, new SimpleContact(id, TextUtils.isEmpty(name) ? phone : name,
                            phone.replace(" ", "").replace("-", "")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>(byId.values());
    }

    private void showContacts(List<SimpleContact> list) {
        contacts.clear();
        contacts.addAll(list);
        List<String> rows = new ArrayList<>();
        for (SimpleContact contact : contacts) {
            rows.add(contact.getName() + "  " + contact.getPhone());
        }
        listView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, rows));
        emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void returnSelection() {
        ArrayList<SimpleContact> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        if (checked != null) {
            for (int i = 0; i < checked.size(); i++) {
                int position = checked.keyAt(i);
                if (checked.valueAt(i) && position < contacts.size()) {
                    selected.add(contacts.get(position));
                }
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(KEY_CONTACTS, selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
