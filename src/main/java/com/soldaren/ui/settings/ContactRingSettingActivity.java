package com.soldaren.ui.settings;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.util.RingtoneUtil;
import com.soldaren.util.widget.DuoAppBar;
import com.soldaren.util.widget.ToastUtils;
import com.yanzhenjie.permission.AndPermission;

import app.core.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 把铃声设为选中联系人的来电铃声。铃声由 RingDDApp 的 extra "contact_ring_data" 传入，
 * intent 的 "listid" 是铃声所在的列表。
 */
public class ContactRingSettingActivity extends BaseFragmentActivity {
	private static final String TAG = "ContactRingSetting";

	private RingData ringData;
	private final List<Contact> contacts = new ArrayList<>();
	private final ContactAdapter adapter = new ContactAdapter();
	private TextView emptyView;

	private static class Contact {
		String id;
		String name;
		boolean checked;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_ring_setting);
		ringData = RingDDApp.getInstance().getExtra("contact_ring_data");
		if (ringData == null) {
			finish();
			return;
		}

		DuoAppBar appBar = findViewById(R.id.contact_ring_app_bar);
		appBar.setOnBackClickListener(this::finish);
		((TextView) findViewById(R.id.contact_ring_name)).setText("铃声：" + ringData.name);
		emptyView = findViewById(R.id.contact_ring_empty);

		ListView listView = findViewById(R.id.contact_ring_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			Contact contact = contacts.get(position);
			contact.checked = !contact.checked;
			adapter.notifyDataSetChanged();
		});
		findViewById(R.id.contact_ring_ok).setOnClickListener(v -> setContactRing());

		AndPermission.with(this).runtime()
				.permission(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
				.onGranted(permissions -> loadContacts())
				.onDenied(permissions -> {
					ToastUtils.show("设置联系人铃声需要通讯录权限");
					finish();
				})
				.start();
	}

	private void loadContacts() {
		contacts.clear();
		String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
		try (Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection,
				null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC")) {
			while (cursor != null && cursor.moveToNext()) {
				Contact contact = new Contact();
				contact.id = cursor.getString(0);
				contact.name = cursor.getString(1);
				contacts.add(contact);
			}
		} catch (Exception e) {
			Logger.e(TAG, "read contacts failed: " + e.getMessage());
		}
		emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void setContactRing() {
		List<String> ids = new ArrayList<>();
		for (Contact contact : contacts) {
			if (contact.checked) {
				ids.add(contact.id);
			}
		}
		if (ids.isEmpty()) {
			ToastUtils.show("请选择联系人");
			return;
		}
		Logger.d(TAG, "set contact ring, rid:" + ringData.rid + ", list:" + getIntent().getStringExtra("listid")
				+ ", contacts:" + ids.size());
		RingtoneUtil.createSetRingtoneTask(getApplicationContext(), ringData, ids, 0);
		ToastUtils.show("正在为" + ids.size() + "位联系人设置铃声");
		finish();
	}

	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.listitem_contact_ring, parent, false);
			}
			Contact contact = contacts.get(position);
			((TextView) convertView.findViewById(R.id.contact_name)).setText(contact.name);
			((CheckBox) convertView.findViewById(R.id.contact_check)).setChecked(contact.checked);
			return convertView;
		}
	}
}
