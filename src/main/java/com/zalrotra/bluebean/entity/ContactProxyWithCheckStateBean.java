package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * A device contact with the checked state of its row in a picker.
 */
public class ContactProxyWithCheckStateBean implements Serializable {
    private LocalContactProxy cproxy;
    private boolean checked;

    public ContactProxyWithCheckStateBean() {
    }

    public LocalContactProxy getCproxy() {
        return cproxy;
    }

    public void setCproxy(LocalContactProxy cproxy) {
        this.cproxy = cproxy;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
