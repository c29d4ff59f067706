// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.designer.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.host.MetadataTypes;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.FormMetadata;

/**
 * The designer's save: stores the form and entity metadata of a design (the map that
 * FormMetadata.buildDesignMeta gives) in MetadataDao, where MetadataDao's reads find them, and makes or widens
 * the entity's table (MetadataTypes.createTable).
 * Returns {"success": true, "id": formId}, or {"success": false, "errors": ArrayList of ErrorInfo} when the
 * design cannot be saved; nothing is stored then.
 */
public class DesignerData {

    /** Saves a new design. Its form id must not be in use, and its numbers must not belong to other metadata. */
    public Map<String, Object> save(Map<String, Object> designMeta) {
        return save(designMeta, null, true);
    }

    /** Saves a changed design over the saved one that oldDesignMeta describes (the same form id). */
    public Map<String, Object> save(Map<String, Object> designMeta, Map<String, Object> oldDesignMeta) {
        return save(designMeta, oldDesignMeta, false);
    }

    private Map<String, Object> save(Map<String, Object> designMeta, Map<String, Object> oldDesignMeta, boolean isNew) {
        List<ErrorInfo> errors = new ArrayList<>();
        Object formObject = designMeta == null ? null : designMeta.get("formMetadata");
        Object entityObject = designMeta == null ? null : designMeta.get("entityMetadata");
        if (!(formObject instanceof FormMetadata)) {
            errors.add(new ErrorInfo("设计数据中没有表单元数据"));
            return failure(errors);
        }
        FormMetadata form = (FormMetadata) formObject;
        EntityMetadata entity = entityObject instanceof EntityMetadata ? (EntityMetadata) entityObject : null;
        String id = form.getId();
        String number = form.getKey();
        if (StringUtils.isEmpty(id)) {
            errors.add(new ErrorInfo("表单元数据没有id"));
        }
        if (StringUtils.isEmpty(number)) {
            errors.add(new ErrorInfo("表单元数据没有编码"));
        }
        if (!errors.isEmpty()) {
            return failure(errors);
        }
        boolean exists = MetadataDao.readMeta(id, MetaCategory.Form) != null;
        if (isNew && exists) {
            errors.add(new ErrorInfo(String.format("表单元数据【%s】已存在", id)));
        }
        if (!isNew) {
            Object oldId = oldDesignMeta == null ? null : oldDesignMeta.get("id");
            if (!id.equals(oldId)) {
                errors.add(new ErrorInfo(String.format("修改前后的表单id不同：%s，%s", oldId, id)));
            }
            if (!exists) {
                errors.add(new ErrorInfo(String.format("表单元数据【%s】不存在", id)));
            }
        }
        String formHolder = MetadataDao.getIdByNumber(number, MetaCategory.Form);
        if (formHolder != null && !formHolder.equals(id)) {
            errors.add(new ErrorInfo(String.format("编码【%s】已被其他表单使用", number)));
        }
        if (entity != null) {
            if (StringUtils.isEmpty(entity.getId()) || StringUtils.isEmpty(entity.getKey())) {
                errors.add(new ErrorInfo("实体元数据没有id或编码"));
            } else {
                String entityHolder = MetadataDao.getIdByNumber(entity.getKey(), MetaCategory.Entity);
                if (entityHolder != null && !entityHolder.equals(entity.getId())) {
                    errors.add(new ErrorInfo(String.format("编码【%s】已被其他实体使用", entity.getKey())));
                }
            }
        }
        if (!errors.isEmpty()) {
            return failure(errors);
        }
        Date now = new Date();
        if (entity != null) {
            entity.setModifyDate(now);
            MetadataDao.register(entity);
            MetadataTypes.createTable(entity);
        }
        form.setModifyDate(now);
        MetadataDao.register(form);
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("id", id);
        return result;
    }

    private static Map<String, Object> failure(List<ErrorInfo> errors) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.FALSE);
        result.put("errors", new ArrayList<>(errors));
        return result;
    }
}
