// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.entity;

/** The root entity of a bill. */
public class BillEntity extends MainEntity {
    private String defaultPageSetting;

    public void setDefaultPageSetting(String defaultPageSetting) {
        this.defaultPageSetting = defaultPageSetting;
    }
}
