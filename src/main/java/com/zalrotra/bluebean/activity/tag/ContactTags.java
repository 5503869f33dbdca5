/*
 * Filters the contacts returned by BoxOperations.getBoxsNew by tag, where a contact's tags are the
 * strings in its getGroups() list. It also joins a tag list into one display string. Both
 * getContactsByTag overloads reload the full list on each call and test every contact through
 * hasTag, which needs an exact, case-sensitive match.
 */
package com.zalrotra.bluebean.activity.tag;

import android.content.Context;

import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.entity.ContactSlim;

import java.util.ArrayList;
import java.util.List;

/**
 * 像标记一样标记联系人
 * 
 */
public class ContactTags {

	/**
	 * 获取box中带有该标签的联系人
	 * 
	 * @param mContext
	 * @param tagName
	 *            标签
	 * @return 带有该标签的联系人列表
	 */
	public static List<ContactSlim> getContactsByTag(Context mContext,
			String tagName) {
		List<ContactSlim> allboxs = BoxOperations.getBoxsNew(mContext
				.getContentResolver());
		List<ContactSlim> taggedContacts = new ArrayList<ContactSlim>();
		if (allboxs == null) {
			return new ArrayList<ContactSlim>(); // 没有联系人，返回空列表
		} else {
			for (ContactSlim sc : allboxs) {
				// A null or empty tagName makes hasTag false for every contact, so the result is
				// then empty.
				if (hasTag(sc, tagName)) {
					taggedContacts.add(sc);
				}
			}
		}
		return taggedContacts;
	}
	
	/**
	 * Keeps contacts that carry every tag in tagList. An empty tagList leaves taggedAllTag true,
	 * so all contacts are returned.
	 */
	public static List<ContactSlim> getContactsByTag(Context mContext,
			List<String> tagList) {
		List<ContactSlim> allboxs = BoxOperations.getBoxsNew(mContext
				.getContentResolver());
		
		List<ContactSlim> taggedContacts = new ArrayList<ContactSlim>();
		if (allboxs == null) {
			return new ArrayList<ContactSlim>(); // 没有联系人，返回空列表
		} else {
			for (ContactSlim sc : allboxs) {
				boolean taggedAllTag = true;
				for (String tagg:tagList) {
					if (hasTag(sc, tagg)) {
						
					} else {
						taggedAllTag = false;
						break;
					}
				}
				if (taggedAllTag) {
					taggedContacts.add(sc);
				}
			}
		}
		return taggedContacts;
	}

	/**
	 * 判断联系人有没有这个标签
	 * 
	 * @param mSc
	 *            联系人
	 * @param tagName
	 *            标签
	 * @return
	 */
	private static boolean hasTag(ContactSlim mSc, String tagName) {
		boolean hasIt2 = false;
		// 检查联系人是否有输入的标签
		if (tagName != null && !tagName.isEmpty() && mSc != null
				&& mSc.getGroups() != null && mSc.getGroups().size() > 0) {
			// Null or empty group names are skipped, and equals is case-sensitive, so "Work" does
			// not match "work".
			for (String mgnames : mSc.getGroups()) {
				if (mgnames != null && !mgnames.isEmpty()
						&& tagName.equals(mgnames)) {
					hasIt2 = true;
					break;
				}
			}
		}
		return hasIt2;
	}

	/**
	 * Joins the non-null tags with "/", e.g. ["work", null, "gym"] gives "work/gym". A null or
	 * empty list gives null, and a list of only nulls gives "".
	 */
	public static String makeTagsString(List<String> groupNameList) {
		String tagss;
		if (groupNameList == null || groupNameList.size() <= 0) {
			tagss = null;
		} else {
			StringBuffer tagStringBuffer = new StringBuffer();
			for (String mTag : groupNameList) {
				if (mTag != null) {
					// The separator depends on the buffer already holding text, so a leading ""
					// adds no slash: ["", "a"] gives "a".
					if (tagStringBuffer.toString().isEmpty()) {
						tagStringBuffer.append(mTag);
					} else {
						tagStringBuffer.append("/").append(mTag);
					}
				}
			}
			tagss = tagStringBuffer.toString();
		}
		return tagss;
	}
}
