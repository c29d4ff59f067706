/*
 * Backs a report-design form whose page hosts a custom control. Toolbar clicks and custom events
 * from that control are turned into JSON payloads, which are sent back through the same control.
 * dataInit loads the document for the word id passed in the pkId custom parameter and stores the
 * docId it returns in the page cache. In GPT-IGPTAction mode it also starts a background
 * ReportGenerateProcess on a shared pool. evContent then answers EVENT_CONTENT polls from
 * ReportProcessRedis until the cache flag KEY_STOP turns to 1. Refresh and exit first ask the
 * control whether the document changed, and the reply decides between a confirm box and a direct
 * confirmCallBack.
 */
package kd.fi.fgptas.formplugin.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.report.helper.ReportGptHelper;
import kd.fi.fgptas.business.report.helper.ReportHelper;
import kd.fi.fgptas.business.report.helper.ReportMutexHelper;
import kd.fi.fgptas.business.report.helper.process.ReportChartHelper;
import kd.fi.fgptas.business.report.helper.process.ReportGenerateProcess;
import kd.fi.fgptas.business.report.helper.process.ReportProcessRedis;
import kd.fi.fgptas.common.constant.ReportConstants;
import kd.fi.fgptas.common.utils.LongUtil;

public class ReportDesignPlugin extends AbstractFormPlugin {
    protected final static String CTL_CUSTOMCONTROLAP = "customcontrolap";
    protected final static String CTL_TOOLBARAP ="toolbarap";
    protected final static String BTN_SAVE = "btn_save";
    protected final static String BTN_REFRESH = "btn_refresh";
    protected final static String BTN_EXIT = "btn_exit";
    protected final static String BTN_REPORTSHOW = "btn_reportshow";
    private static final String PARAM_WORD_ID = "pkId";
    protected final static String KEY_OPERATION = "KEY_OPERATION";
    protected final static String KEY_DOCID = "KEY_DOCID";
    protected final static String KEY_STOP = "KEY_STOP";
    protected final static String KEY_WORDMODE = "KEY_WORDMODE";
    protected final static String CALLBACKID_WORD_REFRESH="callbackid_word_refresh";
    protected final static String CALLBACKID_WORD_CLOSE = "callbackid_word_close";

    private final static Log logger = LogFactory.getLog(ReportDesignPlugin.class);
	
	/**
	 * Static, so a single pool serves every instance of this form in the process; the two size
	 * arguments are the processor count and four times it, e.g. 8 and 32 on an 8-core host.
	 */
	protected final static ThreadPool threadPool = ThreadPools.newCachedThreadPool("ReportDesignPool", Runtime.getRuntime().availableProcessors(), Runtime.getRuntime().availableProcessors()*4, "fgptas");
	
    @Override
	public void registerListener(EventObject e) {
		super.registerListener(e);		
		this.addItemClickListeners(CTL_TOOLBARAP);
	}
	

