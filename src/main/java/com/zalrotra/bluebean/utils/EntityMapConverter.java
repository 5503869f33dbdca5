/*
 * Rebuilds entity objects from loosely typed trees of Map<String, Object> and List values, looking
 * up each field by a fixed string key. Every convertMapToX method has the same shape: a null input
 * gives null; otherwise the input is cast to a Map, a new entity is created, and each key is
 * copied through one of the four scalar helpers at the bottom or through another convertMapToX for
 * nested objects. The public entry points are convertMapToWhatsUpProxy and convertMapToReplyProxy.
 * From them the calls descend into messages, their photo attachments, and profiles with their job,
 * name and photo parts. No state is kept between calls.
 */
package com.zalrotra.bluebean.utils;

import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.ProfileName;
import com.zalrotra.bluebean.entity.ProfilePhoto;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.entity.im.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntityMapConverter {
    /**
     * Convert map Object to WhatsUpProxy
     * 
     * @param obj
     * @return WhatsUpProxy
     */
    public static WhatsUpProxy convertMapToWhatsUpProxy(Object obj) {
        WhatsUpProxy wup;
        // A null input yields null rather than an empty proxy, so callers must null-check the
        // result.
        if (obj == null) {
            wup = null;
        } else {
            wup = new WhatsUpProxy();
            // The cast only checks that obj is a Map, because key and value types are erased; a
            // wrong value type shows up later as a ClassCastException inside the scalar helpers.
            @SuppressWarnings("unchecked")
            Map<String, Object> wp = (Map<String, Object>) obj;
            // Absent counts become 0 through convertToInt, so a missing key cannot be told apart
            // from a real zero.
            wup.setPraiseCount(convertToInt(wp.get("praiseCount")));
            wup.setReplyCount(convertToInt(wp.get("replyCount")));
            // sentTime may arrive as Integer or Long, and convertToLong widens either; for
            // example, Integer 1000 becomes 1000L.
            wup.setSentTime(convertToLong(wp.get("sentTime")));
            wup.setSenderId(convertToString(wp.get("senderId")));
            wup.setbIdStr(convertToString(wp.get("bIdStr")));
            wup.setId(convertToString(wp.get("id")));
            wup.setcIdStr(convertToString(wp.get("cIdStr")));
            // isPraised stays a Boolean, so a missing key passes null to the setter rather than
            // false.
            wup.setisIsPraised(convertToBoolean(wp.get("isPraised")));

            // Nested maps are converted recursively, and a missing message or senderProfile key
            // leaves that field null.
            wup.setMessage(convertMapToMessage(wp.get("message")));
            wup.setSenderProfile(convertMapToProfile(wp.get("senderProfile")));

            //convert array
            List<ReplyProxy> praiseProxys = convertMapToReplyProxyList(wp.get("praiseProxys"));
            List<ReplyProxy> replyProxys = convertMapToReplyProxyList(wp.get("replyProxys"));
            // Both lists go through the same helper, so an absent key sets null while an empty
            // source list sets an empty list.
            wup.setPraiseProxys(praiseProxys);
            wup.setReplyProxys(replyProxys);
        }
        return wup;
    }

    /**
     * Maps each element in order with convertMapToReplyProxy. A null element stays a null entry,
     * and a null list gives null, not an empty list.
     */
    private static List<ReplyProxy> convertMapToReplyProxyList(Object obj) {
        List<ReplyProxy> result;
        if (obj == null) {
            result = null;
        } else {
            // Results are collected in ReplyProxy.AList; each element is cast to a map only inside
            // convertMapToReplyProxy.
            result = new ReplyProxy.AList();
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
            for (int i = 0; i < list.size(); i++) {
                result.add(convertMapToReplyProxy(list.get(i)));
            }
        }
        return result;
    }

    public static ReplyProxy convertMapToReplyProxy(Object obj) {
        ReplyProxy rp;
        if (obj == null) {
            rp = null;
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> rpMap = (Map<String, Object>) obj;
            rp = new ReplyProxy();
            // String fields go through convertToString, which casts; a non-String value, such as a
            // number under senderuId, throws ClassCastException.
            rp.setSenderuId(convertToString(rpMap.get("senderuId")));
            rp.setType(convertToString(rpMap.get("type")));
            rp.setReceiverbId(convertToString(rpMap.get("receiverbId")));
            rp.setReceiveruId(convertToString(rpMap.get("receiveruId")));
            rp.setSenderbId(convertToString(rpMap.get("senderbId")));
            rp.setSendTime(convertToLong(rpMap.get("sendTime")));
            rp.setSenderIsEnterprise(convertToBoolean(rpMap.get("senderIsEnterprise")));
            rp.setReceiverIsEnterprise(convertToBoolean(rpMap.get("receiverIsEnterprise")));
            rp.setId(convertToString(rpMap.get("id")));
            // Both profiles and the message reuse the shared nested converters, so a reply carries
            // the same nested structure as the top-level proxy.
            Profile receiverProfile = convertMapToProfile(rpMap.get("receiverProfile"));
            rp.setReceiverProfile(receiverProfile);
            Profile senderProfile = convertMapToProfile(rpMap.get("senderProfile"));
            rp.setSenderProfile(senderProfile);
            Message message = convertMapToMessage(rpMap.get("message"));
            rp.setMessage(message);
        }
        return rp;
    }

    private static Message convertMapToMessage(Object obj) {
        Message m;
        if (obj == null) {
            m = null;
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) obj;
            m = new Message();
            m.setTextMsg(convertToString(map.get("textMsg")));
            m.setbIdStr(convertToString(map.get("bIdStr")));
            // Attachments are read as a list of photo maps, and a missing key sets the attachments
            // to null.
            List<PhotoProxy> pics = convertMapToPhotoProxyList(map.get("attachments"));
            m.setAttachments(pics);
        }
        return m;
    }

    /**
     * Converts the elements in order through convertMapToPhotoProxy, keeping null elements as null
     * entries.
     */
    private static List<PhotoProxy> convertMapToPhotoProxyList(Object obj) {
        List<PhotoProxy> result;
        if (obj == null) {
            result = null;
        } else {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) obj;

            // Capacity 0 only sets the starting backing size; the list still grows as items are
            // added.
            result = new ArrayList<PhotoProxy>(0);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                PhotoProxy rp = convertMapToPhotoProxy(list.get(i));
                result.add(rp);
            }
        }
        return result;
    }

    private static PhotoProxy convertMapToPhotoProxy(Object obj) {
        PhotoProxy p;
        if (obj == null) {
            p = null;
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) obj;
            p = new PhotoProxy();
            p.setContentType(convertToString(map.get("contentType")));
            // Dimensions and timestamps are stored as long and default to 0 when absent.
            p.setHeight(convertToLong(map.get("height")));
            p.setWidth(convertToLong(map.get("width")));
            p.setLastUpdateTime(convertToLong(map.get("lastUpdateTime")));
            p.setSentTime(convertToLong(map.get("sentTime")));

            p.setUrlThumbnail(convertToString(map.get("urlThumbnail")));
            p.setUrlOrigin(convertToString(map.get("urlOrigin")));
            p.setUrlMedium(convertToString(map.get("urlMedium")));
            p.setMd5(convertToString(map.get("md5")));
            p.setSharedDocId(convertToString(map.get("sharedDocId")));
            p.setPhotoId(convertToString(map.get("photoId")));
        }
        return p;
    }

    /**
     * Builds the nested job, name and photo first, then the scalar fields. Any of the three parts
     * may be null when its key is missing.
     */
    private static Profile convertMapToProfile(Object obj) {
        Profile p;
        if (obj == null) {
            p = null;
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> profileMap = (Map<String, Object>) obj;
            p = new Profile();
            p.setJob(convertMapToProfileJob(profileMap.get("job")));
            p.setName(convertMapToProfileName((profileMap.get("name"))));
            p.setPhoto(convertMapToProfilePhoto(profileMap.get("photo")));

            p.setBirthdate(convertToLong(profileMap.get("birthdate")));
            p.setRemarks(convertToString(profileMap.get("remarks")));
            p.setGender(convertToString(profileMap.get("gender")));
        }
        return p;
    }

    private static ProfileName convertMapToProfileName(Object obj) {
        ProfileName pName;
        if (obj == null) {
            pName = null;
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> profileNameMap = (Map<String, Object>) obj;
            pName = new ProfileName();
            pName.setOrientalName(convertToString(profileNameMap.get("orientalName")));
            pName.setDefaultDisplayName(convertToString(profileNameMap.get("defaultDisplayName")));
            pName.setFirstName(convertToString(profileNameMap.get("firstName")));
            pName.setLastName(convertToString(profileNameMap.get("lastName")));
            pName.setMiddleName(convertToString(profileNameMap.get("middleName")));
        }
        return pName;
    }

    private static ProfileJob convertMapToProfileJob(Object obj) {
        ProfileJob pJob;
        if (obj == null) {
            pJob = null;
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> profileJobMap = (Map<String, Object>) obj;
            pJob = new ProfileJob();
            pJob.setDepartment(convertToString(profileJobMap.get("department")));
            pJob.setOrganization(convertToString(profileJobMap.get("organization")));
            pJob.setTitle(convertToString(profileJobMap.get("title")));
        }
        return pJob;
    }

    /**
     * Reads the same keys and applies the same long defaults as convertMapToPhotoProxy, but builds
     * a ProfilePhoto.
     */
    private static ProfilePhoto convertMapToProfilePhoto(Object obj) {
        ProfilePhoto p;
        if (obj == null) {
            p = null;
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> profilePhotoMap = (Map<String, Object>) obj;
            p = new ProfilePhoto();
            p.setContentType(convertToString(profilePhotoMap.get("contentType")));
            p.setSharedDocId(convertToString(profilePhotoMap.get("sharedDocId")));
            p.setPhotoId(convertToString(profilePhotoMap.get("photoId")));
            p.setMd5(convertToString(profilePhotoMap.get("md5")));
            p.setUrlOrigin(convertToString(profilePhotoMap.get("urlOrigin")));
            p.setUrlMedium(convertToString(profilePhotoMap.get("urlMedium")));
            p.setUrlThumbnail(convertToString(profilePhotoMap.get("urlThumbnail")));
            p.setSentTime(convertToLong(profilePhotoMap.get("sentTime")));
            p.setLastUpdateTime(convertToLong(profilePhotoMap.get("lastUpdateTime")));
            p.setWidth(convertToLong(profilePhotoMap.get("width")));
            p.setHeight(convertToLong(profilePhotoMap.get("height")));
        }
        return p;
    }

    private static Boolean convertToBoolean(Object obj) {
        // Null passes through as null, and any non-Boolean value throws ClassCastException.
        return obj != null ? (Boolean) obj : null;
    }

    private static long convertToLong(Object obj) {
        // Accepts Integer, widened to long, or Long. Null gives 0, and other types such as Double
        // throw ClassCastException; for example, Integer 5 returns 5L.
        return obj != null ? (obj instanceof Integer) ? (Integer) obj : (Long) obj : 0;
    }

    private static String convertToString(Object obj) {
        // Null stays null, and a value that is not a String throws ClassCastException instead of
        // being converted with toString.
        return obj != null ? (String) obj : null;
    }

    private static int convertToInt(Object obj) {
        // Only Integer is accepted: a Long value throws ClassCastException even when small, and
        // null gives 0.
        return obj != null ? (Integer) obj : 0;
    }
}
