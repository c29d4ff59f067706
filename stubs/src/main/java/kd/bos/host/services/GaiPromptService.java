// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host.services;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/**
 * Stand-in for the GPT platform's prompt service {@code ai/gai/GaiPromptService}, with a plain LLM: a call is
 * answered with the next reply the run set for its prompt (by prompt id or by the {@code gai_prompt} row's number;
 * the last reply repeats), else with the prompt's input. Calls are recorded for the host.
 */
public class GaiPromptService {
    private static final Map<String, Deque<String>> REPLIES = new ConcurrentHashMap<>();
    private static final List<JSONObject> CALLS = new ArrayList<>();

    /** Host side: the replies of the LLM to a prompt (its id or number), in order. */
    public static void reply(String prompt, String... replies) {
        Deque<String> queue = REPLIES.computeIfAbsent(prompt, p -> new ArrayDeque<>());
        for (String r : replies) {
            queue.add(r);
        }
    }

    /** Host side: the calls made so far, each with its prompt id, input and other params. */
    public static List<JSONObject> getCalls() {
        return CALLS;
    }

    public static void clear() {
        REPLIES.clear();
        CALLS.clear();
    }

    static String answer(Object promptId, String input) {
        DynamicObject prompt = DataStore.find("gai_prompt", promptId);
        Deque<String> queue = REPLIES.get(String.valueOf(promptId));
        if (queue == null && prompt != null) {
            queue = REPLIES.get(prompt.getString("number"));
        }
        if (queue == null || queue.isEmpty()) {
            return input;
        }
        return queue.size() > 1 ? queue.poll() : queue.peek();
    }

    /**
     * Calls a prompt with its variables: errCode "0" with the LLM's answer, or the platform's privacy codes when the
     * tenant (ai.gai.50003) or the current user (ai.gai.50004) has not signed the agreement.
     */
    public Map<String, Object> syncCall(Long promptId, String input, Map<String, String> variables) {
        JSONObject call = new JSONObject();
        call.put("promptId", promptId);
        call.put("input", input);
        call.put("varParams", variables);
        CALLS.add(call);
        Map<String, Object> agreement = new GaiService().queryPrivacyAgreement(kd.bos.context.RequestContext.get().getCurrUserId());
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        if (!Boolean.TRUE.equals(agreement.get("tenantAgree"))) {
            result.put("errCode", "ai.gai.50003");
        } else if (!Boolean.TRUE.equals(agreement.get("userAgree"))) {
            result.put("errCode", "ai.gai.50004");
        } else {
            result.put("errCode", "0");
            data.put("taskId", String.valueOf(DataStore.nextId()));
            data.put("llmValue", answer(promptId, input));
        }
        result.put("errMsg", "0".equals(result.get("errCode")) ? "" : result.get("errCode"));
        result.put("data", data);
        return result;
    }

    public Map<String, Object> syncCallUseDynamicRepo(String json) {
        JSONObject params = JSON.parseObject(json);
        CALLS.add(params);
        Map<String, Object> data = new HashMap<>();
        data.put("llmValue", answer(params.get("promptId"), params.getString("input")));
        Map<String, Object> result = new HashMap<>();
        result.put("status", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
