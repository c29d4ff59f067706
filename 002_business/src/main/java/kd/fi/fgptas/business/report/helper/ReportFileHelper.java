/*
 * Builds WPS online-editing addresses and stores report files through the platform file service.
 * createDocTempUrl reads the WPS domain and app id from the report config and returns a fresh
 * document id together with the editor URL. uploadFile copies a version saved by WPS into the
 * report's file path, and updateTxtFile writes report text as a UTF-8 file.
 */
package kd.fi.fgptas.business.report.helper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;

/**
 * 报告文件：WPS在线编辑地址、保存WPS文档版本、生成文本报告文件
 */
public class ReportFileHelper {

    private ReportFileHelper() {
    }

    /**
     * 创建WPS在线编辑地址，每次打开生成新的文档id
     *
     * @param wordId 报告id
     * @param url    报告文件地址，为空时打开空白文档
     * @param isRead 是否只读
     * @return docId 文档id，url WPS编辑地址
     */
    public static Map<String, String> createDocTempUrl(Long wordId, String url, boolean isRead) {
        JSONObject wpsConfig = ReportConfigHelper.getWpsConfig();
        // A random UUID without hyphens is appended, so each opening gets a distinct document id;
        // for example, report 42 gives 42_ followed by 32 hex characters.
        String docId = wordId + "_" + UUID.randomUUID().toString().replace("-", "");
        Map<String, String> result = new HashMap<>(2);
        result.put("docId", docId);
        result.put("url", wpsConfig.getString("domain") + "/office/w/" + docId + "?_w_appid=" + wpsConfig.getString("appid")
                + "&_w_readonly=" + isRead + "&_w_fileurl=" + (url == null ? "" : url));
        return result;
    }

    /**
     * 把WPS保存的文档版本存为报告文件
     *
     * @return 报告文件地址
     */
    public static String uploadFile(Long wordId, String tempUrl, String formId, String docId, String fileName) {
        byte[] content = FileService.getInstance().download(tempUrl);
        if (content == null) {
            throw new KDBizException("WPS文档不存在：" + tempUrl);
        }
        // The stored path is /formId/wordId/fileName, so an upload with the same form, report and
        // file name targets the same path.
        return FileService.getInstance().upload("/" + formId + "/" + wordId + "/" + fileName, content);
    }

    /**
     * 写入文本报告文件
     *
     * @return 报告文件地址
     */
    public static String updateTxtFile(Long wordId, String txtText) {
        // Text reports always use the path /fgptas_report/<id>/<id>.txt.
        return FileService.getInstance().upload("/fgptas_report/" + wordId + "/" + wordId + ".txt",
                txtText.getBytes(StandardCharsets.UTF_8));
    }
}
