/*
 * Plain holder for an auxiliary profile record: a context id, a record id, a template id and name,
 * and three maps, with getters, setters and a toString that prints all seven fields.
 */
package com.zalrotra.bluebean.entity;

import java.util.Map;

/**
 * This class does not implement Serializable, unlike Profile and its parts. Java serialization
 * therefore fails with NotSerializableException if an instance is reached from an object being
 * serialized.
 */
public class ProfileAuxProxy{
    String contextId;
    String profileAuxId;
    /**
     * Values are typed Object, unlike the String values of attachmentTable and attributeTable, so
     * readers must cast each entry.
     */
    Map<String, Object> attachmentTableExpanded;
    String templateId;
    String templateName;
    Map<String, String> attachmentTable;
    Map<String, String> attributeTable;

    public ProfileAuxProxy() {
    }

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public String getProfileAuxId() {
        return profileAuxId;
    }

    public void setProfileAuxId(String profileAuxId) {
        this.profileAuxId = profileAuxId;
    }

    public Map<String, Object> getAttachmentTableExpanded() {
        return attachmentTableExpanded;
    }

    public void setAttachmentTableExpanded(Map<String, Object> attachmentTableExpanded) {
        this.attachmentTableExpanded = attachmentTableExpanded;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public Map<String, String> getAttachmentTable() {
        return attachmentTable;
    }

    @Override
    public String toString() {
        return "ProfileAuxProxy [contextId=" + contextId + ", profileAuxId=" + profileAuxId + ", attachmentTableExpanded=" + attachmentTableExpanded + ", templateId=" + templateId + ", templateName=" + templateName
                + ", attachmentTable=" + attachmentTable + ", attributeTable=" + attributeTable + "]";
    }

    /**
     * The setters and the full constructor keep the caller's map reference. Later changes the
     * caller makes to that map show through this object, and changes made through this object show
     * to the caller.
     */
    public void setAttachmentTable(Map<String, String> attachmentTable) {
        this.attachmentTable = attachmentTable;
    }

    public Map<String, String> getAttributeTable() {
        return attributeTable;
    }

    public void setAttributeTable(Map<String, String> attributeTable) {
        this.attributeTable = attributeTable;
    }

    /**
     * Arguments follow the field declaration order. Any of them may be null, because no field is
     * checked.
     */
    public ProfileAuxProxy(String contextId, String profileAuxId, Map<String, Object> attachmentTableExpanded, String templateId, String templateName, Map<String, String> attachmentTable, Map<String, String> attributeTable) {
        super();
        this.contextId = contextId;
        this.profileAuxId = profileAuxId;
        this.attachmentTableExpanded = attachmentTableExpanded;
        this.templateId = templateId;
        this.templateName = templateName;
        this.attachmentTable = attachmentTable;
        this.attributeTable = attributeTable;
    }


}