	@Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        dataInit();
    }
	
    @Override
	public void closedCallBack(ClosedCallBackEvent evt) {		
		super.closedCallBack(evt);		
	}	

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // The mutex entry for this word under the fgptas_report_design key is released only when
        // no earlier handler cancelled the close.
        if (!e.isCancel()) {
            ReportMutexHelper.viewRelease(this.getWordId().toString(), "fgptas_report_design");
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String childKey = evt.getCallBackId();

        switch (childKey) {
            case CALLBACKID_WORD_REFRESH:
                if (MessageBoxResult.Yes.equals(evt.getResult())) {
                    // dataInit reloads the document and takes a new docId; the previous docId is
                    // set to status 1 inside startProgress.
                    dataInit();
                    this.getView().showSuccessNotification(ResManager.loadKDString("刷新成功。", "ReportDesignPlugin_0", "fi-fgptas-formplugin"));
                }
                break;
            case CALLBACKID_WORD_CLOSE:
                if (MessageBoxResult.Yes.equals(evt.getResult())) {
                    // The current document is given status 1, the value evContent treats as
                    // finished, before the view closes.
                    ReportProcessRedis.setStatus(this.getDocId(), 1);
                    this.getView().close();
                }
                break;
            default:
				break;
        }

    }
	
    
	@Override
	public void itemClick(ItemClickEvent evt) {		
		super.itemClick(evt);
		String itemKey = evt.getItemKey();	
		
		// Refresh and exit do not act at once: each sends a change query and continues in
		// isDocChangedResult when the answer comes back.
		switch (itemKey) {
		case BTN_SAVE:
			saveOper();
			break;
		case BTN_REFRESH:
			refreshOper();
			break;
		case BTN_EXIT:
			existOper();
			break;
		case BTN_REPORTSHOW:
			reportShowOper();
			break;
		default:
			break;
		}
	}	
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		// Download runs after the form operation with key download, not from an item click on the
		// toolbar.
		if("download".equals(e.getOperateKey())) {
			downloadOper();
		}
	}

	/**
	 * Starts generation for a new docId and retires the old one. If the word already has a url,
	 * the new id gets status -1 and an error message instead, so the next evContent poll reports
	 * the interruption. The mode is cached for evContent, and a task goes to the pool only in
	 * GPT-IGPTAction mode. The finally block sets the old id to status 1 even when reading the
	 * mode fails; e.g. a refresh from doc A to doc B marks A as 1.
	 */
	protected void startProgress(String newDocId, String oldDocId){
		// An empty id returns before the finally block, so the old docId keeps its status as well.
		if(StringUtils.isEmpty(newDocId)) {
			return;
		}
		boolean isExcute=true;
		DynamicObject word = ReportHelper.getWord(this.getWordId());
		if(!StringUtils.isEmpty( word.getString("url"))){
			ReportProcessRedis.setStatus(newDocId,-1);
			ReportProcessRedis.setErrorMsg(newDocId,ResManager.loadKDString("已保存文档不能进行分析操作。", "ReportDesignPlugin_1", "fi-fgptas-formplugin"));
			isExcute=false;
		}

		try {
			String wordMode = ReportGptHelper.getWordMode(this.getWordId());
			this.getPageCache().put(KEY_WORDMODE,wordMode);
			logger.info("aiword StartProgress wordMode="+wordMode+", docId="+newDocId);
			if(isExcute && "GPT-IGPTAction".equals(wordMode)) {
				threadPool.execute(new ReportGenerateProcess(this.getWordId(),newDocId));
			}
		}catch (Exception ex) {
			logger.error("aiword startProgress fail", ex);
		}
		finally {
			if(StringUtils.isNotEmpty(oldDocId)) {
				ReportProcessRedis.setStatus(oldDocId, 1);
			}
		}
	}

	/**
	 * When the event name matches a CallBackType constant, its raw arguments are cached first. An
	 * unmatched name makes valueOf throw, the exception is caught, and the name then fails each
	 * check below, so nothing is dispatched.
	 */
	public void customEvent(CustomEventArgs evt) {
		String eventName = evt.getEventName();
		String eventArgs = evt.getEventArgs();
		try
		{
			ReportConstants.CallBackType callBackType = ReportConstants.CallBackType.valueOf(eventName);
			putCallBackType(callBackType,eventArgs);
		}
		catch (Exception ex) {
		}
		if(eventName.equals(ReportConstants.CallBackType.EVENT_SAVE.toString())) {
			evSave(eventArgs); 
		}
		else if(eventName.equals(ReportConstants.CallBackType.EVENT_DOCUMENT_CHANGED.toString())) {
			evDocumentChanged(eventArgs); 
		}
		else if(eventName.equals(ReportConstants.CallBackType.EVENT_CONTENT.toString())) {
			evContent(eventArgs); 
		}
		else if(eventName.equals(ReportConstants.CallBackType.EVENT_TABLE2CHART.toString())) {
			evTable2chart(eventArgs); 
		}
	}
	
	protected void putCallBackType(ReportConstants.CallBackType callBackType,String value) {		
		 // The key is KEY_ followed by the constant's string form, e.g. KEY_EVENT_SAVE.
		 this.getPageCache().put("KEY_"+callBackType, value);
	}
	
	protected void SendToVue(Object data) {		
		// Every reply to the front end, including errors and queries, goes through setData on
		// customcontrolap.
		final CustomControl custom = this.getView().getControl(ReportDesignPlugin.CTL_CUSTOMCONTROLAP);
		custom.setData(data);		
	}
	
	protected void evSave(String eventArgs) {		
		if(ReportHelper.save(this.getWordId(),eventArgs)) {
			this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "ReportDesignPlugin_2", "fi-fgptas-formplugin"));
		}
	}
	
	protected void evDocumentChanged(String eventArgs) {
		JSONObject  jsonObject = JSON.parseObject(eventArgs);
		// This is the answer to the query sent by isDocChanged, read from the data field.
		boolean isChanged= jsonObject.getBoolean("data");
		this.isDocChangedResult(isChanged);
	}	
	
	/**
	 * Answers one progress poll. A reply with status 1 tells the front end to stop, and it is sent
	 * only on the poll after KEY_STOP became 1. A failed (-1) or finished (1) process sets that
	 * flag, while any other process status resets it to 0. As a result, the final items arrive
	 * with status 0, and the following poll returns status 1 with an empty item list.
	 */
	protected void evContent(String eventArgs) {
		JSONObject  jsonObject = JSON.parseObject(eventArgs);
		String primaryKey="";
		if(jsonObject!=null) {
			// primaryKey is echoed in the reply and stays empty if parsing yields null.
			primaryKey=jsonObject.getString("primaryKey");
		}
		String docId= this.getDocId();
		if(StringUtils.isEmpty(docId)) {
			// Without a docId no reply is sent for this poll.
			return;
		}
		int status = 0;
		String errorMsg = ReportProcessRedis.getErrorMsg(docId);
		JSONArray array = new JSONArray();
		String stop = this.getPageCache().get(KEY_STOP);
		int progressType = 0;
		if("1".equals(stop)) {
			status = 1;
		}
		else {
			int processStatus = ReportProcessRedis.getStatus(docId);
			if(processStatus == -1) {
				String tips = ResManager.loadKDString("执行GPT分析过程中断:", "ReportDesignPlugin_3", "fi-fgptas-formplugin");
				// This is shown once, because the flag set next makes the following poll return
				// status 1 without reading Redis status again.
				this.getView().showErrorNotification(tips + errorMsg);
				this.getPageCache().put(KEY_STOP, "1");
			}
			else if(processStatus == 1) {
				String wordMode = this.getPageCache().get(KEY_WORDMODE);
				if ("GPT-IGPTAction".equals(wordMode)) {
					array = ReportGenerateProcess.getData(this.getDocId());
				}
				this.getPageCache().put(KEY_STOP, "1");
			}
			else {
				String wordMode = this.getPageCache().get(KEY_WORDMODE);
				if("GPT-IGPTAction".equals(wordMode)) {
					array = ReportGenerateProcess.getData(this.getDocId());
				}
				this.getPageCache().put(KEY_STOP, "0");
			}
			status = 0;
		}
		String wordMode = this.getPageCache().get(KEY_WORDMODE);
		if("GPT-IGPTAction".equals(wordMode)) {
			// The progress type is 1 only in GPT-IGPTAction mode and 0 otherwise.
			progressType = 1;
		}

		JSONObject progress = new JSONObject();
		progress.put("percent",ReportProcessRedis.getProgress(docId));
		progress.put("type",progressType);
		progress.put("msg",ReportProcessRedis.getProgressMsg(docId));
		JSONObject data = new JSONObject();
		data.put("status",status);
		data.put("progress",progress);
		data.put("errorMsg",errorMsg);
		data.put("items",array);

		Object result = ReportHelper.getPropsDataResult(ReportConstants.PropsDataType.DATA_CONTENT_RESULT, data,primaryKey);
		this.SendToVue(result);
	}

	protected void evTable2chart(String eventArgs)
	{
		// A null chart result sends nothing back.
		JSONObject result = ReportChartHelper.table2chart(this.getDocId(),eventArgs);
		if(result!=null) {
			this.SendToVue(result);
		}
	}

	/**
	 * Caches which button asked, then sends a DATA_DOCUMENT_CHANGED query carrying the word id;
	 * the EVENT_DOCUMENT_CHANGED reply reaches isDocChangedResult through evDocumentChanged.
	 */
	protected void isDocChanged(String operation){
		this.getPageCache().put(KEY_OPERATION,operation);
		JSONObject data = new JSONObject(2);
		data.fluentPut("id", this.getWordId().toString());
		Object result = ReportHelper.getPropsDataResult(ReportConstants.PropsDataType.DATA_DOCUMENT_CHANGED, data, "");
		this.SendToVue(result);
	}
	
	protected void isDocChangedResult(boolean isChanged) {
		// Any cached operation other than refresh or exit, including none, makes this method do
		// nothing.
		String opertion = this.getPageCache().get(KEY_OPERATION);
		String msg = ResManager.loadKDString("数据已修改，本操作会丢失修改的内容，是否确认继续？", "ReportDesignPlugin_4", "fi-fgptas-formplugin");
		if(BTN_REFRESH.equals(opertion)) {
			if(isChanged) {
				this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACKID_WORD_REFRESH,this));
			}
			else {
				// With no changes, the confirm box is skipped by building a Yes result and calling
				// confirmCallBack directly, so both paths share one handler.
				MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, CALLBACKID_WORD_REFRESH, MessageBoxResult.Yes.getValue());
				this.confirmCallBack(event);
			}
		}
		else if(BTN_EXIT.equals(opertion)) {
			if(isChanged) {
				this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACKID_WORD_CLOSE,this));
			}
			else {
				MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, CALLBACKID_WORD_CLOSE, MessageBoxResult.Yes.getValue());
				this.confirmCallBack(event);
			}
		}
		
	}
	
	protected void dataInit() {
		JSONObject result =new JSONObject();
		// This is read before the reload overwrites KEY_DOCID, so startProgress can retire the
		// previous document.
		String oldId=this.getDocId();
		try {					
			result=ReportHelper.dataInit(this.getWordId());
			this.SendToVue(result);
		}
		catch (Exception ex) {
			// On failure the result stays an empty object, so setDocId finds no pageConfig, logs
			// and removes KEY_DOCID, and startProgress gets no new id.
			this.SendToVue(ReportHelper.dataError(ex));
			logger.error(ex.getMessage());
		}	
		this.setDocId(result);
		// Clearing the flag makes evContent poll the new document instead of reporting stop at
		// once.
		this.getPageCache().remove(KEY_STOP);
		this.startProgress(this.getDocId(),oldId);
	}
	
	private void setDocId(JSONObject result) {
		try {
		String docId = result.getJSONObject("pageConfig").getString("docId");
		this.getPageCache().put(KEY_DOCID, docId);
		}
		catch (Exception ex) {
        	logger.error("reportDesignPlugin setDocId fail",ex);
        	this.getPageCache().remove(KEY_DOCID);
		}
	}
	
	private String getDocId() {
		return this.getPageCache().get(KEY_DOCID);		
	}
	
	/**
	 * Checks that the stored word has a name before sending DATA_SAVE; the actual write happens in
	 * evSave when the EVENT_SAVE event arrives with the content.
	 */
	private void saveOper() {	
		DynamicObject word=ReportHelper.getWord(this.getWordId());
		if(StringUtils.isEmpty(word.getString("name"))) {
			this.getView().showErrorNotification(ResManager.loadKDString("文件名不能为空。", "ReportDesignPlugin_5", "fi-fgptas-formplugin"));
			return;
		}
		this.SendToVue(ReportHelper.getPropsDataResult(ReportConstants.PropsDataType.DATA_SAVE));		 
	}
	
	private void refreshOper() {
		this.isDocChanged(BTN_REFRESH);		
	}
	
	protected void downloadOper() {
		DynamicObject word = ReportHelper.getWord(this.getWordId());
		// A stored url is required, the same field that makes startProgress refuse analysis.
		if(word!=null && StringUtils.isNotEmpty(word.getString("url"))){
			String docUrl = UrlService.getAttachmentFullUrl(word.getString("url"));	
			this.getView().getService(IClientViewProxy.class).addAction("download", docUrl);		
		}
		else {
			this.getView().showTipNotification(ResManager.loadKDString("文档为空，下载失败。", "ReportDesignPlugin_6", "fi-fgptas-formplugin"));
		}		
	}
	
	private void reportShowOper() {
		Long wordId = this.getWordId();	
		DynamicObject word=ReportHelper.getWord(wordId);
		IFormView mainPageView = this.getView().getMainView();
		IFormView parentView = this.getView().getParentView();
		String formId = "fatvs_aiword_reportshow";
		// The page id is the word id followed by the form id, e.g. 42fatvs_aiword_reportshow, so a
		// later click finds and activates the tab already open for that word.
		String pageId = wordId + formId;
		if (mainPageView != null && mainPageView.getView(pageId) != null) {
			IFormView childFormView = mainPageView.getView(pageId);
			childFormView.activate();
			this.getView().sendFormAction(childFormView);
		} else {
			String tips = ResManager.loadKDString("可视化", "ReportDesignPlugin_7", "fi-fgptas-formplugin");			
			Map<String, Object> customParams = new HashMap<>(8);
			customParams.put("wordId", wordId);
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.setFormId(formId);
			formShowParameter.setCustomParams(customParams);
			formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			formShowParameter.setCaption(word.getString("name") + "-" + tips);
			formShowParameter.setPageId(pageId);
			// Without a parent view no tab is opened.
			if (parentView != null) {
				parentView.showForm(formShowParameter);
				this.getView().sendFormAction(parentView);
			}
		}
	}
	
	private void existOper() {
		this.isDocChanged(BTN_EXIT);		
	}
	
	protected Long getWordId() {
		// The pkId custom parameter is read on every call and is the key for every helper lookup
		// here.
		return LongUtil.toLong(this.getView().getFormShowParameter().getCustomParam(PARAM_WORD_ID));	
	}
	
}
