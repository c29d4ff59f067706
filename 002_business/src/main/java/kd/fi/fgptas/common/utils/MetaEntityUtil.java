/*
 * Turns a dotted property path into the matching dotted display names by walking entity metadata
 * one level at a time. Each key is looked up on the current type and its localized name is
 * collected. A complex property passes its complex type on to the next key. If any key cannot be
 * found, the whole original path is returned unchanged.
 */
package kd.fi.fgptas.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * @description: 实体元数据工具类
 */
public class MetaEntityUtil {

    private MetaEntityUtil() {
    }

    /**
     * 属性的显示名称，多级属性（如 org.name）以“.”连接各级名称
     *
     * @param entityNumber 实体编码
     * @param propKey      属性标识
     * @return 显示名称；属性不存在时返回属性标识
     */
    public static String getPropName(String entityNumber, String propKey) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        List<String> names = new ArrayList<>(2);
        IDataEntityType type = entityType;
        for (String key : propKey.split("\\.")) {
            // The type becomes null after a property that is not complex, so any further key in
            // the path returns the raw propKey.
            DynamicProperty property = type == null ? null : ((kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType) type).getProperty(key);
            if (property == null) {
                return propKey;
            }
            // A property that has no display name contributes its own key to the result.
            names.add(property.getDisplayName() == null ? key : property.getDisplayName().getLocaleValue());
            type = property instanceof DynamicComplexProperty ? ((DynamicComplexProperty) property).getComplexType() : null;
        }
        return String.join(".", names);
    }
}
