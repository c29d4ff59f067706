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
