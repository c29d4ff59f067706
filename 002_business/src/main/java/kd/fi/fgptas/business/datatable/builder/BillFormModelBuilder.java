/*
 * Creates, updates and deletes a bill form's designer metadata, driven by one WorkBillConfigDTO.
 * Creation copies a fixed template form and its entity from runtime metadata. It gives the copy a
 * new id plus the configured name, number, table and db route, adds controls per container config,
 * and saves it through DesignerData in a new transaction together with a bos_devportal_unitrelform
 * link row. Update reloads the saved form, requires its number to be unchanged and the template id
 * in its inherit path, deletes and then updates controls, and saves against the previous design
 * map. Delete applies the same template check, refuses when any configured table holds rows, then
 * removes the link row, stores a recycle-bin record and deletes the form metadata in one
 * transaction.
 */
package kd.fi.fgptas.business.datatable.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.designer.dao.DesignerData;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.util.AppUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.datatable.WorkBillConfigDTO;
import kd.fi.fgptas.business.datatable.containercfg.AdvConApCfg;
import kd.fi.fgptas.business.datatable.containercfg.ContainerApCfg;
import kd.fi.fgptas.business.datatable.containercfg.FieldsetPanelApCfg;

/**
 * 单据表单元数据构建器
 *
 */
public class BillFormModelBuilder {
	private static final Log log = LogFactory.getLog(BillFormModelBuilder.class);
	/**
	 * Keys used both to read the map returned by DesignerData.save and to build the result maps
	 * returned to callers.
	 */
	private static final String SUCCESS = "success";
	private static final String ERRORS = "errors";
	private static final String MESSAGE = "message";
	/**
	 * Names of the new transactions opened for create, dropping empty tables, and deleting
	 * metadata.
	 */
	private static final String SSC_TASK_BILLFORMMODELBUILDER_SAVE = "kd.fi.fgptas.business.datatable.builder.BillFormModelBuilder.save";
	private static final String SSC_TASK_BILLFORMMODELBUILDER_DELTABLE = "kd.fi.fgptas.business.datatable.builder.BillFormModelBuilder.deltable";
	private static final String SSC_TASK_BILLFORMMODELBUILDER_DELMETADATA = "kd.fi.fgptas.business.datatable.builder.BillFormModelBuilder.delmetadata";

	/**
	 * 表单元数据实体标识
	 */
	private static final String BOS_FORMMETA = "bos_formmeta";
	/**
	 * 表单和功能分组的关联关系实体标识
	 */
	private static final String BOS_DEVPORTAL_UNITRELFORM = "bos_devportal_unitrelform";
	/**
	 * 所属应用实体属性id
	 */
	private static final String BIZAPP = "bizapp";
	/**
	 * 功能分组实体属性id
	 */
	private static final String BIZUNIT = "bizunit";
	/**
	 * 功能分组，固定值
	 */
	public static final String BIZUNIT_VALUE = "3PBGPD/54YEX";

	/**
	 * 表单主键属性key
	 */
	private static final String FORMID = "formid";
	/**
	 * 表单名称属性key
	 */
	private static final String FORMNAME = "formname";

	/**
	 * 重复键错误信息标识
	 */
	private static final String DUPLICATEENTRY = "Duplicate entry";
	/**
	 * createBillFormModel calls save with only the new design map, while updateBillFormModel also
	 * passes the design map taken before changes.
	 */
	private DesignerData designerData = new DesignerData();
	/**
	 * 单据配置
	 */
	private WorkBillConfigDTO billConfig;
	private static final String SSC_TASK_BUSINESS = "fi-fgptas-business";

	/**
	 * No metadata is read here; all loading happens inside the public methods.
	 */
	public BillFormModelBuilder(WorkBillConfigDTO billConfig) {
		this.billConfig = billConfig;
	}


