/* Stand-in for the side navigation library's item, which no registry here serves: an entry equal
 * to another of the same imei. */
package com.devspark.sidenavigation;

import java.util.Objects;

public class SideNavigationItem {
    private int id;
    private String text;
    private String imei;
    private boolean isPrivate;

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SideNavigationItem && Objects.equals(imei, ((SideNavigationItem) other).imei);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(imei);
    }
}
