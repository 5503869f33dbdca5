/*
 * Holds a document type and a search id as two public string fields with plain accessors.
 */
package com.zalrotra.bluebean.entity;

public class DocBean {
    /**
     * The text of each constant equals a field name: CBKEYID matches cbSearchId and CBTYPE matches
     * cbDocType.
     */
    public static final String CBKEYID="cbSearchId";
    public static final String CBTYPE="cbDocType";
    public String cbDocType;


    public String cbSearchId;

    public String getCbDocType() {
        return cbDocType;
    }

    public void setCbDocType(String cbDocType) {
        this.cbDocType = cbDocType;
    }

    public String getCbSearchId() {
        return cbSearchId;
    }

    public void setCbSearchId(String cbSearchId) {
        this.cbSearchId = cbSearchId;
    }
}