	/**
	 * 创建单据表单
	 *
	 */
	public Map<String, Object> createBillFormModel() {
		// On success this holds formid, formname, success and message; on failure it holds only
		// success and message.
		Map<String, Object> message = new HashMap<>(8);
		String formName = billConfig.getFormName().getLocaleValue_zh_CN();
		// Built before the transaction opens, so the KDException for an unregistered developer and
		// any template-reading error reach the caller instead of becoming a failure message.
		Map<String, Object> metaDataMap = buildDesignFormMetaDataMap();
		try (TXHandle tx = TX.requiresNew(SSC_TASK_BILLFORMMODELBUILDER_SAVE)) {
			try {
				Map<String, Object> save = designerData.save(metaDataMap);
				// DesignerData.save reports validation failures in its result map rather than by
				// throwing. Only the first ErrorInfo's text is returned, and no link row is
				// written.
				if (save.get(SUCCESS) != null && !(Boolean)save.get(SUCCESS) && save.get(ERRORS) != null) {
					message.put(SUCCESS, Boolean.FALSE);
					message.put(MESSAGE, ((ErrorInfo)((ArrayList)save.get(ERRORS)).get(0)).getError());
					return message;
				}
				// The id generated in buildDesignFormMetaDataMap is read back from the design map,
				// so the link row points at the form just saved.
				String formId = (String)metaDataMap.get("id");
				AppUtils.addLog(BOS_FORMMETA, ResManager.loadKDString("保存", "BillFormModelBuilder_0", SSC_TASK_BUSINESS, new Object[0]),
						ResManager.loadKDString(String.format("动态创建单据【%s】元模型", formName), "BillFormModelBuilder_1", SSC_TASK_BUSINESS, new Object[0]));
				// 保存表单和功能分组的关联关系
				DynamicObject dObject = BusinessDataServiceHelper.newDynamicObject(BOS_DEVPORTAL_UNITRELFORM);
				// deleteBillFormModel later finds this row by the same unit value and form id.
				dObject.set(BIZAPP, billConfig.getBizAppId());
				dObject.set(BIZUNIT, BIZUNIT_VALUE);
				dObject.set("form", formId);
				SaveServiceHelper.save(new DynamicObject[] {dObject});
				AppUtils.addLog(BOS_FORMMETA, ResManager.loadKDString("保存", "BillFormModelBuilder_0", SSC_TASK_BUSINESS, new Object[0]),
						ResManager.loadKDString("保存表单和功能分组的关联关系", "BillFormModelBuilder_2", SSC_TASK_BUSINESS, new Object[0]));

				message.put(FORMID, formId);
				message.put(FORMNAME, formName);
				message.put(SUCCESS, Boolean.TRUE);
				message.put(MESSAGE, ResManager.loadKDString("创建成功", "BillFormModelBuilder_3", SSC_TASK_BUSINESS, new Object[0]));
			} catch (NullPointerException exception){
				log.error(exception);
				// Marking rollback undoes the metadata save and the link row together, so neither
				// stays behind alone.
				tx.markRollback();
				message.put(SUCCESS, Boolean.FALSE);
				String msg = ResManager.loadKDString(String.format("单据【%s】元模型创建失败，请查看日志调用链", formName),
						"BillFormModelBuilder_4", SSC_TASK_BUSINESS, new Object[0]);
				if (msg.contains(DUPLICATEENTRY)) {
					msg = ResManager.loadKDString(String.format("该表单编码【%s】在运行期表中存在垃圾元数据，请先手动清除。详情：",
							billConfig.getFormNumber()), "BillFormModelBuilder_5", SSC_TASK_BUSINESS, new Object[0]) + msg;
				}
				message.put(MESSAGE, msg);
			} catch (Exception exception){
				log.error(exception);
				tx.markRollback();
				message.put(SUCCESS, Boolean.FALSE);
				String msg = exception.getMessage();
				// getMessage can be null. A database duplicate-key message gets a prefix that
				// names the form number, so the caller sees which leftover runtime metadata blocks
				// creation.
				if (msg != null && msg.contains(DUPLICATEENTRY)) {
					msg = ResManager.loadKDString(String.format("该表单编码【%s】在运行期表中存在垃圾元数据，请先手动清除。详情：",
							billConfig.getFormNumber()), "BillFormModelBuilder_5", SSC_TASK_BUSINESS, new Object[0]) + msg;
				}
				message.put(MESSAGE, msg);
			}
		}
		return message;
	}

