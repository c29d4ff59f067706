// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.mutex.impl;

/** A lock asked for: a data entity, its entity number and the operation it is locked for. */
public class MutexLockInfo {
    private String dataObjId;
    private String groupId;
    private String formId;
    private String entityNumber;
    private String operationKey;
    private boolean strict;
    private String description;

    public MutexLockInfo() {
    }

    public MutexLockInfo(String dataObjId, String groupId, String formId, String entityNumber, String operationKey,
            boolean strict, String description) {
        this.dataObjId = dataObjId;
        this.groupId = groupId;
        this.formId = formId;
        this.entityNumber = entityNumber;
        this.operationKey = operationKey;
        this.strict = strict;
        this.description = description;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public void setDataObjId(String dataObjId) {
        this.dataObjId = dataObjId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
