/*
 * Request body holding a business card id, two arrays of contact phone numbers and email
 * addresses, and a name, with getters and setters for each.
 */
package com.zalrotra.bluebean.entity;

import java.util.Arrays;

/**
 * 用户与朋友连接着的手机通信录 提交到服务器
 * <p/>
 */
public class SendUpdateRequestBean {
    String name;
    String myBizCardId;
    String[] contactPhoneNumbers;
    String[] contactEmails;


    public String getMyBizCardId() {
        return myBizCardId;
    }

    public void setMyBizCardId(String myBizCardId) {
        this.myBizCardId = myBizCardId;
    }

    public String[] getContactPhoneNumbers() {
        return contactPhoneNumbers;
    }

    /**
     * Arrays are assigned as passed, not copied, so changes the caller makes to them afterward are
     * seen here too.
     */
    public void setContactPhoneNumbers(String[] contactPhoneNumbers) {
        this.contactPhoneNumbers = contactPhoneNumbers;
    }

    public String[] getContactEmails() {
        return contactEmails;
    }

    public void setContactEmails(String[] contactEmails) {
        this.contactEmails = contactEmails;
    }

    /**
     * This constructor leaves name null; set it separately with setName when it is needed.
     */
    public SendUpdateRequestBean(String myBizCardId,

                                 String[] contactPhoneNumbers, String[] contactEmails) {
        this.myBizCardId = myBizCardId;
        this.contactPhoneNumbers = contactPhoneNumbers;
        this.contactEmails = contactEmails;
    }


    public SendUpdateRequestBean() {
    }

    @Override
    public String toString() {
        return "SendUpdateRequestBean [myBizCardId=" + myBizCardId + ", contactPhoneNumbers="
                + Arrays.toString(contactPhoneNumbers) + ", contactEmails=" + Arrays.toString(contactEmails) + "]";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
