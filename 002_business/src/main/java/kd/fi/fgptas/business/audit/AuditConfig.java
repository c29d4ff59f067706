/*
 * Loads the enabled audit configuration for one entity type and uses it to create or refresh one
 * fgptas_billaudit record per business bill. newBillAudit takes a per-bill distributed lock and
 * looks up the existing audit record. It then either builds a new record through createBillAudit,
 * or, through updateBillAudit, refreshes an existing one only when its configtime is older than
 * the configuration's modifytime. Both paths go through fullfill, which rebuilds the element text
 * from the configuration entries whose rule_be filter matches the bill. Changed records are saved
 * in a separate transaction by saveRequiresNew, and once a configuration is loaded it is kept in
 * the instance and reused.
 */
package kd.fi.fgptas.business.audit;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 基于已有的配置创建审核单。
 */
public class AuditConfig {

    /**
     * The enabled fgptas_auditconfig record for entityNumber. It is null while none is configured
     * or enabled, and in that state every loadAuditConfig call queries again.
     */
    private DynamicObject auditConfig;
    private String entityNumber;

    private static final Log log = LogFactory.getLog(AuditConfig.class);


    /**
     * The configuration load is attempted at once, but a missing configuration does not throw
     * here: it only logs and leaves the field null.
     */
    public AuditConfig(String entityNumber) {
        this.entityNumber = entityNumber;
        loadAuditConfig();
    }

    public DynamicObject getDataEntity() {
        return this.auditConfig;
    }

    public String getEntityNumber() {
        return this.entityNumber;
    }
    /**
     * Keeps entityNumber consistent with the new configuration by reading entityobject.number from
     * it. Passing null keeps the old entityNumber, so the next loadAuditConfig call reloads by
     * that number.
     */
    public void resetAuditConfig(DynamicObject auditConfig) {
        this.auditConfig = auditConfig;
        if (auditConfig != null) {
            this.entityNumber = auditConfig.getString("entityobject.number");
        }
    }

    /**
     * Returns true at once when a configuration is already held. Otherwise it loads the one whose
     * entityobject equals entityNumber with enable set to '1', and false tells callers that
     * auditConfig cannot be used.
     */
    public final boolean loadAuditConfig() {
        if (this.auditConfig != null) {
            return true;
        }
        QFilter[] entityQF = {
            new QFilter("entityobject", "=", this.entityNumber),
            new QFilter("enable", "=", "1")
        };
        this.auditConfig = BusinessDataServiceHelper.loadSingleFromCache("fgptas_auditconfig", entityQF);
        if (this.auditConfig == null) {
            log.error(this.entityNumber + "没有配置附件审核或已禁用。"); // 单据未配置AI审核，用日志输出
            return false;
        }
        return true;
    }

    /**
     * Throws KDException with code 400001 for null or empty PKs, a blank entity number or a
     * missing configuration. The result maps each processed bill PK to its audit PK and also holds
     * one "runtimestatus" key that is overwritten per bill. For example, PKs [101, 102] give {101:
     * a1, 102: a2, "runtimestatus": status of 102}, and bills that were skipped or failed are
     * absent.
     */
    public Map<Object, Object> newBillAudit(Collection<Object> billPKs) {
        if (billPKs == null || billPKs.isEmpty() || StringUtils.isBlank(this.entityNumber) || !this.loadAuditConfig()) {
            String msg = String.format("入参有误或者未配置附件审核：单据类型:%s，单据主键:%s。", 
                this.entityNumber,
                billPKs == null ? "null": billPKs.size());
            log.error(msg); // 不规范调用，用日志输出
            throw new KDException(new ErrorCode("400001",  msg));
        }


        Map<Object, Object> result = new HashMap<>(billPKs.size());
        for (Object entityPK : billPKs) {
            // 加锁
            try (DLock dLock = DLock.create("kd.fi.fgptas.business.audit.AuditConfig.newBillAudit#" + entityPK);) {
                boolean locked = dLock.tryLock();
                if (!locked) {
                    log.error(String.format("单据%s_%s创建附件审核时锁被占用", this.entityNumber, entityPK));
                    continue;
                }

                QFilter[] qFilters = {
                    new QFilter("entityobject", "=", this.entityNumber),
                    new QFilter("entityid", "=", entityPK)
                };
                try {
                    DynamicObject needSave = null;
                    // A null result means no audit exists yet for this entity type and bill, which
                    // leads to creation.
                    DynamicObject billAudit = QueryServiceHelper.queryOne("fgptas_billaudit", "id,runtimestatus", qFilters);

                    Object billAuditPK = null;
                    String statusKey = null;
                    if (billAudit == null) {
                        needSave = this.createBillAudit(entityPK);
                    } else {
                        // 附件 图谱 GPT审核 状态 取
                        billAuditPK = billAudit.getLong("id");
                        statusKey = billAudit.getString("runtimestatus");
                        // A null return means the configuration has not changed since the record's
                        // configtime, so the existing PK and status are returned without saving.
                        needSave = updateBillAudit(entityPK, billAuditPK);
                    }
                    if (needSave != null) {
                        // Each bill is saved in its own transaction, so a failure rolls back only
                        // that bill. The saved copy supplies the PK that is assigned on creation.
                        DynamicObject[] saved = saveRequiresNew(new DynamicObject[]{needSave});
                        billAuditPK = saved[0].getPkValue();
                        statusKey = saved[0].getString("runtimestatus");
                    }
                    result.put(entityPK, billAuditPK);
                    result.put("runtimestatus", statusKey);
                } catch (Exception e) {
                    log.error(String.format("新建附件审核发生系统异常，单据%s-%s", this.entityNumber, entityPK), e);
                }
            }
        }
        return result;
    }

