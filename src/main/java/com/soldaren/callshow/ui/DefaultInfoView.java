/*
 * The default bottom panel of the overlay: an inflated layout that shows the caller name, number
 * line, location and photo. setPhoneNumber can show the raw number early. setContactsView then
 * fills every field from a looked-up CallShowItem, overwriting that number line.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.callshow.R;
import com.soldaren.callshow.model.CallShowItem;

public class DefaultInfoView extends ContactContentView {
	private TextView numberText;
	private TextView nameText;
	private TextView locationText;
	private ImageView iconView;

	public DefaultInfoView(@NonNull Context context) {
		super(context);
	}

	@Override
	@NonNull
	protected View createContentView(@NonNull Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.callshow_layout_default_info_view, null);
		numberText = (TextView) contentView.findViewById(R.id.phoneNumber);
		nameText = (TextView) contentView.findViewById(R.id.userName);
		locationText = (TextView) contentView.findViewById(R.id.phoneLocation);
		iconView = (ImageView) contentView.findViewById(R.id.userIcon);
		return contentView;
	}

	@Override
	protected void setContactsView(@NonNull CallShowItem result) {
		// Here title holds the carrier name and configPath holds the number, matching how
		// CallShowInfoTask fills the item.
		String carrierName = result.getTitle();
		String phoneLocation = result.getConfigPath();
		String fullAddress = TextUtils.isEmpty(carrierName) ?
				phoneLocation : carrierName  + " " + phoneLocation;
		String userIconPath = result.getIconPath();
		String description = result.getDescription();
		String contact = result.getLabel();
		numberText.setText(fullAddress);
		// The name line falls back in order: contact label, description, icon path. If all are
		// empty, the number moves up to the name line and the number line shows only the carrier.
		if (!TextUtils.isEmpty(contact)) {
			nameText.setText(contact);
		} else if (!TextUtils.isEmpty(description)) {
			nameText.setText(description);
		} else if (!TextUtils.isEmpty(userIconPath)){
			nameText.setText(userIconPath);
		}else {
			nameText.setText(phoneLocation);
			numberText.setText(carrierName);
		}
		String viewPath = result.getViewPath();
		locationText.setText(TextUtils.isEmpty(viewPath) ?
				getContext().getString(R.string.callshow_unknow_location) : viewPath);
		Bitmap bitmap = result.getPreview();
		// A null preview leaves whatever image the layout already shows.
		if (bitmap != null) {
			iconView.setImageBitmap(bitmap);
		}
	}

	@Override
	void setPhoneNumber(String phoneNumber) {
		super.setPhoneNumber(phoneNumber);
		if (phoneNumber != null) {
			numberText.setText(phoneNumber);
		}
	}
}
