package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Body of a report against a WhatsUp post: the reason typed by the user and the post id.
 */
public class ReportBean implements Serializable {
    private String reason;
    private String whatsUpId;

    public ReportBean() {
    }

    public ReportBean(String reason, String whatsUpId) {
        this.reason = reason;
        this.whatsUpId = whatsUpId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getWhatsUpId() {
        return whatsUpId;
    }

    public void setWhatsUpId(String whatsUpId) {
        this.whatsUpId = whatsUpId;
    }
}