    /**
     * The record is refilled when configtime is null or earlier than the configuration's
     * modifytime. For example, configtime 10:00 and modifytime 11:00 make compareTo negative, so
     * it is refilled; a null modifytime with a set configtime returns null.
     */
    public DynamicObject updateBillAudit(Object entityPK, Object billAuditPK) {
        log.info(String.format("附件审核已经新建，单据%s-%s", this.entityNumber, entityPK));
        DynamicObject needSave = null;
        DynamicObject inDB = BusinessDataServiceHelper.loadSingle(billAuditPK, "fgptas_billaudit", "entryentity.input,runtimestatus,element,configtime");
        // 检查审核要素是否变化
        Date modifytime = this.auditConfig.getDate("modifytime");
        Date configtime = inDB.getDate("configtime");
        if (configtime == null || modifytime != null && configtime.compareTo(modifytime) < 0) {
            needSave = this.fullfill(entityPK, inDB);
        }
        return needSave;
    }

    /**
     * Builds an unsaved audit with bill status C and runtime status NEW. The bill number comes
     * from the bill field named by billnokey, and any exception there, such as a blank key or a
     * missing bill row, falls back to the code rule for fgptas_billaudit.
     */
    public DynamicObject createBillAudit(Object billPK) {
        log.info(String.format("正在新建附件审核，单据%s-%s", this.entityNumber, billPK));
        DynamicObject audit = BusinessDataServiceHelper.newDynamicObject("fgptas_billaudit");
        // 单据状态
        audit.set("billstatus", "C");
        // 实体ID
        audit.set("entityid", billPK);
        // 实体对象
        audit.set("entityobject", this.entityNumber);
        // 编号
        String number;
        try {
            String billnokey = this.auditConfig.getString("billnokey");
            DynamicObject bill = QueryServiceHelper.queryOne(this.entityNumber, billnokey, new QFilter[]{new QFilter("id", "=", billPK)});
            number = bill.getString(billnokey);
        } catch (Exception e) {
            // 如果业务字段有误，使用编码生成
            number = CodeRuleServiceHelper.getNumber("fgptas_billaudit", audit, null);
        }
        audit.set("billno", number);
        // 运行状态
        audit.set("runtimestatus", FGPTASAuditStatus.NEW.getKey());
        // 配置时间，审核要素
        fullfill(billPK, audit);
        return audit;
    }

