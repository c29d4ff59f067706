/*
 * Handles a GPT action callback: each call logs the action name with its parameters as JSON, then
 * marks the access log record for that action through GPTSkillAccesslogHelper.
 */
package kd.fi.fgptas.business.accesslog.action;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Map;

import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.fgptas.business.accesslog.GPTSkillAccesslogHelper;

/**
 * @className: SkillAccesslogGPTAction
 * @description: 数字员工action实现类
 */
public class SkillAccesslogGPTAction implements IGPTAction, Serializable{
    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(SkillAccesslogGPTAction.class);

    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> params) {
        log.info("SkillAccesslogGPTAction, invokeAction action：{}, params：{}", action, JSON.toJSONString(params));
        // 更新访问记录
        GPTSkillAccesslogHelper.updateAccessLog(action, Boolean.TRUE);

        // The incoming parameter map is handed back as the action result, so the caller receives
        // exactly what it passed in.
        return params;
    }
}
