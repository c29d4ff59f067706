// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.org.model;

/** Org views (org functions) by number; an org belongs to the views its {@code orgfuncs} names. */
public enum OrgViewTypeEnum {
    /**
     * Only this view is defined here; the platform's enum lists more views.
     */
    IS_ORGUNIT("01", "行政组织");

    private final String viewType;
    private final String name;

    OrgViewTypeEnum(String viewType, String name) {
        this.viewType = viewType;
        this.name = name;
    }

    public String getViewType() {
        return viewType;
    }

    public String getName() {
        return name;
    }
}