	// 构建表单元数据
	private Map<String, Object> buildDesignFormMetaDataMap() {
		String appId = billConfig.getBizAppId();
		LocaleString formName = billConfig.getFormName();
		String formNumber = billConfig.getFormNumber();

		// 读取模板表单元数据对象
		FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta("3RT7RUE9+R+1", MetaCategory.Form);
		formMeta.setId(DBServiceHelper.genStringId());
		formMeta.setParentId("3RT7RUE9+R+1");
		formMeta.setName(formName);
		formMeta.setKey(formNumber);
		formMeta.setModelType("BillFormModel");
		// Appends the template id to the template's own inherit path. For example, a path "A"
		// becomes "A,3RT7RUE9+R+1", and an empty path becomes just the template id. Update and
		// delete later check for that id.
		formMeta.setInheritPath(getInheritPath(formMeta));
		formMeta.setDevType("0");
		formMeta.setBizappId(appId);
		// Every element copied from the template is flagged as inherited before new controls are
		// added, so only the added controls stay unflagged.
		setInheritFlag(formMeta.getItems());
		// 读取模板实体元数据对象
		EntityMetadata entityMeta = (EntityMetadata)MetadataDao.readRuntimeMeta(formMeta.getEntityId(), MetaCategory.Entity);
		MainEntity mainEntity = entityMeta.getRootEntity();
		// The entity shares the form's new id, and the form's entity id is pointed at it once the
		// two are bound.
		entityMeta.setId(formMeta.getId());
		entityMeta.setParentId("3RT7RUE9+R+1");
		entityMeta.setModelType("BillFormModel");
		mainEntity.setTemplate(false);
		((BillEntity)mainEntity).setDefaultPageSetting("{\"mblist\":\"\",\"pclist\":\"\",\"pcbill\":\"\",\"mbbill\":\"\"}");
		entityMeta.setName(formName);
		entityMeta.setKey(formNumber);
		mainEntity.setKey(formNumber);
		mainEntity.setTableName(billConfig.getTableName());
		mainEntity.setdbRoute(billConfig.getDBRoute());
		entityMeta.setBizappId(appId);
		setInheritFlag(entityMeta.getItems());
		formMeta.bindEntityMetadata(entityMeta);
		formMeta.setEntityId(entityMeta.getId());

		createMetaBuildContext(formMeta);
		List<ContainerApCfg> containerCfgLi = billConfig.getContainerCfgLi();
		// Controls are added only after the form and entity carry their final key, table and
		// route, and the two builders edit these same objects.
		createControl(formMeta, entityMeta, containerCfgLi);
		// The developer check comes after all building, so with no ISV registered the work above
		// is thrown away and a KDException is raised.
		String currentIsv = ISVService.getISVInfo().getId();
		if (StringUtils.isEmpty(currentIsv)) {
			ErrorCode errCode = new ErrorCode("ssc.task.createBillModel",
					ResManager.loadKDString("创建单据元数据模型失败。", "BillFormModelBuilder_6", SSC_TASK_BUSINESS, new Object[0]));
			throw new KDException(errCode, new Object[] {ResManager.loadKDString("当前数据中心未注册开发商，请用超级用户登录并注册开发商。",
					"BillFormModelBuilder_7",	SSC_TASK_BUSINESS, new Object[0])});
		}
		entityMeta.setIsv(currentIsv);
		formMeta.setIsv(currentIsv);
		// The design map is produced in the current request language.
		return formMeta.buildDesignMeta(RequestContext.get().getLang().name());
	}

