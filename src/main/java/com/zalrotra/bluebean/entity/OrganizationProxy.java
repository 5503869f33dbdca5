/*
 * Represents an organization by an id string, a name and a PhotoProxy logo, and only stores and
 * returns them. toString prints all three, and the logo shows through PhotoProxy's own toString.
 */
package com.zalrotra.bluebean.entity;

public class OrganizationProxy {

    String orgIdStr;
    PhotoProxy logo;
    String name;

    public OrganizationProxy(String orgIdStr, PhotoProxy logo, String name) {
        this.orgIdStr = orgIdStr;
        this.logo = logo;
        this.name = name;
    }

    public OrganizationProxy() {
    }

    @Override
    public String toString() {
        return "OrganizationProxy [orgIdStr=" + orgIdStr + ", logo=" + logo
                + ", name=" + name + "]";
    }

    public String getOrgIdStr() {
        return orgIdStr;
    }

    public void setOrgIdStr(String orgIdStr) {
        this.orgIdStr = orgIdStr;
    }

    public PhotoProxy getLogo() {
        return logo;
    }

    public void setLogo(PhotoProxy logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
