/*
 * Wraps one private SharedPreferences file named "mybiz" and maps each setting to a fixed key.
 * Plain values are stored directly, while lists and the user are stored as JSON strings through
 * JsonUtils. Each write goes through commit, which finishes before returning, and its success
 * result is ignored. List getters return a new empty list when their key holds "", so callers
 * never get null from them, while getmUserProxy does return null. Instances built separately all
 * read and write the same file.
 */
package com.zalrotra.bluebean.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrotra.bluebean.entity.CircleProxy;
import com.zalrotra.bluebean.entity.MeetingSlim;
import com.zalrotra.bluebean.entity.PromotionProxy;
import com.zalrotra.bluebean.entity.TimelineItemProxy;
import com.zalrotra.bluebean.entity.UserProxy;
import com.zalrotra.bluebean.entity.im.IMContextProxy;
import com.zalrotra.bluebean.entity.tag.TagProxy;
import com.zalrotra.bluebean.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreferenceStore {
	private SharedPreferences prefs;
	/**
	 * Lazily created shared instance; AppGlobals builds its own instances instead, which see the
	 * same data.
	 */
	static PreferenceStore instance;
	private static com.zalrotra.bluebean.cache.document.DocumentCache cache = null;

	public static PreferenceStore getSystemConfigSetInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceStore(context);
		}
		return instance;
	}

	public PreferenceStore(Context context) {
		// Uses the application context so the store does not keep the caller's context alive.
		prefs = context.getApplicationContext().getSharedPreferences("mybiz",
				Context.MODE_PRIVATE);
	}

	/**
	 * 邀请集合
	 */
	public Set<String> getInviteSet() {

		// The returned set may be the preferences' own instance, so changes should be saved
		// through setInviteSet with a new set.
		return prefs.getStringSet("inventset", new HashSet<String>());
	}
	public void setInviteSet(Set<String> set) {

		prefs.edit().putStringSet("inventset", set).commit();
	}
	public void resetInviteSet() {

		// Stores an empty set rather than removing the key, so the getter returns an empty set
		// either way.
		prefs.edit().putStringSet("inventset", new HashSet<String>()).commit();
	}

	/**
	 * 是否有组织基本信息
	 */
	public boolean isORG() {
		// Defaults to false until setORG has stored a value.
		return prefs.getBoolean("haveorg", false);
	}

	public void setORG(boolean isorg) {
		prefs.edit().putBoolean("haveorg", isorg).commit();
	}

	/* 用户名： */
	public String getUsername() {
		return prefs.getString("username", "");
	}

	public void setUsername(String username) {
		prefs.edit().putString("username", username).commit();
	}

	/* 获取标签列表： */
	public List<TagProxy> getTaglist() {
		// An empty string stands for "nothing saved" and yields a fresh empty list; any other
		// content is parsed as a JSON list of TagProxy.
		String result = prefs.getString("tags", "");
		if (result.equals("")) {
			return new ArrayList<TagProxy>();
		} else {
			return JsonUtils.getListBean(result, TagProxy.class);
		}
	}

	public void setTaglist(List<TagProxy> ls) {
		prefs.edit().putString("tags", JsonUtils.creatJsonString(ls)).commit();

	}

	public void resetTaglist() {
		// Writes the serialized form of an empty list rather than removing the key, so the next
		// read goes through JsonUtils parsing.
		prefs.edit()
				.putString("tags", JsonUtils.creatJsonString(new ArrayList<TagProxy>())).commit();
	}

	/* 获取圈子列表 */
	public List<CircleProxy> getCircles() {
		// Follows the same rule as the tag list: "" gives an empty list, and anything else is
		// parsed as CircleProxy JSON.
		String admins = prefs.getString("circles", "");
		if (admins.equals("")) {
			return new ArrayList<CircleProxy>();
		} else {
			return JsonUtils.getListBean(admins, CircleProxy.class);
		}
	}

	public void setCircles(List<CircleProxy> ls) {
		prefs.edit().putString("circles", JsonUtils.creatJsonString(ls))
				.commit();
	}

	public void resetCircles() {
		prefs.edit().putString("circles", JsonUtils.creatJsonString(new ArrayList<CircleProxy>()))
				.commit();
	}

	/* 获取IM 对象列表： */
	public List<IMContextProxy> getIMList() {
		// Follows the same empty-string rule, parsing stored JSON into IMContextProxy items.
		String result = prefs.getString("imlist", "");
		if (result.equals("")) {
			return new ArrayList<IMContextProxy>();
		} else {
			return JsonUtils.getListBean(result, IMContextProxy.class);
		}
	}

	public void setIMList(List<IMContextProxy> ls) {
		prefs.edit().putString("imlist", JsonUtils.creatJsonString(ls)).commit();

	}

	public void resetIMList() {
		prefs.edit().putString("imlist", JsonUtils.creatJsonString(new ArrayList<IMContextProxy>()))
				.commit();

	}

	/* 存取推广列表 */
	public List<PromotionProxy> getPromoList() {
		String admins = prefs.getString("promotion", "");
		if (admins.equals("")) {
			return new ArrayList<PromotionProxy>();
		} else {
			return JsonUtils.getListBean(admins, PromotionProxy.class);
		}
	}

	public void setPromoList(List<PromotionProxy> ls) {
		prefs.edit().putString("promotion", JsonUtils.creatJsonString(ls))
				.commit();
	}

	public void resetPromoList() {
		prefs.edit().putString("promotion", JsonUtils.creatJsonString(new ArrayList<PromotionProxy>()))
				.commit();
	}

	/* 存取 最新消息 消息盒子 */

	public List<TimelineItemProxy> getMessBox() {
		// The message box, activity-and-circle, activity and circle feeds all hold
		// TimelineItemProxy lists under separate keys, so resetting one leaves the others intact.
		String admins = prefs.getString("messagebox", "");
		if (admins.equals("")) {
			return new ArrayList<TimelineItemProxy>();
		} else {
			return JsonUtils.getListBean(admins, TimelineItemProxy.class);
		}
	}

	public void setMessBox(List<TimelineItemProxy> ls) {
		prefs.edit().putString("messagebox", JsonUtils.creatJsonString(ls)).commit();
	}

	public void resetMessBox() {
		prefs.edit().putString("messagebox", JsonUtils.creatJsonString(new ArrayList<TimelineItemProxy>())).commit();

	}

	/* 存取 活动与圈子动态 */

	public List<TimelineItemProxy> getMessCANDA() {
		String admins = prefs.getString("messageactandcir", "");
		if (admins.equals("")) {
			return new ArrayList<TimelineItemProxy>();
		} else {
			return JsonUtils.getListBean(admins, TimelineItemProxy.class);
		}
	}

	public void setMessCANDA(List<TimelineItemProxy> ls) {
		prefs.edit()
				.putString("messageactandcir", JsonUtils.creatJsonString(ls))
				.commit();

	}

	public void resetMessCANDA() {
		prefs.edit()
				.putString("messageactandcir",
						JsonUtils.creatJsonString(new ArrayList<TimelineItemProxy>()))
				.commit();

	}

	/* 存取 活动动态 */

	public List<TimelineItemProxy> getMessAct() {
		String admins = prefs.getString("messageact", "");
		if (admins.equals("")) {
			return new ArrayList<TimelineItemProxy>();
		} else {
			return JsonUtils.getListBean(admins, TimelineItemProxy.class);
		}
	}

	public void setMessAct(List<TimelineItemProxy> ls) {
		prefs.edit().putString("messageact", JsonUtils.creatJsonString(ls))
				.commit();
	}

	public void resetMessAct() {
		prefs.edit()
				.putString("messageact",
						JsonUtils.creatJsonString(new ArrayList<TimelineItemProxy>()))
				.commit();

	}

	/* 存取 圈子动态 */

	public List<TimelineItemProxy> getMessCir() {
		String admins = prefs.getString("messagecir", "");
		if (admins.equals("")) {
			return new ArrayList<TimelineItemProxy>();
		} else {
			return JsonUtils.getListBean(admins, TimelineItemProxy.class);
		}
	}

	public void setMessCir(List<TimelineItemProxy> ls) {
		prefs.edit().putString("messagecir", JsonUtils.creatJsonString(ls))
				.commit();

	}

	public void resetMessCir() {
		prefs.edit()
				.putString("messagecir", JsonUtils.creatJsonString(new ArrayList<TimelineItemProxy>()))
				.commit();

	}

	/* 我的活动与会议 */

	public List<MeetingSlim> getMyActMeets() {
		// "myactmeetings" and "actmeetings" are separate keys holding the same MeetingSlim type; a
		// read of either never returns null for the empty case.
		String result = prefs.getString("myactmeetings", "");
		List<MeetingSlim> r = null;
		if (result.equals("")) {
			r = new ArrayList<MeetingSlim>();
		} else {
			r = JsonUtils.getListBean(result,
					MeetingSlim.class);
		}
		return r;
	}

	public void setMyActMeets(List<MeetingSlim> ls) {
		prefs.edit().putString("myactmeetings", JsonUtils.creatJsonString(ls))
				.commit();
	}

	public void resetMyActMeets() {
		prefs.edit()
				.putString("myactmeetings", JsonUtils.creatJsonString(new ArrayList<MeetingSlim>()))
				.commit();

	}

	/* 活动与会议 */

	public List<MeetingSlim> getActMeets() {
		String result = prefs.getString("actmeetings", "");
		List<MeetingSlim> r = null;
		if (result.equals("")) {
			r = new ArrayList<MeetingSlim>();
		} else {
			r = JsonUtils.getListBean(result,
					MeetingSlim.class);
		}
		return r;
	}

	public void setActMeets(List<MeetingSlim> ls) {
		prefs.edit().putString("actmeetings", JsonUtils.creatJsonString(ls))
				.commit();
	}

	public void resetActMeets() {
		prefs.edit()
				.putString("actmeetings", JsonUtils.creatJsonString(new ArrayList<MeetingSlim>()))
				.commit();

	}

	/**
	 * 存取上次版本信息
	 */
	public String getLastVersion() {
		return prefs.getString("version", "");
	}

	public void setLastVersion(String password) {
		// A null argument is stored as "", which reads back the same as never having been set.
		if (password == null) {
			password = "";
		}
		prefs.edit().putString("version", password).commit();
	}

	/**
	 * 存取当前版本信息
	 */
	public String getNowVersion() {
		return prefs.getString("nowversion", "");
	}

	/**
	 * The same null-to-empty rule applies here; AppGlobals.setVERSION writes through this method.
	 */
	public void setNowVersion(String password) {
		if (password == null) {
			password = "";
		}
		prefs.edit().putString("nowversion", password).commit();
	}

	/**
	 * 存取用户密码. The password is never written in plain text: a save removes what an older
	 * version stored, so the login field reads back empty.
	 */
	public String getPassword() {
		return prefs.getString("password", "");
	}

	public void setPassword(String password) {
		// The argument is not used; only the removal is committed, after which getPassword returns
		// its "" default.
		prefs.edit().remove("password").commit();
	}

	public long getBoxTime() {
		// Returns 0 when no time has been saved; getBoxComTime uses its own key with the same
		// default.
		return prefs.getLong("boxtime", 0);
	}

	public void setBoxTime(long time) {
		prefs.edit().putLong("boxtime", time).commit();

	}

	public long getBoxComTime() {
		return prefs.getLong("comboxtime", 0);
	}

	public void setBoxComTime(long time) {
		prefs.edit().putLong("comboxtime", time).commit();

	}

	/**
	 * 存取用户信息
	 */
	public UserProxy getmUserProxy() {
		UserProxy r = null;
		String result = prefs.getString("userorixy", "");
		// Unlike the list getters, an empty stored string gives null, which
		// AppGlobals.getUSERPROXY treats as "no user yet".
		if (result.equals("")) {
			r = null;
		} else {
			r = JsonUtils.getBean(result, UserProxy.class);
		}
		return r;
	}

	public void setmUserProxy(UserProxy mUserProxy) {
		// The whole user is replaced by its JSON form under the key "userorixy".
		prefs.edit()
				.putString("userorixy", JsonUtils.creatJsonString(mUserProxy))
				.commit();

	}

	public boolean isPush() {
		// Defaults to true, so push counts as on until setPush(false) is stored.
		return prefs.getBoolean("pushonoff", true);
	}

	public void setPush(boolean isPush) {
		prefs.edit().putBoolean("pushonoff", isPush).commit();
	}

	/**
	 * 存取用户token
	 */
	public String getToken() {
		// Returns "" when no token has been saved.
		String result = prefs.getString("token", "");
		return result;
	}

	public void setToken(String md5Contacts) {
		// Stores the given value as the token, whatever the parameter name says;
		// AppGlobals.setTOKEN calls this.
		prefs.edit().putString("token", md5Contacts).commit();
	}

	/**
	 * 获取当前contactMD5值
	 *
	 * @return String
	 */
	public String getMd5Contacts() {
		// Returns "" when no value has been saved under "MD5_CONTACTS".
		return prefs.getString("MD5_CONTACTS", "");
	}

	public void setMd5Contacts(String md5Contacts) {
		prefs.edit().putString("MD5_CONTACTS", md5Contacts).commit();
	}

	/**
	 * 获取设备ID值
	 *
	 * @return String
	 */
	public String getDeviceId() {
		// Returns "" when no id is saved; AppGlobals caches that result for the rest of the
		// process.
		return prefs.getString("device_id", "");
	}

	public void setDeviceId(String md5Contacts) {
		prefs.edit().putString("device_id", md5Contacts).commit();
	}

}
