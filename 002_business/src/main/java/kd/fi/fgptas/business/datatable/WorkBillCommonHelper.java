/*
 * Static helpers used when building work-bill metadata. They trim version strings from the portal
 * version service to three segments and store them under the csVersion and cssVersion keys. They
 * also derive the lowercase ISV prefix and force it onto numbers, and they look up the extension
 * app of the business app numbered fgptas.
 */
package kd.fi.fgptas.business.datatable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.isv.ISVService;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.service.VersionService;
import kd.bos.portal.service.bo.Version;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class WorkBillCommonHelper {
    /**
     * SSC业务产品的编码
     */
    protected static final String SYSTEM_TYPE = "ssc-task-business";
    /**
     * 标准产品版本号的键
     */
    protected static final String CS_VERSION = "csVersion";
    /**
     * 管控平台版本号的键
     */
    protected static final String CSS_VERSION = "cssVersion";


    /**
     * 去除最后一位补丁号，版本号为四段时去掉最后一段
     *
     * @param version 待处理的版本值
     * @return 处理后的版本号
     */
    protected static String removeLastVersion(String version) {
        // 4.8.4.00000>4.8.4
        // 4.8.4.20220306>4.8.4
        if (StringUtils.isNotEmpty(version)) {
            // The dot is escaped because split takes a regex. Only exactly four segments are
            // trimmed, so "4.8.4" or a five-part string comes back unchanged, as does a null or
            // empty input.
            String[] split = version.split("\\.");
            if (split.length == 4) {
                // copyOf with length minus one keeps the first three segments, which are rejoined
                // with dots.
                version = String.join(".", Arrays.copyOf(split, split.length - 1));
            }
        }
        return version;
    }

    /**
     * 通过当前ISV标识获取前缀
     *
     * @return 小写ISV标识加下划线
     */
    public static String getIsvPrefix() {
        // The ISV id is lowercased so that amendNumber's startsWith check, which runs on
        // lowercased text, can match this prefix.
        String isvInfo = ISVService.getISVInfo().getId().toLowerCase();
        return isvInfo + "_";
    }


    /**
     * 获取业务应用fgptas对应的扩展应用id
     *
     * @return 扩展应用id
     */
    public static String getExtBizAppId() {
        // 通过查询业务应用编码为 fgptas 对应的扩展应用进行获取
        QFilter numberFilter = new QFilter("number", "=", "fgptas");
        DynamicObject metaInfo = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "fid,bizcloud,number", new QFilter[]{numberFilter});
        String bizCloudId = metaInfo.getString("bizcloud");
        String bizAppId = metaInfo.getString("id");
        // The owning cloud id and the app's own id are passed together to ExtAppUtil, which
        // resolves the extension app id returned to the caller.
        return ExtAppUtil.getExtApp(bizCloudId, bizAppId);
    }

    /**
     * 组装获取产品(标准产品/管控平台)版本号
     *
     * @return 以csVersion、cssVersion为键的版本号
     */
    protected static Map<String, String> queryVersionInfo() {
        List<Version> versions = VersionService.getVersionInfos();
        Map<String, String> versionMap = new HashMap<>();
        // Products other than cosmic_bos and constellation_* are ignored. If several products
        // start with constellation_, the last one in the list overwrites cssVersion. A key with no
        // matching product is absent from the map.
        for (Version version : versions) {
            if ("cosmic_bos".equals(version.getProductNumber())) {
                // 标准版
                versionMap.put(CS_VERSION, removeLastVersion(version.getVersion()));
            } else if (version.getProductNumber().startsWith("constellation_")) {
                // 管控平台
                versionMap.put(CSS_VERSION, removeLastVersion(version.getVersion()));
            }
        }
        return versionMap;
    }

    /**
     * 处理number值：去除number中的空格并转换成小写，未以ISV前缀开头时补上前缀
     *
     * @param original  原number值
     * @param isvPrefix ISV前缀
     * @return 处理后的number值
     */
    protected static String amendNumber(String original, String isvPrefix) {
        // Spaces are stripped and the text is lowercased with Locale.ENGLISH, so the result does
        // not depend on the default locale. Example with prefix "abc_": "My Bill" becomes
        // "abc_mybill", while "ABC_x" becomes "abc_x" and is not prefixed again.
        String result = original.replace(" ", "").toLowerCase(Locale.ENGLISH);
        if (!result.startsWith(isvPrefix)) {
            result = isvPrefix + result;
        }
        return result;
    }
}
