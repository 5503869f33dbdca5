package com.zalrotra.bluebean.entity.tag;

import com.zalrotra.bluebean.entity.ContactSlim;

/**
 * A copy of a ContactSlim with the checked state of its row in the tag member picker.
 */
public class ContactSlimCheckBox extends ContactSlim {
    private boolean checked;

    /**
     * Copies every field of cs; the lists and the job are shared, not copied. Starts unchecked.
     */
    public ContactSlimCheckBox(ContactSlim cs) {
        super(cs.getuId(), cs.getcId(), cs.getAvator(), cs.getTimeConnected(), cs.getTimeLastUpdate(),
                cs.getName(), cs.getConnectionStatus(), cs.getNickName(), cs.getRemarks(), cs.getGroups(),
                cs.getJob(), cs.isIsEnterprise(), cs.getbId());
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