	/**
	 * Returns only the new path and does not change formMeta itself.
	 */
	private String getInheritPath(FormMetadata formMeta) {
		String inheritPath = formMeta.getInheritPath();
		return StringUtils.isNotEmpty(inheritPath) ? inheritPath + ',' + "3RT7RUE9+R+1" : "3RT7RUE9+R+1";
	}

	private void setInheritFlag(List<? extends AbstractElement> els) {
		for (AbstractElement el : els) {
			el.setInherit(true);
		}
	}

	private void createMetaBuildContext(FormMetadata formMeta) {
		MetaBuildContext context = new MetaBuildContext();
		formMeta.setBuildContext(context);
	}

	/**
	 * Each config goes to the builder matching its runtime type; a config that is neither kind is
	 * skipped without error.
	 */
	private void createControl(FormMetadata formMeta, EntityMetadata entityMetadata, List<ContainerApCfg> containerCfgLi) {
		FieldsetPanelApBuilder fieldPanelApBuilder = new FieldsetPanelApBuilder(formMeta, entityMetadata);
		AdvConApBuilder advConApBuilder = new AdvConApBuilder(formMeta, entityMetadata);
		for (ContainerApCfg cfg : containerCfgLi) {
			if (cfg instanceof FieldsetPanelApCfg) {
				fieldPanelApBuilder.addControlAp((FieldsetPanelApCfg)cfg);
				continue;
			}

			if (cfg instanceof AdvConApCfg) {
				advConApBuilder.addControlAp((AdvConApCfg)cfg);
			}
		}

	}

	/**
	 * 更新单据表单元数据模型
	 */
	public Map<String, Object> updateBillFormModel() {
		// A config with no form id is treated as a form not yet created: it is built from scratch
		// and the create result is returned.
		Map<String, Object> saveMsg = null;
		String formName = this.billConfig.getFormName().getLocaleValue_zh_CN();
		String formId = this.billConfig.getFormId();
		if (StringUtils.isEmpty(formId)) {
			saveMsg = this.createBillFormModel();
			log.warn("修改单据【" + formName + "】元数据异常， 单据元数据不存在重新创建一个");
			log.warn("修改单据【" + formName + "】元数据异常， 单据元数据不存在重新创建一个");
			return saveMsg;
		}
		String formNumber = this.billConfig.getFormNumber();
		// The stored number must equal the configured one, otherwise the update is refused before
		// anything is read or changed.
		String existingNumber = MetadataDao.getNumberById(formId);
		if (!kd.bos.dataentity.utils.StringUtils.equals(formNumber, existingNumber)) {
			throw new KDBizException(
					ResManager.loadKDString(String.format("数据表配置【%s】对应的单据元数据模型【%s】标识已被篡改，请前往开发平台手动改回：%s", formNumber, existingNumber, formNumber),
							"BillFormModelBuilder_8", SSC_TASK_BUSINESS, new Object[0]));
		}
		String lang = (RequestContext.get().getLang()).name();
		FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
		EntityMetadata entityMeta = (EntityMetadata)MetadataDao.readRuntimeMeta(formMeta.getEntityId(), MetaCategory.Entity);
		// The comma-separated inherit path must contain the template id, so only forms derived
		// from the template can be edited here.
		List<String> templates = Arrays.asList(formMeta.getInheritPath().split(","));
		if (!templates.contains("3RT7RUE9+R+1")) {
			throw new KDBizException(ResManager.loadKDString(String.format("禁止修改，元数据%s【%s】不是数据表配置模板派生出来的", formName, formNumber), "BillFormModelBuilder_9",
							SSC_TASK_BUSINESS, new Object[0]));
		}
		// The design map is captured before any change, so the save can receive both the old and
		// the new state.
		Map<String, Object> oldMetaDataMap = formMeta.buildDesignMeta(lang);
		formMeta.setName(this.billConfig.getFormName());
		entityMeta.setName(this.billConfig.getFormName());
		// 删除字段
		this.deleteControl(formMeta, entityMeta, this.billConfig.getDelContainerCfgLi(), this.billConfig.getContainerCfgLi());
		// 更新字段
		this.updateControl(formMeta, entityMeta, this.billConfig.getContainerCfgLi());
		// The entity is bound again after both control passes so the rebuilt design map includes
		// their changes.
		formMeta.bindEntityMetadata(entityMeta);
		Map<String, Object> metaDataMap = formMeta.buildDesignMeta(lang);
		// 保存表单元数据
		saveMsg = this.designerData.save(metaDataMap, oldMetaDataMap);
		// Failure is reported in the same way as in creation, but the save's own map is returned,
		// so no formid or formname keys are added. Unlike creation, this save runs without a
		// transaction of its own.
		if (saveMsg.get(SUCCESS) != null && !(Boolean)saveMsg.get(SUCCESS) && saveMsg.get(ERRORS) != null) {
			saveMsg.put(SUCCESS, Boolean.FALSE);
			saveMsg.put(MESSAGE, ((ErrorInfo)((ArrayList)saveMsg.get(ERRORS)).get(0)).getError());
			return saveMsg;
		}
		else {
			AppUtils.addLog(BOS_FORMMETA, ResManager.loadKDString("修改", "BillFormModelBuilder_10", SSC_TASK_BUSINESS, new Object[0]),
					ResManager.loadKDString(String.format("动态修改单据【%s】元模型", formName), "BillFormModelBuilder_11", SSC_TASK_BUSINESS, new Object[0]));
			return saveMsg;
		}
	}

