package com.soldaren.ringtone.base.data;

/**
 * The ring a contact has of its own: its title and, if any, a picture for it.
 */
public class PersonalRingInfo {
	private final String iconPath;
	private final String description;

	public PersonalRingInfo(String iconPath, String description) {
		this.iconPath = iconPath;
		this.description = description;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getDescription() {
		return description;
	}
}
