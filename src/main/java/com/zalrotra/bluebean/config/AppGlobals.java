/*
 * Holds process-wide session state in static fields. The device id, version, token and current
 * user are cached in memory and backed by a PreferenceStore, while departments, contacts, counters
 * and flags live only in memory. Each getter for a persisted value reads the store on first use
 * while its field is null. Each setter updates the field first and then writes through. Because
 * every member is static, all callers see and change the same values.
 */
package com.zalrotra.bluebean.config;

import android.content.Context;
import android.os.Environment;

import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.CountryBean;
import com.zalrotra.bluebean.entity.DepartmentProxy;
import com.zalrotra.bluebean.entity.EmployeeProxy;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.OrganizationProxy;
import com.zalrotra.bluebean.entity.UserProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 平台使用参数
 */
public class AppGlobals {
	private static String deviceId = null;
	private static String version = null;
	private static CountryBean currentCountry = null;
	public static String token = null;
	public static List<DepartmentProxy> departments;
	public static EmployeeProxy currentEmployee;
	public static int pageIndex ,pageSize;

	/**
	 * Computed once when the class is initialized, as the public Pictures directory plus
	 * "bluebean" and "VID_", for example ".../Pictures/bluebean/VID_". Callers append the rest of
	 * the file name.
	 */
	public static final String videoPathPrefix = new File(Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES), "bluebean").getPath()
			+ File.separator + "VID_";
	private static List<LocalContactProxy> localContacts = new ArrayList<>();
	public static boolean isRefreshing = false;
	public static UserProxy currentUser = null;
	public static OrganizationProxy currentOrganization = null;
	public static boolean isFirstLaunch = true;
	public static List<ContactSlim> contactSlims = new ArrayList<>();
	public static int selectedIndex = -1;
	public static boolean isNotifyOn = true;
	public static int unreadCount = 0;

	public static int totalCount = 0;
	public static int newCount = 0;
	public static int syncCount = 0;
	public static int errorCount = 0;
	public static int retryTotal = 0;
	public static NContactProxy contactProxy;

	/**
	 * The store returns "" rather than null when nothing is saved, so the first value read stays
	 * cached for the rest of the process. Only setDEVICE_ID changes it afterwards.
	 */
	public static String getDEVICE_ID(Context context) {
		if (deviceId == null) {
			PreferenceStore ps = new PreferenceStore(context);
			deviceId = ps.getDeviceId();
		}
		return deviceId;
	}

	public static void setDEVICE_ID(String dEVICE_ID, Context context) {
		// The memory value is set before the store write, so the getter reflects it even without a
		// further read.
		deviceId = dEVICE_ID;
		PreferenceStore ps = new PreferenceStore(context);
		ps.setDeviceId(deviceId);
	}

	public static String getVERSION(Context context) {
		if (version == null) {
			PreferenceStore ps = new PreferenceStore(context);
			version = ps.getNowVersion();
		}
		return version;
	}

	public static void setVERSION(String vERSION, Context context) {
		version = vERSION;
		PreferenceStore ps = new PreferenceStore(context);
		ps.setNowVersion(version);
	}

	/**
	 * When nothing has been set, a fixed China entry with code "86" is built and kept; setting
	 * null makes the next call rebuild it.
	 */
	public static CountryBean getCURRENT_COUNTRYBEAN() {
		if (currentCountry == null)

			currentCountry = new CountryBean("中国", "86", "cn", "Z");
		return currentCountry;
	}

	public static void setCURRENT_COUNTRYBEAN(CountryBean cURRENT_COUNTRYBEAN) {
		currentCountry = cURRENT_COUNTRYBEAN;
	}

	public static String getTOKEN(Context context) {
		if (token == null) {
			PreferenceStore ps = new PreferenceStore(context);
			token = ps.getToken();
			// A null from the store is turned into "", so this getter never returns null and the
			// value is read only once.
			if (token == null) {
				token = "";
			}
		}
		return token;
	}

	public static void setTOKEN(String tOKEN, Context context) {
		token = tOKEN;
		PreferenceStore ps = new PreferenceStore(context);
		ps.setToken(token);
	}

	public static UserProxy getUSERPROXY(Context context) {
		// A missing user leaves the field null, so every call reads the store again until a user
		// is saved or set.
		if (currentUser == null) {
			PreferenceStore ps = new PreferenceStore(context);
			currentUser = ps.getmUserProxy();
		}
		return currentUser;
	}

	public static void setUSERPROXY(UserProxy uSERPROXY, Context context) {
		currentUser = uSERPROXY;
		// The in-memory user is set before persisting, and any exception is printed and swallowed,
		// so memory can hold a user that was never stored.
		try {
			PreferenceStore ps = new PreferenceStore(context);
			ps.setmUserProxy(currentUser);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取默认地区设置的国家代码
	public static String getDefaultLocale(Context context) {
		// Returns the country part of the configured locale, such as "CN". It returns null when
		// there is no locale or reading it throws, and "" when the locale has no country.
		String locale = null;
		try {
			Locale defaultLocale = context.getResources().getConfiguration().locale;
			if (defaultLocale != null) {
				locale = defaultLocale.getCountry();
			}
		} catch (Exception e) {
			e.printStackTrace();
			locale = null;
		}
		return locale;
	}
}
