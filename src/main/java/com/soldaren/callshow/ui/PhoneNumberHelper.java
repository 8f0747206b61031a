/*
 * Wraps libphonenumber to format numbers and to find the carrier and location for a number.
 * Numbers are parsed with "CN" as the default region. The three library singletons are fetched in
 * a static block. Each getter retries creation under the class lock if its field is still null.
 * Every public method catches all exceptions and falls back: the input number, null or an empty
 * string.
 */
package com.soldaren.callshow.ui;

import android.support.annotation.Nullable;

import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

public class PhoneNumberHelper {
	private static PhoneNumberUtil phoneUtil;
	private static PhoneNumberToCarrierMapper carrierUtil;
	private static PhoneNumberOfflineGeocoder geocoder;
	private static String DEFAULT_REGION = "CN";

	static {
		try {
			phoneUtil = PhoneNumberUtil.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			carrierUtil = PhoneNumberToCarrierMapper.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			geocoder = PhoneNumberOfflineGeocoder.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String formatNational(String number) {
		try {
			Phonenumber.PhoneNumber numberProto = getPhoneUtil().parse(number, DEFAULT_REGION);
			return getPhoneUtil().format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse or format failure the caller gets back the unchanged input.
			return number;
		}
	}

	@Nullable
	public static String getCarrierName(String number) {
		try {
			Phonenumber.PhoneNumber numberProto = getPhoneUtil().parse(number, DEFAULT_REGION);
			if (numberProto == null) {
				return null;
			}
			// The carrier name is asked for in English so it can be matched against fixed strings.
			// Only the three carriers below are mapped to short Chinese names; any other carrier,
			// or none, returns null.
			String code = getCarrierUtil().getNameForNumber(numberProto, Locale.ENGLISH);
			if ("China Mobile".equals(code)) {
				return "移动";
			}
			if ("China Unicom".equals(code)) {
				return "联通";
			}
			if ("China Telecom".equals(code)) {
				return "电信";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static PhoneNumberToCarrierMapper getCarrierUtil() {
		if (carrierUtil == null) {
			synchronized (PhoneNumberHelper.class) {
				if (carrierUtil == null) {
					try {
						carrierUtil = PhoneNumberToCarrierMapper.getInstance();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return carrierUtil;
	}

	public static String getGeocodedLocation(String number) {
		try {
			Phonenumber.PhoneNumber numberProto = getPhoneUtil().parse(number, DEFAULT_REGION);
			// The description is requested in the Chinese locale, so CallShowInfoTask can strip
			// the Chinese province and city markers. A parse failure returns an empty string
			// rather than null.
			return getGeocoder().getDescriptionForNumber(numberProto, Locale.CHINA);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static PhoneNumberOfflineGeocoder getGeocoder() {
		if (geocoder == null) {
			synchronized (PhoneNumberHelper.class) {
				if (geocoder == null) {
					try {
						geocoder = PhoneNumberOfflineGeocoder.getInstance();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return geocoder;
	}

	private static PhoneNumberUtil getPhoneUtil() {
		if (phoneUtil == null) {
			synchronized (PhoneNumberHelper.class) {
				if (phoneUtil == null) {
					try {
						phoneUtil = PhoneNumberUtil.getInstance();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return phoneUtil;
	}
}
