/*
 * Backs the report template editing form, where a tree view of the report outline is kept in step
 * with the "outlineentry" entry rows. On bind, the tree is built from the entry rows, with a fixed
 * root and cover node added. A JSON copy of the root TreeNode is held in the page cache, and every
 * add, edit, copy, delete or drag reads that copy, changes it, writes it back and then pushes the
 * change to the TreeView. Clicking a node selects the matching entry row and copies its three
 * prompt fields into view fields; edits to those view fields are written back to the row in
 * propertyChanged. Outline editing, header field picking and filter editing happen in modal child
 * forms, whose results come back through closedCallBack keyed by action id. Much of the row logic
 * assumes every outline's descendants sit directly below it in entry order, and that each row's
 * "seq" equals its index plus one.
 */
package kd.fi.fgptas.formplugin.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.IBillPlugin;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.enums.GlobalFieldEnum;
import kd.fi.fgptas.business.report.helper.ReportGPTActionDataHelper;
import kd.fi.fgptas.business.report.helper.ReportTemDataHelper;

/**
 * 报告模板配置表单插件
 *
 */
public class ReportTemplateFormPlugin extends AbstractFormPlugin
		implements IBillPlugin, TreeNodeClickListener, TreeNodeDragListener, BeforeF7SelectListener, BeforeQuickAddNewListener {
	/**
	 * Used only in closedCallBack, to log a parent outline id that no longer matches any entry
	 * row; LOG_PREFIX is put in front of that message.
	 */
	private static final Log LOG = LogFactory.getLog(ReportTemplateFormPlugin.class);// 日志
	private static final String LOG_PREFIX = "--ReportTemplateFormPlugin--";

	// 控件key
	private static final String C_KEY_TREE = "outlinetreeview";// 树形导航
	/**
	 * The tab container is switched to "covertab" when the cover node is clicked and to
	 * "contenttab" when an outline node is clicked.
	 */
	private static final String C_KEY_TAB = "tabap";// 内容切签
	/**
	 * Receives the focused node's text, which for outline nodes is "number name" as built in
	 * buildOutlineTree and the add/update methods.
	 */
	private static final String C_KEY_TITLE_LABEL = "contenttitle";// 内容标题
	// 控件
	private static final String C_KEY_DATA_PROP = "dataprop";// 报表表头
	/**
	 * This key is both a clickable control that opens the filter form and an entry field that is
	 * cleared when the data table changes.
	 */
	private static final String C_KEY_DATA_FILTER = "datafilter";// 报告过滤条件

	/**
	 * Copy, edit and delete are disabled after binding and whenever the root or cover node is
	 * clicked, so they act only on a real outline node.
	 */
	private static final String ICON_ADD = "addicon";// 新增元素图标
	private static final String ICON_COPY = "copyicon";// 复制元素图标
	private static final String ICON_EDIT = "editicon";// 编辑元素图标
	private static final String ICON_DELETE = "deleteicon";// 删除元素图标
	/**
	 * The help icon and the help label open the same modal help form in click().
	 */
	private static final String KEY_HELP_ICON = "vectorap";// 帮助图标
	private static final String KEY_HELP_LABEL = "explainlap";// 帮助标签
	// 动态表单
	private static final String FORM_VIEW_DETAIL = "fgptas_helpdetail";// 帮助文档页面

	/**
	 * These two node ids are fixed strings, not entry primary keys. Code that turns a node id into
	 * a row index with Long.parseLong checks for them first.
	 */
	private static final String NODE_KEY_ROOT = "root_id";// 根节点
	private static final String NODE_KEY_COVER = "cover_id";// 封面节点

	// 回调标识
	private static final String CALLBACK_KEY_ADD_OUTLINE = "callback_add_outline";// 大纲新增
	private static final String CALLBACK_KEY_EDIT_OUTLINE = "callback_edit_outline";// 大纲编辑
	private static final String CALLBACK_KEY_PROP = "callback_edit_prop";// 报告表头选择
	private static final String CALLBACK_KEY_FILTER = "callback_edit_filter";// 报告过滤条件选择
	private static final String CALL_BACK_DELETE = "callback_delete_confirm";// 删除二次确认
	// 缓存标识
	private static final String CACHE_KEY_TREE_NODE = "treeNode";// 缓存的根节点
	private static final String PRICACYtIPFSP = "pricacytipfsp";
	
	/**
	 * The tree control is looked up here so that node clicks and drags reach treeNodeClick and
	 * treeNodeDragged.
	 */
	@Override
	public void initialize() {// 初始化
		super.initialize();

		// 控件初始化
		TreeView tree = this.getView().getControl(C_KEY_TREE);
		// 注册树形监听
		tree.addTreeNodeClickListener(this);
		tree.addTreeNodeDragListener(this);

	}

	/**
	 * All eight keys registered here are routed to click(); the help keys are checked there
	 * separately from the others.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(new String[] { ICON_ADD,ICON_COPY, ICON_EDIT,ICON_DELETE, C_KEY_DATA_PROP, C_KEY_DATA_FILTER, KEY_HELP_ICON, KEY_HELP_LABEL });// 注册点击监听
		// 注册收集项监听
		// 整体数据要求F7
		BasedataEdit dataRe = (BasedataEdit) this.getControl("datarequire");
		// Routes F7 on the data requirement field to beforeF7Select, where the list is limited to
		// preset records.
		dataRe.addBeforeF7SelectListener(this);

		// 数据表F7
		BasedataEdit table = (BasedataEdit) this.getControl("datatable");
		// Routes F7 on the data table field to beforeF7Select, where the list is limited to entity
		// numbers from the helper.
		table.addBeforeF7SelectListener(this);
		
		BasedataEdit reportType = (BasedataEdit) this.getControl("reporttype");
		// Routes quick add on the report type field to beforeQuickAddNew, which opens it modally.
		reportType.addBeforeQuickAddNewListener(this);
	}

	/**
	 * For a new template, defaults are set and the cover text is built from them; afterBindData
	 * later builds the tree from the still-empty outline entry.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {// 新建模版初始值
		initData(true);
		this.getView().getPageCache().put(PRICACYtIPFSP, "1");
	}

	/**
	 * For a loaded template, the prompt view fields are filled from the first outline row,
	 * matching the first row being current.
	 */
	public void afterLoadData(EventObject e) {// 加载数据后
		initData(false);
	}

	/**
	 * A copied template is treated like a loaded one: the prompt view fields come from outline row
	 * 0 when there is one.
	 */
	public void afterCopyData(EventObject e) {// 复制数据后
		initData(false);
	}

	/**
	 * Runs after every bind. The three row buttons start disabled because initTree focuses the
	 * cover node, not an outline.
	 */
	@Override
	public void afterBindData(EventObject e) {// 数据绑定后事件
		super.afterBindData(e);

		// 初始禁用复制、编辑、删除按钮
		this.getView().setEnable(Boolean.FALSE, ICON_COPY, ICON_EDIT,ICON_DELETE);
		// 初始化树形导航
		initTree();
	}

	/**
	 * Only the first deleted index is used. The prompt view fields are refilled from the row above
	 * it, so deleting row 0 passes -1, and setShowPromptContent then clears the three view fields.
	 */
	public void afterDeleteRow(AfterDeleteRowEventArgs e) {// 删除报告大纲后事件
		if ("outlineentry".equals(e.getEntryProp().getName())) {
			setShowPromptContent(e.getRowIndexs()[0] - 1);
			this.getView().updateView("contentprompt_eye");
		}
	}

	/**
	 * Adds a QFilter to the F7 list according to which field opened it; other fields pass through
	 * unchanged.
	 */
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String name = evt.getProperty().getName();
		ListShowParameter f7Param = (ListShowParameter) evt.getFormShowParameter();
		if ("datarequire".equals(name)) {// 整体数据要求过滤
			QFilter presetFilter = new QFilter("preset", "=", "1");
			f7Param.getListFilterParameter().getQFilters().add(presetFilter);
		} else if ("datatable".equals(name)) {// 数据表F7
			// When the helper returns an empty set, no filter is added and the F7 list is not
			// narrowed.
			Set<String> entityNumbers = ReportGPTActionDataHelper.getAllDataTableEntity();
			if (entityNumbers.size() > 0) {
				QFilter numberFilter = new QFilter("number", "in", entityNumbers);
				f7Param.getListFilterParameter().getQFilters().add(numberFilter);
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
	}

	/**
	 * Only quick add on "reporttype" is changed, to open as a modal; other keys keep their default
	 * open style.
	 */
	public void beforeQuickAddNew(BeforeQuickAddNewEvent event) {
		BasedataEdit baseData = (BasedataEdit) event.getSource();
		String key = baseData.getKey();
		FormShowParameter showParameter = event.getShowParameter();
		if ("reporttype".equals(key)) {
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
		}
	}

	/**
	 * Handles every node click, including those raised by the tree helper methods below. It sets
	 * the button state and the title, switches the tab, and for outline nodes makes the matching
	 * entry row current so edit and copy act on the clicked outline.
	 */
	public void treeNodeClick(TreeNodeEvent evt) {
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		Tab tabAp = this.getView().getControl(C_KEY_TAB);
		String nodeId = (String) evt.getNodeId();
		if (StringUtils.isEmpty(nodeId)) {
			return;
		}

		// 根节点、封面节点不允许编辑
		boolean enableOp = !(NODE_KEY_ROOT.equals(nodeId) || NODE_KEY_COVER.equals(nodeId));
		// Enabled only for outline nodes; for the root or cover node this evaluates to false.
		view.setEnable(enableOp, ICON_COPY, ICON_EDIT,ICON_DELETE);

		// A root click only changes the buttons; the title, tab and row selection stay as they
		// were.
		if (!NODE_KEY_ROOT.equals(nodeId)) {
			TreeView tree = view.getControl(C_KEY_TREE);
			Map<String, Object> focusNode = tree.getTreeState().getFocusNode();
			// 设置标题
			Label titleLabel = this.getControl(C_KEY_TITLE_LABEL);
			titleLabel.setText((String) focusNode.get("text"));

			if (NODE_KEY_COVER.equals(nodeId)) {
				tabAp.activeTab("covertab");
				this.getView().setVisible(Boolean.FALSE, "helppanel");
				// 封面无需定位提示词框
			} else {
				tabAp.activeTab("contenttab");
				// 定位提示词框
				int curEntryIndex = model.getEntryCurrentRowIndex("outlineentry");
				// The index comes from the row's "seq" minus one, so it stays correct only while
				// swapEntryRow keeps "seq" in step.
				int clickNodeIndex = this.getIndexByPkValue(Long.parseLong(nodeId));
				if (curEntryIndex != clickNodeIndex) {
					AbstractGrid grid = view.getControl("outlineentry");
					grid.selectRows(clickNodeIndex);
					setShowPromptContent(clickNodeIndex);
					this.getView().updateView("contentprompt_eye");
				}
				this.getView().setVisible(Boolean.TRUE, "helppanel");
			}
		}
	}

	/**
	 * The id read from getToParentId is passed on as the target node the dragged node is placed
	 * next to, and it must have the same parent as the dragged node.
	 */
	public void treeNodeDragged(TreeNodeDragEvent evt) {
		String nodeId = (String) evt.getNodeId();
		String fromParentId = (String) evt.getFromParentId();
		String toParentId = (String) evt.getToParentId();
		this.moveEntryRowAndTreeNode(fromParentId, nodeId, toParentId);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IDataModel model = this.getModel();
		String propName = e.getProperty().getName();
		// Only the first entry of the change set is read; the row indexes locate the changed cell
		// inside the datasource subentry for the header and filter branches.
		ChangeData changeData = e.getChangeSet()[0];
		Object newValue = changeData.getNewValue();
		int parentRowIndex = changeData.getParentRowIndex();
		int rowIndex = changeData.getRowIndex();

		if ("backgprompt_eye".equals(propName) || "contentprompt_eye".equals(propName)
				|| "contentprompt_eye_tag".equals(propName)) {// 大纲提示词变更事件
			// The view prompt fields always mirror the current outline row, so their value is
			// written back to that row.
			int curEntryIndex = model.getEntryCurrentRowIndex("outlineentry");
			if (curEntryIndex < 0) {// 视图行数据联动会触发该事件，避免空指针，直接跳过
				return;
			}
			// The equality checks skip a write when the view field was just filled from the same
			// row by setShowPromptContent, so nothing is rewritten with an identical value.
			if ("backgprompt_eye".equals(propName)) {// 背景提示词
				Object oldEntryValue = this.getModel().getValue("backgroundprompt", curEntryIndex);
				if (!oldEntryValue.equals(newValue)) {// 新值不同更新值
					this.getModel().setValue("backgroundprompt", newValue, curEntryIndex);
				}
			} else if ("contentprompt_eye".equals(propName)) {// 数字提示词
				Object oldEntryValue = this.getModel().getValue("contentprompt", curEntryIndex);
				if (!oldEntryValue.equals(newValue)) {// 新值不同更新值
					this.getModel().setValue("contentprompt", newValue, curEntryIndex);
				}
			} else {// 标记提示词
				Object oldEntryValue = this.getModel().getValue("contentprompt_tag", curEntryIndex);
				if (!oldEntryValue.equals(newValue)) {// 新值不同更新值
					this.getModel().setValue("contentprompt_tag", newValue, curEntryIndex);
				}
			}
		} else if ("dataprop".equals(propName)) {// 报告表头
			// 置空值联动
			if (StringUtils.isEmpty((String) newValue)) {
				// Clearing the header text also clears the stored field numbers, which
				// openPropTreeForm passes to the picker as "selectedProps".
				model.setValue("datapropnumber", "", rowIndex, parentRowIndex);
			}

		} else if ("datarequire".equals(propName) || "reporttitle".equals(propName)) {// 整体数据要求联动
			// The cover text embeds both the title and the requirement names, so a change to
			// either rebuilds it.
			this.setCoverContent();
		} else if ("datatable".equals(propName)) {// 数据表联动置空表头、过滤条件值
			// Header fields and filters belong to one table, so choosing another table clears both
			// in the same subentry row.
			model.setValue("dataprop", "", rowIndex, parentRowIndex);
			model.setValue("datafilter", "", rowIndex, parentRowIndex);

		} else if ("datafilter".equals(propName)) {// 过滤条件联动置空
			// Only an emptied filter clears the stored values; non-empty text is set together with
			// its JSON by the filter callback.
			if (StringUtils.isEmpty((String) newValue)) {
				model.setValue("datafiltervalue", "", rowIndex, parentRowIndex);
				model.setValue("datafiltervalue_tag", "", rowIndex, parentRowIndex);
			}
		}
	}

	/**
	 * Add, edit, copy, delete and the two subentry pickers are mutually exclusive branches; the
	 * help check is a separate if that runs for either help key.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);

		Control c = (Control) evt.getSource();
		String key = c.getKey();
		if (ICON_ADD.equals(key)) {// 新增
			this.openOutlineForm(true);
		} else if (ICON_EDIT.equals(key)) {// 编辑
			this.openOutlineForm(false);
		} else if (ICON_COPY.equals(key)) {// 复制
			this.copyEntryRow();
		} else if (ICON_DELETE.equals(key)) {// 删除
			this.deleteEntryRow();
		} else if (C_KEY_DATA_PROP.equals(key)) {// 报告表头
			this.openPropTreeForm();
		} else if (C_KEY_DATA_FILTER.equals(key)) {// 过滤条件
			this.openFilterForm();
		}
		if (KEY_HELP_ICON.equals(key) || KEY_HELP_LABEL.equals(key)) {// 帮助图标|标签
			IFormView view = this.getView();
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.setFormId(FORM_VIEW_DETAIL);
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			view.showForm(formShowParameter);
		}

	}

	/**
	 * A null return value means the child form closed without returning data, so nothing in the
	 * model or tree changes.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		IDataModel model = this.getModel();
		String actionId = e.getActionId();
		Object returnData = e.getReturnData();
		if (returnData == null) {
			return;
		}
		if (CALLBACK_KEY_ADD_OUTLINE.equals(actionId)) {// 新增大纲回调
			DynamicObject newEntryData = (DynamicObject) returnData;
			long parentId = newEntryData.getLong("pid");
			// A pid of 0 marks a top-level outline, which is appended at the end of the entry; any
			// other pid is looked up among the current rows.
			if (parentId == 0) {
				this.addTopEntryRow(newEntryData);
			} else {
				int parentIndex = getIndexByPkValue(parentId);
				if (parentIndex != -1) {
					this.addChildEntryRow(parentIndex, newEntryData);
				} else {
					LOG.info(LOG_PREFIX + String.format("the chosen parent outline not exist.chosen id:%s", parentId));
				}
			}
		} else if (CALLBACK_KEY_EDIT_OUTLINE.equals(actionId)) {// 编辑大纲回调
			DynamicObject newEntryData = (DynamicObject) returnData;
			this.updateEntryRow(newEntryData);
		} else if (CALLBACK_KEY_PROP.equals(actionId)) {// 报告表头回调
			// The header picker returns a map with "number" and "name"; the name is shown in
			// "dataprop" and the number is kept in "datapropnumber".
			Map<String, Object> map = (Map<String, Object>) returnData;
			String number = (String) map.get("number");
			String name = (String) map.get("name");
			// Uses the outline row and subentry row that are current now, so the subentry row that
			// opened the picker must still be current when it returns.
			int parentIndex = model.getEntryCurrentRowIndex("outlineentry");
			int childIndex = model.getEntryCurrentRowIndex("datasourcesubentry");
			model.setValue("dataprop", name, childIndex, parentIndex);
			model.setValue("datapropnumber", number, childIndex, parentIndex);
		} else if (CALLBACK_KEY_FILTER.equals(actionId)) {// 报告过滤条件回调
			Map<String, Object> map =(Map<String, Object>) returnData;
			String conditionText = (String) map.get("desc");
			String conditionJson = (String) map.get("conditionJson");
			int parentIndex = model.getEntryCurrentRowIndex("outlineentry");
			int childIndex = model.getEntryCurrentRowIndex("datasourcesubentry");
			// Text over 255 characters is cut to its first 252 plus "...", which is exactly 255;
			// for example a 300-character description ends as 252 characters and the dots.
			if (conditionText.length() > 255) {
				conditionText = conditionText.substring(0, 252) + "...";
			}
			model.setValue("datafilter", conditionText, childIndex, parentIndex);
			// The JSON is what openFilterForm reads back as "conditionJson" to prefill the filter
			// form the next time it opens.
			model.setValue("datafiltervalue_tag", conditionJson, childIndex, parentIndex);
		}
	}

	/**
	 * The confirm box carries no node id, so the focused tree node is read again here to find the
	 * row to delete.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		String callBackId = evt.getCallBackId();
		if (CALL_BACK_DELETE.equalsIgnoreCase(callBackId) && MessageBoxResult.Yes.equals(evt.getResult())) {
			IFormView view = this.getView();
			TreeView tree = view.getControl(C_KEY_TREE);
			Map<String, Object> focusNode = tree.getTreeState().getFocusNode();
			if (focusNode == null) {
				return;
			}
			String nodeId = (String) focusNode.get("id");
			// Row index found by primary key, as in treeNodeClick.
			int index = getIndexByPkValue(Long.parseLong(nodeId));
			try {
				// If the model refuses the delete, the message is shown and the method returns
				// before the tree is touched, so tree and entry stay in step.
				this.getModel().deleteEntryRow("outlineentry", index);
			} catch (Exception ex) {
				view.showTipNotification(ex.getMessage());
				return;
			}
			// 页面树形菜单删除
			this.deleteTreeNode(nodeId);
		}
	}

	/**
	 * Names of view-only prompt fields that mirror outline row fields; beforeClosed clears their
	 * changed flags.
	 */
	public static final Set<String> notEntityFields = new HashSet<>(4);
	static {
		// 方案提示词-背景、内容、内容标签属于视图控件与实体字段联动更新到实体，无需记录到变更集
		notEntityFields.add("backgprompt_eye");
		notEntityFields.add("contentprompt_eye");
		notEntityFields.add("contentprompt_eye_tag");
	}

	/**
	 * Only when the model reports changes, the business-changed flag of each view-only field is
	 * reset. Edits to them alone then do not count as changes, while the row fields they were
	 * copied into keep their own flags.
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		IDataModel model = this.getModel();
		boolean dataChanged = model.getDataChanged();
		if (dataChanged) {// 单据有数据变更
			DynamicObject dataEntity = model.getDataEntity();
			DataEntityState dataEntityState = dataEntity.getDataEntityState();
			// 视图控件-不在变更集合中的，剔除变更
			DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
			for (String field : notEntityFields) {
				IDataEntityProperty property = properties.get(field);
				// Optional skips a listed name the entity type does not define, so a missing
				// property does not stop the loop.
				Optional.ofNullable(property)
						.ifPresent(p -> dataEntityState.setBizChanged(p.getOrdinal(), false));
			}
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------

	/*********
	 * 初始化基础数据
	 ******/
	// 设置基础值
	private void initData(boolean isNew) {
		// With isNew true, sets the default data requirements and builds the cover text.
		// Otherwise, fills the prompt view fields from outline row 0 when the entry has rows.
		IDataModel model = this.getModel();
		if (isNew) {
			// 新增时的默认值
			Object[] defIds = { GlobalFieldEnum.ORG.getId(), GlobalFieldEnum.REPORT_PERIOD.getId() };
			// The two default requirement ids come from GlobalFieldEnum, and setCoverContent runs
			// afterwards so the cover lists them.
			model.setValue("datarequire", defIds);
			this.setCoverContent();
		} else {// 编辑时
			int outLineCount = model.getEntryRowCount("outlineentry");
			// An empty outline entry leaves the prompt view fields as they are.
			if (outLineCount > 0) {
				this.setShowPromptContent(0);
			}
		}
	}

	// 初始化树形导航
	private void initTree() {
		// Builds the full tree from scratch: a root, the cover as its first child, then the
		// outline nodes. The result is cached before being given to the view, so later helper
		// methods find it in the page cache.
		IDataModel model = this.getModel();
		IFormView view = this.getView();
		// 创建根节点
		TreeNode root = new TreeNode("", NODE_KEY_ROOT, ResManager.loadKDString("大纲", "ReportTemplateFormPlugin_0", "fi-fgptas-formplugin", new Object[0]));
		// 创建封面节点
		TreeNode coverNode = new TreeNode(root.getId(), NODE_KEY_COVER, ResManager.loadKDString("报告封面", "ReportTemplateFormPlugin_1", "fi-fgptas-formplugin", new Object[0]));
		// Added before the outline nodes, so the cover is always the first child under the root.
		root.addChild(coverNode);
		// 构造大纲树节点
		DynamicObjectCollection outLineEntry = model.getEntryEntity("outlineentry");
		List<TreeNode> dataNodes = this.buildOutlineTree(outLineEntry);
		root.addChildren(dataNodes);
		// 初始化树形菜单
		this.cacheRootTreeNode(root);
		TreeView tree = view.getControl(C_KEY_TREE);
		// The root is marked opened so its children are visible when first shown.
		root.setIsOpened(true);
		tree.addNode(root);
		// 初始选择封面
		tree.focusNode(root.getTreeNode(NODE_KEY_COVER));
		// 初始隐藏帮助区域
		this.getView().setVisible(Boolean.FALSE, "helppanel");

	}

	// 构造大纲树节点，默认第一级大纲作为根节点的子节点，后面的大纲建立与上一节点的父子关系
	private List<TreeNode> buildOutlineTree(DynamicObjectCollection outLineEntry) {
		// Walks the rows in entry order. A row with pid 0 starts a new top-level node; any other
		// row is attached under its parent, searched only inside the last top-level node added.
		// For rows A(pid 0), B(pid A), C(pid B), D(pid 0), the result is A with B with C, then D,
		// so each child row must come after its parent and before the next top-level row.
		List<TreeNode> nodeList = new ArrayList<>();
		for (DynamicObject ele : outLineEntry) {
			String nodeId = String.valueOf(ele.getPkValue());
			long pid = ele.getLong("pid");
			String parentNodeId = pid == 0 ? NODE_KEY_ROOT : String.valueOf(pid);
			// Node text is number and name joined by a space, the same format used when nodes are
			// added or renamed later.
			String text = ele.getString("outlinenumber") + " " + ele.getString("outlinename");
			TreeNode node = new TreeNode(parentNodeId, nodeId, text);
			if (NODE_KEY_ROOT.equals(parentNodeId)) {
				nodeList.add(node);
			} else {
				nodeList.get(nodeList.size() - 1).getTreeNode(parentNodeId).addChild(node);
			}
		}
		return nodeList;
	}

	/*********
	 * END初始化基础数据
	 ******/

	// ============================大纲新增|编辑
	private void openOutlineForm(boolean addNew) {
		// Opens the outline child form for a new or the current outline, passes the possible
		// parents as "comboItems", and registers the add or edit callback so closedCallBack
		// receives the result.
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		TreeView tree = view.getControl(C_KEY_TREE);
		String currentNodeId = tree.getTreeState().getFocusNodeId();

		DynamicObjectCollection outline = model.getEntryEntity("outlineentry");
		Map<Object, String> canAddChild = null;
		// With no outline rows, comboItems is not passed and the child form gets no parent
		// choices.
		if (outline != null && outline.size() > 0) {
			if (addNew) {
				// Only level "1" rows are offered as parents, keyed by primary key. When editing,
				// the outline being edited is left out so it cannot be chosen as its own parent.
				canAddChild = outline.stream().filter(o -> "1".equals(o.getString("outlinelevel")))
						.collect(Collectors.toMap(DataEntityBase::getPkValue, o -> o.getString("outlinename")));
			} else {
				canAddChild = outline.stream()
						.filter(o -> "1".equals(o.getString("outlinelevel")) && !currentNodeId.equals(String.valueOf(o.getPkValue())))
						.collect(Collectors.toMap(DataEntityBase::getPkValue, o -> o.getString("outlinename")));
			}
		}

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("fgptas_reporttemp_outline");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		if (canAddChild != null) {
			showParameter.setCustomParam("comboItems", SerializationUtils.toJsonString(canAddChild));
		}

		if (addNew) {
			// A default parent is suggested only when a real outline node has focus, not the root
			// or cover node.
			if (StringUtils.isNotEmpty(currentNodeId) && !NODE_KEY_COVER.equals(currentNodeId) && !NODE_KEY_ROOT.equals(currentNodeId)) {
				showParameter.setCustomParam("defaultParentId", currentNodeId);
			}
		} else {
			// 传递当前大纲实体行数据
			int outlineCurIndex = model.getEntryCurrentRowIndex("outlineentry");
			DynamicObject curOutline = model.getEntryRowEntity("outlineentry", outlineCurIndex);
			DataEntitySerializerOption option = new DataEntitySerializerOption();
			// Complex and collection properties are left out, so only the row's plain field values
			// are passed as "editData".
			option.setIncludeComplexProperty(false);
			option.setIncludeCollectionProperty(false);
			String editData = DataEntitySerializer.serializerToString(curOutline, option);
			showParameter.setCustomParam("editData", editData);
		}

		// 设置回调参数
		if (addNew) {
			showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_KEY_ADD_OUTLINE));
		} else {
			showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_KEY_EDIT_OUTLINE));
		}
		this.getView().showForm(showParameter);
	}

	// ============================END大纲新增|编辑

	// =============================报告表头选择
	private void openPropTreeForm() {
		// Opens the header field picker for the current datasource row. It does nothing without a
		// chosen data table, and stops with a tip when a data requirement field has no mapping in
		// that table.
		IDataModel model = this.getModel();
		int currentRowIndex = model.getEntryCurrentRowIndex("datasourcesubentry");
		DynamicObject dataEntity = (DynamicObject) model.getValue("datatable", currentRowIndex);
		if (dataEntity == null) {
			return;
		}
		String entityNumber = dataEntity.getString("number");
		HashMap<Long, String> dataGlobalRequire = this.checkGlobalFieldMapping(entityNumber);
		if (dataGlobalRequire == null) {
			return;
		}

		// Previously chosen field numbers are passed so the picker opens with them selected;
		// multi-select is allowed.
		String selectedProps = (String) model.getValue("datapropnumber", currentRowIndex);
		// 传递实体编码自定义参数,回调参数
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("fgptas_entityproptree");
		showParameter.setCustomParam("entityNumber", entityNumber);
		showParameter.setCustomParam("isMulti", Boolean.TRUE);
		showParameter.setCustomParam("elements", "dataTableFields");
		showParameter.setCustomParam("selectedProps", selectedProps);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_KEY_PROP));
		this.getView().showForm(showParameter);
	}
	// ============================END报告表头选择

	// =============================过滤条件选择
	private void openFilterForm() {
		// Opens the filter form for the current datasource row, with the same checks as
		// openPropTreeForm, and passes the saved condition JSON to prefill it.
		IDataModel model = this.getModel();
		int currentRowIndex = model.getEntryCurrentRowIndex("datasourcesubentry");
		DynamicObject dataEntity = (DynamicObject) model.getValue("datatable", currentRowIndex);
		if (dataEntity == null) {
			return;
		}
		String entityNumber = dataEntity.getString("number");
		HashMap<Long, String> dataGlobalRequire = this.checkGlobalFieldMapping(entityNumber);
		if (dataGlobalRequire == null) {
			return;
		}

		String conditionJson = (String) model.getValue("datafiltervalue_tag", currentRowIndex);
		// 传递实体编码自定义参数,回调参数
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setFormId("fgptas_report_condition");
		formShowParameter.setCustomParam("entityNumber", entityNumber);
		formShowParameter.setCustomParam("conditionJson", conditionJson);
		// The mapped field values returned by checkGlobalFieldMapping are joined with commas; with
		// two mapped values a and b the parameter is "a,b".
		formShowParameter.setCustomParam("excludeColumns", String.join(",", dataGlobalRequire.values()));
		CloseCallBack closeCallBack = new CloseCallBack(this, CALLBACK_KEY_FILTER);
		formShowParameter.setCloseCallBack(closeCallBack);
		this.getView().showForm(formShowParameter);
	}
	// ============================END过滤条件选择

	// ==========================树节点大纲实体相关操作

	// 替换操作，并同步移动节点与实体
	private void moveEntryRowAndTreeNode(String parentNodeId, String nodeId, String toNodeId) {
		// Moves an outline among its siblings in both the entry and the tree. parentNodeId is the
		// dragged node's parent and toNodeId the sibling it is dropped next to; the target's
		// parent is read from the cached tree and must equal parentNodeId, otherwise only a tip is
		// shown.
		IDataModel model = this.getModel();
		// 跳过根节点、封面节点操作
		if (NODE_KEY_ROOT.equals(nodeId) || NODE_KEY_COVER.equals(nodeId)) {
			return;
		}
		// A drop onto the root node is ignored.
		if (NODE_KEY_ROOT.equals(toNodeId)) {
			return;
		}
		// 判断nodeId的父节点id与toNodeId的父节点id是否相同，且等于parentNodeId，同级移动，不允许跨级
		String toParentNodeId = getTreeNode(toNodeId).getParentid();
		if (parentNodeId.equals(toParentNodeId)) {// 同级移动
			// 树节点对应大纲实体行索引
			int index = this.getIndexByPkValue(Long.parseLong(nodeId));
			DynamicObject row = model.getEntryRowEntity("outlineentry", index);
			int level = row.getInt("outlinelevel");
			boolean isLeaf = row.getBoolean("isleaf");
			int toIndex;
			// A drop on the cover node gives -1, which moveEntryRow treats as a move to row 0; for
			// example a leaf at row 3 is swapped 3↔2, 2↔1, 1↔0.
			if (NODE_KEY_COVER.equals(toNodeId)) {// 移动到封面上侧
				toIndex = -1;
			} else {
				toIndex = this.getIndexByPkValue(Long.parseLong(toNodeId));
			}
			if (isLeaf) {// 叶子行移动
				// A leaf lands right after the target's last descendant. With target row 1, its
				// child at row 2 and the leaf at row 5, the swaps 5↔4 and 4↔3 leave the leaf at
				// row 3, directly under the target's subtree.
				this.moveEntryRow(index, toIndex < 0 ? toIndex : getLastChildIndex(toIndex));
			} else {// 父行移动
				// A parent row is moved with the model's own row moves instead of swapEntryRow.
				// The number of steps is the count of rows at the dragged row's level in the slice
				// between it and the target, and index is shifted by each call's return value.
				if (index > toIndex) {// 上移
					// 找到移动到的行后的同级行
					DynamicObject[] rows = model.getEntryEntity("outlineentry", toIndex + 1, index);
					// 同级行个数
					long moveCount = Arrays.stream(rows).filter(r -> level == r.getInt("outlinelevel")).count();
					for (int i = 0; i < moveCount; i++) {
						index -= model.moveEntryRowUp("outlineentry", index);
					}
				} else if (index < toIndex) {// 下移
					// 找到移动到的行的同级行
					DynamicObject[] rows = model.getEntryEntity("outlineentry", index, toIndex);
					// 同级行个数
					long moveCount = Arrays.stream(rows).filter(r -> level == r.getInt("outlinelevel")).count();
					for (int i = 0; i < moveCount; i++) {
						index += model.moveEntryRowDown("outlineentry", index);
					}
				}
			}
			// 移动节点
			this.moveTreeNode(parentNodeId, nodeId, toNodeId);
		} else {// 跨级移动
			// Cross-level drags are refused; the parent must be changed by editing the outline.
			this.getView().showTipNotification(ResManager.loadKDString("仅支持同级上下移动，请通过编辑“父级大纲”的方式进行跨级操作。", "ReportTemplateFormPlugin_3", "fi-fgptas-formplugin", new Object[0]));
		}
	}

	// 添加多级的顶级大纲
	private void addTopEntryRow(DynamicObject defaultData) {
		// Appends a row from defaultData and forces it to level 1, leaf and not a group node. It
		// is used both for new top outlines and for copies of top rows, and the new row's primary
		// key becomes the tree node id.
		IDataModel model = this.getModel();
		String nodeText = defaultData.getString("outlinenumber") + " " + defaultData.getString("outlinename");
		// 末尾插入行
		int newEntryRow = model.createNewEntryRow("outlineentry", defaultData);
		model.setValue("outlinelevel", 1, newEntryRow);
		model.setValue("isleaf", Boolean.TRUE, newEntryRow);
		model.setValue("isGroupNode", Boolean.FALSE, newEntryRow);
		// The primary key is read from the inserted row, since the tree node id must equal it for
		// later getIndexByPkValue lookups.
		Object pkValue = model.getEntryRowEntity("outlineentry", newEntryRow).getPkValue();
		// 添加树节点
		addTreeNode(NODE_KEY_ROOT, String.valueOf(pkValue), nodeText);
	}

	// 添加子大纲
	private void addChildEntryRow(int parentIndex, DynamicObject defaultData) {
		// Inserts a new row directly below the parent, ahead of any existing children, with the
		// parent's level plus one, and marks the parent as non-leaf. The tree node goes under the
		// pid taken from defaultData.
		IDataModel model = this.getModel();
		// 父行下方插入
		int insertEntryRow = model.insertEntryRow("outlineentry", parentIndex);
		// The parent is read after the insert at the same index; the new row goes below it, so the
		// parent's index does not move.
		DynamicObject parent = model.getEntryRowEntity("outlineentry", parentIndex);
		// 设置新增行属性
		String outlineNo = defaultData.getString("outlinenumber");
		String outlineName = defaultData.getString("outlinename");
		model.setValue("outlinenumber", outlineNo, insertEntryRow);
		model.setValue("outlinename", outlineName, insertEntryRow);
		int parentLevel = parent.getInt("outlinelevel");
		model.setValue("outlinelevel", parentLevel + 1, insertEntryRow);
		model.setValue("isleaf", Boolean.TRUE, insertEntryRow);

		// 父大纲为叶子行时改为非叶子行
		boolean isLeaf = parent.getBoolean("isleaf");
		// Only a leaf parent is changed; a parent that already has children keeps its flag.
		if (isLeaf) {
			model.setValue("isleaf", Boolean.FALSE, parentIndex);
		}
		Object pkValue = model.getEntryRowEntity("outlineentry", insertEntryRow).getPkValue();
		String nodeText = outlineNo + " " + outlineName;
		// 添加树节点
		addTreeNode(defaultData.getString("pid"), String.valueOf(pkValue), nodeText);
	}

	// 更新
	private void updateEntryRow(DynamicObject updateRow) {
		// Renames the current outline. If its parent changed, it also resets its level and pid,
		// moves the row, and updates the group and leaf flags of both the new and the old parent
		// before updating the tree node.
		IDataModel model = this.getModel();
		String newNumber = updateRow.getString("outlinenumber");
		String newName = updateRow.getString("outlinename");
		long parentId = updateRow.getLong("pid");
		// 更新实体行
		int curIndex = model.getEntryCurrentRowIndex("outlineentry");
		long curId = (Long) model.getEntryRowEntity("outlineentry", curIndex).getPkValue();
		long curPid = model.getEntryRowEntity("outlineentry", curIndex).getLong("pid");
		model.setValue("outlinenumber", newNumber, curIndex);
		model.setValue("outlinename", newName, curIndex);
		if (parentId != curPid) {// 更新父级大纲
			// 新移动行索引
			int aimIndex;
			boolean needSetGroup = false;
			// Moving to the top level sends the row to the last entry position with level 1.
			if (parentId == 0) {// 移动到顶级
				aimIndex = model.getEntryRowCount("outlineentry") - 1;
				model.setValue("outlinelevel", 1, curIndex);
			} else {
				int parentIndex = this.getIndexByPkValue(parentId);
				int parentLevel = model.getEntryRowEntity("outlineentry", parentIndex).getInt("outlinelevel");
				model.setValue("outlinelevel", parentLevel + 1, curIndex);
				// A parent with children gets the row after its last descendant. A childless
				// parent gets it directly below itself, and must then be turned into a group node.
				if (isParentRow(parentIndex)) {
					aimIndex = getLastChildIndex(parentIndex);
				} else {
					aimIndex = parentIndex;
					needSetGroup = true;
				}
			}
			model.setValue("pid", parentId, curIndex);
			// 移动行
			this.moveEntryRow(curIndex, aimIndex);
			if (needSetGroup) {// 父行转成父级行
				// The parent's index is looked up again because moving the row from above the
				// parent shifts the parent up by one.
				int movedParentIndex = this.getIndexByPkValue(parentId);
				model.setValue("isGroupNode", Boolean.TRUE, movedParentIndex);
				model.setValue("isleaf", Boolean.FALSE, movedParentIndex);
			}

			// 去掉旧父行大纲的父级记录
			if (curPid > 0) {
				int oldParentIndex = this.getIndexByPkValue(curPid);
				if (!isParentRow(oldParentIndex)) {
					model.setValue("isGroupNode", Boolean.FALSE, oldParentIndex);
					model.setValue("isleaf", Boolean.TRUE, oldParentIndex);
				}
			}

		}
		// The tree uses NODE_KEY_ROOT for top outlines and the parent's primary key otherwise,
		// matching buildOutlineTree.
		String parentNodeId = parentId == 0 ? NODE_KEY_ROOT : String.valueOf(parentId);
		String newText = newNumber + " " + newName;
		// 更新树节点
		updateTreeNode(String.valueOf(curId), parentNodeId, newText);
	}

	// 复制
	private void copyEntryRow() {
		// Copies the current outline as a sibling. Does nothing when no outline row is current.
		IDataModel model = this.getModel();
		int curIndex = model.getEntryCurrentRowIndex("outlineentry");
		if (curIndex < 0) {
			return;
		}
		DynamicObject beCopied = model.getEntryRowEntity("outlineentry", curIndex);
		long pid = beCopied.getLong("pid");
		// A top-level row is cloned whole and appended at the end through addTopEntryRow.
		if (pid == 0) {
			CloneUtils cloneUtils = new CloneUtils(true, true);
			DynamicObject cloneBeCopied = (DynamicObject) cloneUtils.clone(beCopied);
			this.addTopEntryRow(cloneBeCopied);
		} else {
			int parentIndex = this.getIndexByPkValue(pid);
			// 父行下方插入
			int insertEntryRow = model.insertEntryRow("outlineentry", parentIndex);
			String outlineNo = beCopied.getString("outlinenumber");
			String outlineName = beCopied.getString("outlinename");
			model.setValue("isleaf", Boolean.TRUE, insertEntryRow);
			model.setValue("outlinenumber", outlineNo, insertEntryRow);
			model.setValue("outlinename", outlineName, insertEntryRow);
			model.setValue("outlinelevel", beCopied.getString("outlinelevel"), insertEntryRow);
			model.setValue("backgroundprompt", beCopied.getString("backgroundprompt"), insertEntryRow);
			model.setValue("contentprompt", beCopied.getString("contentprompt"), insertEntryRow);
			model.setValue("contentprompt_tag", beCopied.getString("contentprompt_tag"), insertEntryRow);

			Object pkValue = model.getEntryRowEntity("outlineentry", insertEntryRow).getPkValue();
			String nodeText = outlineNo + " " + outlineName;
			// 添加树节点
			addTreeNode(String.valueOf(pid), String.valueOf(pkValue), nodeText);
		}

	}

	// 删除
	private void deleteEntryRow() {
		// Only asks for confirmation; the row and node are removed in confirmCallBack after a Yes.
		IFormView view = this.getView();
		TreeView tree = view.getControl(C_KEY_TREE);
		Map<String, Object> focusNode = tree.getTreeState().getFocusNode();
		if (focusNode == null) {
			return;
		}
		String nodeId = (String) focusNode.get("id");
		// 根节点和封面节点不允许删除
		if (NODE_KEY_ROOT.equals(nodeId) || NODE_KEY_COVER.equals(nodeId)) {
			return;
		}
		// 带有子级的行/节点不允许删除
		if ((Boolean) focusNode.get("isParent")) {
			view.showTipNotification(ResManager.loadKDString("请先删除子行，再删除父行。", "ReportTemplateFormPlugin_6", "fi-fgptas-formplugin", new Object[0]));

		} else {
			// 删除二次确认
			this.getView().showConfirm(ResManager.loadKDString("删除选中记录，数据将无法恢复，确定要删除吗？", "ReportTemplateFormPlugin_5", "fi-fgptas-formplugin", new Object[0]),
					MessageBoxOptions.YesNo, new ConfirmCallBackListener(CALL_BACK_DELETE));
		}
	}

	// 移动行
	private void moveEntryRow(int curIndex, int aimIndex) {
		// Moves one row by adjacent swaps. Moving up stops at aimIndex + 1 and moving down stops
		// at aimIndex; for example 4→1 swaps 4↔3 and 3↔2, ending at 2, while 1→4 swaps 1↔2, 2↔3
		// and 3↔4, ending at 4.
		if (curIndex > aimIndex) {// 上移
			for (int i = curIndex; i > aimIndex + 1; i--) {
				this.swapEntryRow(i, i - 1);
			}
		} else if (curIndex < aimIndex) {// 下移
			for (int i = curIndex; i < aimIndex; i++) {
				this.swapEntryRow(i, i + 1);
			}
		}
	}

	// 交换行位置
	private void swapEntryRow(int rowIndex1, int rowIndex2) {
		// The collection may start at a row other than 0, so absolute indexes are shifted by
		// getStartRowIndex. "seq" is set to the new index plus one to keep getIndexByPkValue
		// correct, and updateEntryCache stores the reordered collection in the model.
		DynamicObjectCollection col = this.getModel().getEntryEntity("outlineentry");
		int start = col.getStartRowIndex();
		DynamicObject row1 = col.get(rowIndex1 - start);
		DynamicObject row2 = col.get(rowIndex2 - start);
		col.set(rowIndex1 - start, row2);
		col.set(rowIndex2 - start, row1);
		row1.set("seq", rowIndex2 + 1);
		row2.set("seq", rowIndex1 + 1);

		this.getModel().updateEntryCache(col);
	}

	/**
	 * 根据父大纲寻找最后的子大纲索引
	 *
	 * @param index
	 *            父行索引
	 * @return 子行索引
	 */
	private int getLastChildIndex(int index) {
		// Walks forward while each next row's pid is the start row or one of the descendants
		// already found. For example: row 2 id 10, row 3 pid 10 id 11, row 4 pid 11, row 5 pid 0
		// returns 4. A row without children returns its own index. The walk also ends when the
		// lookup past the last row gives null.
		IDataModel model = this.getModel();
		Long thisId = (Long) model.getEntryRowEntity("outlineentry", index).getPkValue();
		Set<Long> parents = new HashSet<>();
		parents.add(thisId);
		int point = index;
		DynamicObject pointData = model.getEntryRowEntity("outlineentry", point + 1);
		while (pointData != null) {
			long curPid = pointData.getLong("pid");
			if (parents.contains(curPid)) {
				parents.add((Long) pointData.get("id"));
				point++;
			} else {
				break;
			}
			pointData = model.getEntryRowEntity("outlineentry", point + 1);
		}
		return point;
	}

	/**
	 * 判断行是否为父大纲
	 *
	 * @param index
	 *            索引
	 * @return 是否为父大纲
	 */
	private boolean isParentRow(int index) {
		// Only the row right after index is checked, so a parent is recognized only when one of
		// its children directly follows it. The last row, where the lookup gives null, is never a
		// parent.
		IDataModel model = this.getModel();
		long curId = (Long) model.getEntryRowEntity("outlineentry", index).getPkValue();
		DynamicObject nextRow = model.getEntryRowEntity("outlineentry", index + 1);
		if (nextRow == null) {
			return false;
		}
		long nextPId = nextRow.getLong("pid");
		return curId == nextPId;

	}

	// 获取主键值查找当前行索引
	private int getIndexByPkValue(long pkValue) {
		// Scans the whole entry and returns "seq" minus one of the row with that key, not the loop
		// position, and returns -1 when no row matches.
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("outlineentry");
		for (DynamicObject row : entryEntity) {
			long rowPkValue = (Long) row.getPkValue();
			if (rowPkValue == pkValue) {
				return row.getInt("seq") - 1;
			}
		}
		return -1;
	}

	// ----------------------------------------------------------------------------------------
	// ************************************树形菜单添加、修改、删除

	private void addTreeNode(String parentId, String nodeId, String text) {
		// Adds the node to the cached tree under the root or under parentId, writes the tree back,
		// shows the node, focuses it and requests a click on it so the title, tab and row
		// selection follow the new outline.
		TreeNode rootNode = this.getRootTreeNodeByCache();

		TreeNode newNode = new TreeNode(parentId, nodeId, text);
		if (NODE_KEY_ROOT.equals(parentId)) {// 顶层大纲
			rootNode.addChild(newNode);
		} else {
			TreeNode parentNode = rootNode.getTreeNode(parentId, 16);
			parentNode.addChild(newNode);
		}
		this.cacheRootTreeNode(rootNode);
		TreeView tree = this.getView().getControl(C_KEY_TREE);
		tree.addNode(newNode);
		tree.focusNode(newNode);// 选中
		tree.treeNodeClick(parentId, nodeId);
	}

	/**
	 * Renames a node and, when its parent changed, moves it in the cached tree. A former parent
	 * left without children has its list set to null and is refreshed in the view. The node is
	 * deleted and re-added in the view so it shows under its new parent.
	 */
	private void updateTreeNode(String nodeId, String newParentId, String newText) {
		TreeNode rootNode = this.getRootTreeNodeByCache();
		TreeNode updateNode = rootNode.getTreeNode(nodeId, 16);
		updateNode.setText(newText);
		TreeNode updateParentNode = null;
		String oldParentId = updateNode.getParentid();
		if (!oldParentId.equals(newParentId)) {// 变更了父节点，需要移动节点
			updateNode.setParentid(newParentId);
			TreeNode oldParentNode = rootNode.getTreeNode(oldParentId, 16);
			oldParentNode.deleteChildNode(nodeId);
			if (oldParentNode.getChildren().isEmpty()) {// 旧父节点无子节点，叶子
				oldParentNode.setChildren(null);
				updateParentNode = oldParentNode;
			}
			TreeNode newParentNode = rootNode.getTreeNode(newParentId, 16);
			newParentNode.addChild(updateNode);
		}

		this.cacheRootTreeNode(rootNode);
		TreeView tree = this.getView().getControl(C_KEY_TREE);
		tree.deleteNode(nodeId);
		tree.addNode(updateNode);
		if (updateParentNode != null) {// 父转叶子
			tree.updateNode(updateParentNode);
		}
		tree.focusNode(updateNode);// 选中
		tree.treeNodeClick(newParentId, nodeId);
	}

	/**
	 * Called after the entry row is deleted. Removes the node from the cached tree; if the parent
	 * lost its last child, the parent's node and its entry row both become leaves. Focus then
	 * moves to the node of the model's current outline row, or to the cover when no row is
	 * current.
	 */
	private void deleteTreeNode(String nodeId) {
		IDataModel model = this.getModel();
		TreeNode rootNode = this.getRootTreeNodeByCache();
		String parentId = rootNode.getTreeNode(nodeId).getParentid();
		rootNode.deleteChildNode(nodeId);
		TreeNode updateParentNode = null;
		if (!NODE_KEY_ROOT.equals(parentId)) {
			TreeNode parentNode = rootNode.getTreeNode(parentId);
			if (parentNode.getChildren().isEmpty()) {// 旧父节点无子节点，叶子
				parentNode.setChildren(null);
				updateParentNode = parentNode;
				int parentIndex = this.getIndexByPkValue(Long.parseLong(parentId));
				model.setValue("isGroupNode", Boolean.FALSE, parentIndex);
				model.setValue("isleaf", Boolean.TRUE, parentIndex);
			}
		}
		this.cacheRootTreeNode(rootNode);

		// 删除节点后，取当前选中大纲对应的树节点
		int curIndex = model.getEntryCurrentRowIndex("outlineentry");
		String focusNodeId;
		if (curIndex >= 0) {
			DynamicObject curOutline = model.getEntryRowEntity("outlineentry", curIndex);
			focusNodeId = String.valueOf(curOutline.getPkValue());
		} else {
			focusNodeId = NODE_KEY_COVER;
		}
		TreeNode focusNode = rootNode.getTreeNode(focusNodeId);
		TreeView tree = this.getView().getControl(C_KEY_TREE);
		tree.deleteNode(nodeId);
		if (updateParentNode != null) {// 父转叶子
			tree.updateNode(updateParentNode);
		}
		// 选中当前大纲对应节点
		tree.focusNode(focusNode);
		tree.treeNodeClick(focusNode.getParentid(), focusNodeId);
	}

	// 拖动树形节点
	private void moveTreeNode(String parentNodeId, String nodeId, String toNodeId) {
		// Reorders siblings in the cached tree by adjacent swaps, mirroring moveEntryRow. Moving
		// up places the node right after the target (toIndex + 1); moving down ends at toIndex,
		// which is also just after the target once the others shift. A node already in place
		// returns early; otherwise the tree is re-cached, the parent is refreshed in the view, and
		// the moved node is focused and clicked.
		TreeNode rootNode = this.getRootTreeNodeByCache();
		// 找到父节点
		TreeNode pNode = rootNode.getTreeNode(parentNodeId);
		TreeNode node = rootNode.getTreeNode(nodeId);
		TreeNode toNode = rootNode.getTreeNode(toNodeId);

		List<TreeNode> children = pNode.getChildren();
		int index = children.indexOf(node);
		int toIndex = children.indexOf(toNode);

		if (index > toIndex) {// 上移
			// 移动
			if (index == toIndex + 1) {
				return;
			}
			for (int i = index; i > toIndex + 1; i--) {
				TreeNode temp = children.get(i);
				children.set(i, children.get(i - 1));
				children.set(i - 1, temp);
			}
		} else {// 下移
			if (index >= toIndex) {
				return;
			}
			for (int i = index; i < toIndex; i++) {
				TreeNode temp = children.get(i);
				children.set(i, children.get(i + 1));
				children.set(i + 1, temp);
			}
		}
		this.cacheRootTreeNode(rootNode);
		TreeView tree = this.getView().getControl(C_KEY_TREE);
		tree.updateNode(pNode);
		// 选中移动节点、显示标题
		tree.focusNode(node);
		tree.treeNodeClick(parentNodeId, nodeId);
	}

	// 页面缓存根节点信息
	private void cacheRootTreeNode(TreeNode treeNode) {
		// Stores the tree as JSON; changes to a TreeNode take effect only once they are written
		// back through this method.
		getPageCache().put(CACHE_KEY_TREE_NODE, SerializationUtils.toJsonString(treeNode));
	}

	private TreeNode getRootTreeNodeByCache() {
		// Each call deserializes a new copy, so changes made to one returned tree are lost unless
		// that same object is passed to cacheRootTreeNode.
		return SerializationUtils.fromJsonString(getPageCache().get(CACHE_KEY_TREE_NODE), TreeNode.class);
	}

	// 通过id获取树节点
	private TreeNode getTreeNode(String nodeId) {
		return this.getRootTreeNodeByCache().getTreeNode(nodeId);
	}

	// ******************************** END树形菜单添加、修改、删除

	/*****
	 * 辅助方法
	 *******/

	/**
	 * 获取整体数据要求
	 * 
	 * @return key的id,value为name
	 */
	private HashMap<Long, String> getGlobalFields() {
		// Maps each data requirement's id to its name; rows with no base data are skipped, and an
		// empty requirement list gives an empty map.
		DynamicObjectCollection requireData = (DynamicObjectCollection) this.getModel().getValue("datarequire");
		HashMap<Long, String> globalFieldKeys = new HashMap<>(8);
		for (DynamicObject dynObj : requireData) {
			DynamicObject baseData = dynObj.getDynamicObject("fbasedataid");
			if (baseData != null) {
				globalFieldKeys.put(baseData.getLong("id"), baseData.getString("name"));
			}
		}
		return globalFieldKeys;
	}

	/**
	 * 设置封面内容
	 */
	private void setCoverContent() {
		// The first line is the localized title line. Each requirement then adds a line
		// "name：{name}"; for a requirement named Org the line is "Org：{Org}".
		IDataModel model = this.getModel();
		DynamicObjectCollection goalDataCol = (DynamicObjectCollection) model.getValue("datarequire");
		OrmLocaleValue nameLocaleValue = (OrmLocaleValue) this.getModel().getValue("reporttitle");
		// A missing title is shown as an empty string.
		String reportTitle = nameLocaleValue == null ? "" : nameLocaleValue.getLocaleValue();
		StringBuilder coverContent = new StringBuilder(String.format(ResManager.loadKDString("报告名称：%s", "ReportTemplateFormPlugin_4", "fi-fgptas-formplugin", new Object[0]), reportTitle));
		for (DynamicObject gData : goalDataCol) {
			coverContent.append('\n');
			String name = gData.getDynamicObject("fbasedataid").getString("name");
			coverContent.append(String.format("%s：{%s}", name, name));
		}
		model.setValue("covercontent", coverContent.toString());
	}

	/**
	 * 设置提示词展示内容
	 */
	private void setShowPromptContent(int outLineIndex) {
		// A negative index clears the three view prompt fields; any other index copies the row's
		// stored prompts into them.
		IDataModel model = this.getModel();
		if (outLineIndex < 0) {
			model.setValue("backgprompt_eye", "");
			model.setValue("contentprompt_eye", "");
			model.setValue("contentprompt_eye_tag", "");
		} else {
			model.setValue("backgprompt_eye", model.getValue("backgroundprompt", outLineIndex));
			model.setValue("contentprompt_eye", model.getValue("contentprompt", outLineIndex));
			model.setValue("contentprompt_eye_tag", model.getValue("contentprompt_tag", outLineIndex));
		}
	}

	// 检查全局业务字段映射
	private HashMap<Long, String> checkGlobalFieldMapping(String entityNumber) {
		// 全局业务字段
		HashMap<Long, String> globalFields = this.getGlobalFields();
		// 对应实体中业务字段
		HashMap<Long, String> dataGlobalRequire = ReportTemDataHelper.getDataGlobalRequire(globalFields.keySet(), entityNumber);
		// Collects the names of data requirements the helper found no mapping for in the given
		// entity. When one requirement has a mapping and another does not, a tip lists the
		// unmapped name and null is returned. When all are mapped, the helper's map is returned.
		Set<String> excludeFields = new HashSet<>(8);
		for (Map.Entry<Long, String> field : globalFields.entrySet()) {
			if (dataGlobalRequire.get(field.getKey()) == null) {
				// 未映射对应字段
				excludeFields.add(field.getValue());
			}
		}
		// Names are joined with "、" in the tip, and null tells both picker methods to stop without
		// opening a form.
		if (excludeFields.size() > 0) {
			// 提示：该数据表未配置整体数据要求字段“%s”的“数据表字段映射”。
			this.getView().showTipNotification(String.format(ResManager.loadKDString("该数据表未配置整体数据要求字段“%s”的“数据表字段映射”。", "ReportTemplateFormPlugin_2", "fi-fgptas-formplugin", new Object[0]), String.join("、", excludeFields)));
			return null;
		}
		return dataGlobalRequire;
	}

	/**
	 * 更新数据源整体数据要求字段过滤条件描述
	 */
	private void updateGlobalFieldFilterDes() {
		IDataModel model = this.getModel();
		DynamicObjectCollection dataSource = model.getEntryEntity("datasourcesubentry");
		if (dataSource == null) {
			return;
		}

		for (DynamicObject ele : dataSource) {
			DynamicObject dataTable = ele.getDynamicObject("datatable");
			String fieldsNUmber = ele.getString("datapropnumber");
			if (StringUtils.isNotEmpty(fieldsNUmber) && !ObjectUtils.isEmpty(dataTable)) {
				String entityNumber = dataTable.getString("number");
				String filterJson = ele.getString("datafiltervalue_tag");
				String filterDes = buildGlobalFieldFilterDes(entityNumber, filterJson);
				ele.set("datafilter", filterDes);
			}
		}
		this.getView().updateView("datasourcesubentry");
	}

	private String buildGlobalFieldFilterDes(String entityNumber, String filterJson) {
		IDataModel model = this.getModel();
		DynamicObjectCollection goalDataCol = (DynamicObjectCollection) model.getValue("datarequire");
		StringBuilder filterDes = new StringBuilder();
		for (DynamicObject field : goalDataCol) {
			String name = field.getDynamicObject("fbasedataid").getString("name");
			filterDes.append(String.format(ResManager.loadKDString("（%s 等于 用户输入） 并且", "ReportTemplateFormPlugin_7", "fi-fgptas-formplugin", new Object[0]), name));
		}
		if (!StringUtils.isEmpty(entityNumber) && !StringUtils.isEmpty(filterJson)) {
			FilterCondition condition = SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
			MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
			FilterBuilder filterBuilder = new FilterBuilder(dataEntityType, condition);
			filterBuilder.buildFilter(false);
			filterDes.append(filterBuilder.getFilterObject().getFilter());
			return filterDes.toString();
		} else {
			return filterDes.toString();
		}
	}
	/*****
	 * END辅助方法
	 *******/
}