	/**
	 * 更新字段
	 */
	private void updateControl(FormMetadata formMeta, EntityMetadata entityMetadata, List<ContainerApCfg> containerCfgLi) {
		FieldsetPanelApBuilder fieldPanelApBuilder = new FieldsetPanelApBuilder(formMeta, entityMetadata);
		AdvConApBuilder advConApBuilder = new AdvConApBuilder(formMeta, entityMetadata);
		for (ContainerApCfg cfg : containerCfgLi) {
			if (cfg instanceof FieldsetPanelApCfg) {
				fieldPanelApBuilder.updateControlAp((FieldsetPanelApCfg)cfg);
				continue;
			}

			if (cfg instanceof AdvConApCfg) {
				advConApBuilder.updateControlAp((AdvConApCfg)cfg);
			}
		}

	}

	/**
	 * 删除字段
	 */
	private void deleteControl(FormMetadata formMeta, EntityMetadata entityMetadata,
			List<ContainerApCfg> delContainerCfgLi, List<ContainerApCfg> containerCfgLi) {
		// Collects the main table plus entry tables of both current and removed advanced
		// containers; any of them holding rows blocks deletion.
		Set<String> tables = new HashSet<>(8);
		tables.add(billConfig.getTableName());
		// Set when any current container lists fields to delete, even when no whole container is
		// removed.
		boolean existsDelFields = false;
		for (ContainerApCfg cfg : containerCfgLi) {
			if (!CollectionUtils.isEmpty(cfg.getDelFieldCfgLi())) {
				existsDelFields = true;
			}
			if (cfg instanceof AdvConApCfg) {
				tables.add(((AdvConApCfg)cfg).getEntryTableName());
			}
		}
		// With nothing to delete, the method returns before the data check, so no table is queried
		// or dropped.
		if (!existsDelFields && CollectionUtils.isEmpty(delContainerCfgLi)) {
			log.info("Nothing to delete. FormNumber = " + billConfig.getFormNumber());
			return;
		}
		delContainerCfgLi.forEach(delCfg -> {
			if (delCfg instanceof AdvConApCfg) {
				tables.add(((AdvConApCfg)delCfg).getEntryTableName());
			}
		});
		// existsBizData also drops every existing empty table in the set when it returns false.
		if (existsBizData(tables)) {
			throw new KDBizException(ResManager.loadKDString("单据存在业务数据，禁止删除字段", "BillFormModelBuilder_12", SSC_TASK_BUSINESS, new Object[0]));
		}

		FieldsetPanelApBuilder fieldPanelApBuilder = new FieldsetPanelApBuilder(formMeta, entityMetadata);
		AdvConApBuilder advConApBuilder = new AdvConApBuilder(formMeta, entityMetadata);
		// Removed containers are passed with true and the remaining containers with false, using
		// the same two builders on the same metadata.
		for (ContainerApCfg cfg : delContainerCfgLi) {
			if (cfg instanceof FieldsetPanelApCfg) {
				fieldPanelApBuilder.deleteControlAp((FieldsetPanelApCfg)cfg, true);
				continue;
			}

			if (cfg instanceof AdvConApCfg) {
				advConApBuilder.deleteControlAp((AdvConApCfg)cfg, true);
			}
		}

		for (ContainerApCfg cfg : containerCfgLi) {
			if (cfg instanceof FieldsetPanelApCfg) {
				fieldPanelApBuilder.deleteControlAp((FieldsetPanelApCfg)cfg, false);
				continue;
			}

			if (cfg instanceof AdvConApCfg) {
				advConApBuilder.deleteControlAp((AdvConApCfg)cfg, false);
			}
		}
	}