    /**
     * Stamps configtime with the configuration's modifytime, or the current time when there is
     * none, so updateBillAudit can detect later edits. It then recomputes the elements from the
     * fully loaded bill. A blank result clears the element and sets FGPTAS_CONFIG_ERROR, a changed
     * result is stored and resets the status to NEW for re-audit, and an unchanged result keeps
     * the current status.
     */
    private DynamicObject fullfill(Object billPK, DynamicObject audit) {
        // 配置时间
        Date modifytime = this.auditConfig.getDate("modifytime");
        audit.set("configtime", modifytime == null ? new Date() : modifytime);

        DynamicObject dataEntity = BusinessDataServiceHelper.loadSingle(billPK, this.entityNumber);
        // 比较要素
        String targetElement = createElement(this.auditConfig, dataEntity);
        // 更新 审核要素
        if (StringUtils.isBlank(targetElement)) {
            audit.set("element", null);
            audit.set("runtimestatus", FGPTASAuditStatus.FGPTAS_CONFIG_ERROR.getKey());
        } else if (!targetElement.equals(audit.getString("element"))) {
            // 审核规则更新了 重新整理审核要素
            audit.set("element", targetElement);
            // 规则变化 重新审核
            audit.set("runtimestatus", FGPTASAuditStatus.NEW.getKey());
        }
        return audit;
    }

    /**
     * Concatenates, with no separator and in entry order, the element text of each entry whose
     * rule matches. It stops entirely at the first entry that would push the length past 1000
     * characters. For example, lengths 600, 300 and 200 give 900 after two entries; adding 200
     * would make 1100, so the result stays at 900.
     */
    private String createElement(DynamicObject auditConfig, DynamicObject dataEntity) {
        StringJoiner elementJoin = new StringJoiner("");
        DynamicObjectCollection elements = auditConfig.getDynamicObjectCollection("entryentity");
        for (DynamicObject element : elements) {
            String elementString = element.getString("element");
            boolean match = matchRule(element, dataEntity);
            if (!match) {
                continue;
            }
            if (elementJoin.length() + elementString.length() > 1000) {
                log.error(this.entityNumber + "审核要素超过了1000字符！无法添加此要素：" + elementString);
                break;
            }
            elementJoin.add(elementString);
        }
        return elementJoin.toString();
    }

    /**
     * 使用规则过滤元素
     * @param element
     * @param dataEntity
     * @return
     */
    private boolean matchRule(DynamicObject element, DynamicObject dataEntity) {
        // A blank rule matches every bill.
        String rule = element.getString("rule_be");
        if (StringUtils.isBlank(rule)) {
            return true;
        }
        FilterCondition ruleFilter = SerializationUtils.fromJsonString(rule, FilterCondition.class);
		FilterBuilder fb = new FilterBuilder(EntityMetadataCache.getDataEntityType(this.entityNumber), ruleFilter);
		// When the rule builds no QFilter, it is treated as matching.
		fb.buildFilter(true);
		if (fb.getQFilter() == null) {
			return true;
		}
        // The rule is checked against a one-row in-memory DataSet holding the bill's own values,
        // using the QFilter's text as the where expression; a non-empty result means the bill
        // matches.
        String expr = fb.getQFilter().toString();
        
        DataSetBuilder dataSetBuilder = this.createDataSetBuilder(ruleFilter, dataEntity);
        try (DataSet dataSet = dataSetBuilder.build();) {
            DataSet find = dataSet.where(expr);
            return !find.isEmpty();
        }

    }

    /**
     * The row meta and the single row both use the field names from the rule's filter rows in the
     * same order, so each value lines up with its column. The values are read directly from the
     * loaded bill.
     */
    private DataSetBuilder createDataSetBuilder(FilterCondition ruleFilter, DynamicObject dataEntity) {
        List<SimpleFilterRow> filterRow = ruleFilter.getFilterRow();
        List<String> fields = filterRow.stream().map(SimpleFilterRow::getFieldName).collect(Collectors.toList());
        RowMeta rowMeta = ORM.create().createRowMeta(this.entityNumber, fields.stream().collect(Collectors.joining(",")));
        Object[] values = fields.stream().map(r -> dataEntity.get(r)).toArray();
        DataSetBuilder dataSetBuilder = Algo.create(this.getClass().getName()).createDataSetBuilder(rowMeta);
        dataSetBuilder.append(values);
        return dataSetBuilder;
    }

    /**
     * REQUIRES_NEW特性保存数据
     * @param audits
     * @return
     */
    public static DynamicObject[] saveRequiresNew(DynamicObject[] audits) {
        DynamicObject[] objects = audits;
        try (TXHandle h = TX.requiresNew("kd.fi.fgptas.business.audit.AuditHelper.createAudit")) {
            try {
                objects = SaveServiceHelper.save(audits);
            }catch (Exception e) {
                log.error(e.getMessage(), e);
                h.markRollback();
                throw e;
            }
        }
        return objects;
    }
}
