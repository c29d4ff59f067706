/*
 * Contract for a retrieval plugin that supplies data-table data when the source is an interface,
 * plus default helpers that read the data-table configuration and entity metadata. Implementers
 * provide the account number, the base-data ids and the JSON data for a select statement. The
 * defaults work out whether a field references base data and read fixed values, field numbers and
 * field names from the configuration's entryentity rows. They also map dimensions to configured
 * field names and collect base-data numbers and names.
 */
package kd.fi.fgptas.business.datatable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 数据表配置的检索插件接口（数据来源为接口时，由数据表配置的检索插件取数）
 */
public interface IReportDataPull {

    Log logger = LogFactory.getLog(IReportDataPull.class);

    /**
     * 取数的科目编码
     */
    String getAccountNumber();

    /**
     * 按条件查询数据表字段对应的基础资料id
     */
    List<Object> getBaseDataId(String dataTableNumber, String fieldNumber, QFilter[] filters, Object[] cusParams);

    /**
     * 按sql（select 字段 from 数据表 where 条件）取数，返回json字符串
     */
    String getData(String sql, Object[] cusParams);

    /**
     * 数据表字段引用的基础资料标识，非基础资料字段时为null
     */
    default String getEntityNumber(String dataTableNumber, String fieldNumber) {
        IDataEntityProperty property = EntityMetadataCache.getDataEntityType(dataTableNumber).getProperties()
                .get(fieldNumber);
        // Only base-data properties yield a referenced entity id, and any other property type
        // gives null, which isBaseData treats as false.
        return property instanceof BasedataProp ? ((BasedataProp) property).getBaseEntityId() : null;
    }

    /**
     * 数据表字段是否为基础资料字段
     */
    default boolean isBaseData(String dataTableNumber, String fieldNumber) {
        return getEntityNumber(dataTableNumber, fieldNumber) != null;
    }

    /**
     * 数据表配置中字段的固定值（多个值以分号分隔）
     */
    default String getFieldFixedValue(DynamicObject datatable, String fieldNumber) {
        for (DynamicObject field : datatable.getDynamicObjectCollection("entryentity")) {
            // Field numbers are compared ignoring case and the first matching row wins; with no
            // match the result is null.
            if (fieldNumber.equalsIgnoreCase(field.getString("fieldnumber"))) {
                return field.getString("fixedvalue");
            }
        }
        return null;
    }

    /**
     * 按条件查询字段引用的基础资料，编码和名称放入numberNameMap，返回编码
     */
    default List<String> getBaseDataNumber(Map<String, String> numberNameMap, String dataTableNumber, String fieldNumber,
                                           QFilter[] filters) {
        List<String> numbers = new ArrayList<>();
        String entityNumber = getEntityNumber(dataTableNumber, fieldNumber);
        // A field that is not base data returns an empty list and leaves the map untouched, so
        // callers need no null check.
        if (entityNumber == null) {
            return numbers;
        }
        for (DynamicObject baseData : QueryServiceHelper.query(entityNumber, "number,name", filters)) {
            // A number repeated across rows keeps the last name in the map, but it appears once
            // per row in the returned list.
            numberNameMap.put(baseData.getString("number"), baseData.getString("name"));
            numbers.add(baseData.getString("number"));
        }
        return numbers;
    }

    /**
     * 数据表配置的字段编码（可修改的列表）
     */
    default List<String> getFieldNumber(DynamicObject datatable) {
        // The values are collected into an ArrayList so that the caller may add or remove entries.
        return datatable.getDynamicObjectCollection("entryentity").stream()
                .map(field -> field.getString("fieldnumber")).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * 字段编码按字典转换（如org转为Entity）
     */
    default Object getFieldNumberFromDic(Map<String, String> dic, List<String> fieldNumbers) {
        // A number missing from the dictionary becomes null in place, so the result keeps the
        // input order and size.
        return fieldNumbers.stream().map(dic::get).collect(Collectors.toList());
    }

    /**
     * 各维度对应的数据表字段名称，未配置的维度取维度本身
     */
    default String[] getFieldName(DynamicObject datatable, List<String> dimensions) {
        String[] names = new String[dimensions.size()];
        for (int i = 0; i < names.length; i++) {
            // The name defaults to the dimension itself. Every matching row overwrites it, so the
            // last case-insensitive match decides, unlike getFieldFixedValue. For example,
            // dimensions [org, period] with only org configured as Organization give
            // [Organization, period].
            names[i] = dimensions.get(i);
            for (DynamicObject field : datatable.getDynamicObjectCollection("entryentity")) {
                if (dimensions.get(i).equalsIgnoreCase(field.getString("fieldnumber"))) {
                    names[i] = field.getString("fieldname");
                }
            }
        }
        return names;
    }
}