	/**
	 * Each table that exists is queried with "select 1", and the first non-empty one returns true
	 * before anything is dropped. Missing tables are skipped. For example, {t1, t2} where t1
	 * exists empty and t2 is absent drops t1 and returns false.
	 */
	private boolean existsBizData(Set<String> tables) {
		DBRoute dbRoute = DBRoute.of(this.billConfig.getDBRoute());
		String algoKey = this.getClass() + ".existBillBizData()";
		String queSql = "select 1 from %s";
		String dropSql = "drop table %s";
		List<String> needDropTables = new ArrayList<>(tables.size());
		for (String tableName : tables) {
			if (DB.exitsTable(dbRoute, tableName)) {
				try (DataSet ds = DB.queryDataSet(algoKey, dbRoute, String.format(queSql, tableName))) {
					if (!ds.isEmpty()) {
						return true;
					}
				}
				needDropTables.add(tableName);
			}
		}
		// 所有表均无数据时，删除已存在的空表
		try (TXHandle tx = TX.requiresNew(SSC_TASK_BILLFORMMODELBUILDER_DELTABLE)) {
			try {
				for (String delTableName : needDropTables) {
					DB.execute(dbRoute, String.format(dropSql, delTableName));
				}
			} catch (Exception ex) {
				log.error("删除数据表出错：needDropTables = " + needDropTables.toString(), ex);
				log.error("删除数据表出错：needDropTables = " + needDropTables.toString(), ex);
				tx.markRollback();
				throw ex;
			}
		}
		return false;
	}

