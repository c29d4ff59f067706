// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;

/**
 * Stand-in for the GPT platform's knowledge-base service {@code ai/gai/GaiRagService}. A knowledge base is a
 * {@code gai_repo_info} row ({@code name}, {@code desc}, {@code indexMethod}, {@code type}, {@code useOrg},
 * {@code status}) with its files in the entry {@code files} ({@code fileName}, {@code fileType}, {@code filePath},
 * {@code fileSize}, {@code fileStatus}); embedding finishes at once, so a knowledge base is ready (C) when made.
 */
public class GaiRagService {

    private static Map<String, Object> answer(boolean status, Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", status);
        result.put("data", data);
        if (!status) {
            result.put("message", "no such knowledge base");
        }
        return result;
    }

    private static void addFiles(DynamicObject repo, JSONArray fileInfos) {
        DynamicObjectCollection files = repo.getDynamicObjectCollection("files");
        for (Object info : fileInfos == null ? new JSONArray() : fileInfos) {
            JSONObject file = (JSONObject) info;
            DynamicObject row = files.addNew();
            row.set("fileName", file.getString("fileName"));
            row.set("fileType", file.getString("fileType"));
            row.set("filePath", file.getString("filePath"));
            row.set("fileSize", file.get("fileSize"));
            row.set("fileStatus", "C");
        }
    }

    public Map<String, Object> createRepo(String json) {
        JSONObject params = JSON.parseObject(json);
        DynamicObject repo = DataStore.newObject("gai_repo_info");
        for (String key : new String[] {"name", "desc", "indexMethod", "type", "useOrg"}) {
            repo.set(key, params.get(key));
        }
        repo.set("status", "C");
        addFiles(repo, params.getJSONArray("fileInfos"));
        DataStore.save(repo);
        return answer(true, repo.getPkValue());
    }

    public Map<String, Object> queryRepoInfo(Object repoId) {
        DynamicObject repo = DataStore.find("gai_repo_info", repoId);
        if (repo == null) {
            return answer(false, null);
        }
        Map<String, Object> info = new HashMap<>();
        info.put("status", repo.getString("status"));
        info.put("indexMethod", repo.getString("indexMethod"));
        info.put("process", "C".equals(repo.getString("status")) ? 1.0 : 0.0);
        return answer(true, info);
    }

    public Map<String, Object> queryRepoFilesInfo(Object repoId) {
        DynamicObject repo = DataStore.find("gai_repo_info", repoId);
        if (repo == null) {
            return answer(false, null);
        }
        List<Map<String, Object>> files = new ArrayList<>();
        for (DynamicObject row : repo.getDynamicObjectCollection("files")) {
            Map<String, Object> file = new HashMap<>();
            file.put("fileId", row.getPkValue());
            file.put("filePath", row.getString("filePath"));
            file.put("fileStatus", row.getString("fileStatus"));
            files.add(file);
        }
        return answer(true, files);
    }

    public Map<String, Object> addRepoFiles(String json) {
        JSONObject params = JSON.parseObject(json);
        DynamicObject repo = DataStore.find("gai_repo_info", params.get("repoId"));
        if (repo == null) {
            return answer(false, null);
        }
        addFiles(repo, params.getJSONArray("fileInfos"));
        DataStore.save(repo);
        return answer(true, null);
    }

    public Map<String, Object> deleteRepoFiles(String json) {
        JSONObject params = JSON.parseObject(json);
        DynamicObject repo = DataStore.find("gai_repo_info", params.get("repoId"));
        if (repo == null) {
            return answer(false, null);
        }
        List<Object> fileIds = params.getJSONArray("fileIds");
        repo.getDynamicObjectCollection("files").removeIf(row -> fileIds.stream()
                .anyMatch(id -> DataStore.key(id).equals(DataStore.key(row.getPkValue()))));
        DataStore.save(repo);
        return answer(true, null);
    }

    public Map<String, Object> deleteRepoById(Long repoId) {
        return answer(DataStore.delete("gai_repo_info", repoId), null);
    }
}
