/*
 * Permission items, each identified by a fixed platform permission item id.
 */
package kd.fi.fgptas.common.enums;

/**
 * @description: 权限项
 */
public enum PermissionItemEnum {
    /** 查询（平台预置的查看权限项） */
    QUERY("47150e89000000ac");

    private final String id;

    PermissionItemEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
