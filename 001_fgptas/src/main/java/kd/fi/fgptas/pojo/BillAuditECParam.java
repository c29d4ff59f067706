/*
 * Holds a bill audit primary key, an entity number and an entity id as a Param object, with a
 * plain getter and setter for each field.
 */
package kd.fi.fgptas.pojo;

import kd.bos.kdtx.common.Param;

public class BillAuditECParam implements Param {
    private static final long serialVersionUID = 2L;

    private Long billAuditPK;
    private String entityNumber;
    /**
     * Typed as Object, so any id type is accepted and readers must cast it themselves.
     */
    private Object entityId;

    public Long getBillAuditPK() {
        return billAuditPK;
    }

    public void setBillAuditPK(Long billAuditPK) {
        this.billAuditPK = billAuditPK;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Object getEntityId() {
        return entityId;
    }

    public void setEntityId(Object entityId) {
        this.entityId = entityId;
    }
}