	/**
	 * 删除单据表单元数据模型
	 */
	public Map<String, Object> deleteBillFormModel() {
		// Reassigned to the result of delFormMetadata when deletion runs; it is returned as built
		// here only when the form is already gone.
		Map<String, Object> delMsg = new HashMap<>(2);
		String formId = this.billConfig.getFormId();
		String formName = this.billConfig.getFormName().getLocaleValue();
		String formNumber = MetadataDao.getNumberById(formId);
		// A missing form id, or a number that MetadataDao.checkNumber rejects, counts as already
		// deleted and returns success true.
		if (StringUtils.isEmpty(formId) || !MetadataDao.checkNumber(formNumber)) {
			log.warn("单据【" + formName + "】元数据模型不存在");
			log.warn("单据【" + formName + "】元数据模型不存在");
			delMsg.put(SUCCESS, Boolean.TRUE);
			delMsg.put(MESSAGE, ResManager.loadKDString("单据元数据模型不存在", "BillFormModelBuilder_13", SSC_TASK_BUSINESS, new Object[0]));
			return delMsg;
		}
		FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
		// The same template-derivation rule as in update guards deletion.
		List<String> templates = Arrays.asList(formMeta.getInheritPath().split(","));
		if (!templates.contains("3RT7RUE9+R+1")) {
			throw new KDBizException(ResManager.loadKDString(String.format("禁止删除，元数据%s【%s】不是数据表配置模板派生出来的", formName, formNumber),
					"BillFormModelBuilder_14", SSC_TASK_BUSINESS, new Object[0]));
		}
		Set<String> tables = new HashSet<>(8);
		tables.add(billConfig.getTableName());
		List<ContainerApCfg> containerCfgLi = billConfig.getContainerCfgLi();
		for (ContainerApCfg cfg : containerCfgLi) {
			if (cfg instanceof AdvConApCfg) {
				tables.add(((AdvConApCfg)cfg).getEntryTableName());
			}
		}
		// Empty tables are dropped here, in their own transaction, before the metadata deletion
		// starts. A later rollback of the metadata deletion does not bring them back.
		if (this.existsBizData(tables)) {
			throw new KDBizException(
					ResManager.loadKDString("数据表已被配置引用或数据表已经存在数据", "BillFormModelBuilder_15", SSC_TASK_BUSINESS, new Object[0]));
		}
		else {
			QFilter unitFilter = new QFilter(BIZUNIT, "=", BIZUNIT_VALUE);
			QFilter formFilter = new QFilter("form", "=", formId);
			// 查询表单和功能分组的关联关系
			DynamicObject funcUnitDynObj =
					QueryServiceHelper.queryOne(BOS_DEVPORTAL_UNITRELFORM, "id", new QFilter[] {unitFilter, formFilter});
			// 创建回收站数据
			DynamicObject recycleDynObj = DevportalUtil.createRecycleBinFormData(formId,
					ResManager.loadKDString("通过共享任务中心->工单管理删除表单元数据", "BillFormModelBuilder_16", SSC_TASK_BUSINESS, new Object[0]));
			// Link-row removal, the recycle-bin save and the metadata deletion commit or roll back
			// together; any exception marks rollback and is rethrown.
			try (TXHandle delTx = TX.requiresNew(SSC_TASK_BILLFORMMODELBUILDER_DELMETADATA)) {
				try {
					if (funcUnitDynObj != null) {
						String pkId = funcUnitDynObj.getString("id");
						String[] pkIds = new String[] {pkId};
						MainEntityType met = EntityMetadataCache.getDataEntityType(BOS_DEVPORTAL_UNITRELFORM);
						DeleteServiceHelper.delete(met, pkIds);
						AppUtils.addLog(BOS_FORMMETA, ResManager.loadKDString("删除", "BillFormModelBuilder_17", SSC_TASK_BUSINESS, new Object[0]),
								ResManager.loadKDString("删除表单和功能分组的关联关系", "BillFormModelBuilder_18", SSC_TASK_BUSINESS, new Object[0]));
					}
					SaveServiceHelper.save(new DynamicObject[] {recycleDynObj});
					AppUtils.addLog(BOS_FORMMETA, ResManager.loadKDString("删除", "BillFormModelBuilder_17", SSC_TASK_BUSINESS, new Object[0]),
							ResManager.loadKDString("将删除的表单存入回收站！", "BillFormModelBuilder_19", SSC_TASK_BUSINESS, new Object[0]));
					// The returned map is whatever delFormMetadata reports.
					delMsg = MetadataDao.delFormMetadata(formId);
				} catch (Exception ex) {
					delTx.markRollback();
					log.error("删除单据【" + formName + "】元数据模型失败", ex);
					log.error("删除单据【" + formName + "】元数据模型失败", ex);
					throw ex;
				}
			}
			return delMsg;
		}
	}

}
