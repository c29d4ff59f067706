/*
 * Maps the audit status codes, stored as digit strings "0" to "9", onto named states, and keyOf
 * reverses that lookup.
 */
package kd.fi.fgptas.business.audit;

import java.util.Arrays;
import java.util.Optional;

public enum FGPTASAuditStatus {
    NEW("0"),
    EMBEDDING_PROCESSING("1"), // 图谱处理中
    GPT_AUDIT_PROCESSING("2"), // gpt调用中
    SUCCESS("3"), // 审核完成
    NO_ATTACHMENT("4"), // 无附件
    GPT_ERROR("5"), // GPT审核异常
    FGPTAS_CONFIG_ERROR("6"), // 附件审核规则未配置
    EMBEDDING_ERROR("7"),  // 生成Embedding异常
    PRICACY_ERROR("8"),  // 隐私数据空间获取异常
    CURR_PRICACY_ERROR("9"); // 调用图谱时无法获取隐私数据空间信息，请重新配置
    
    public final String key;

    private FGPTASAuditStatus(String key) {
        this.key = key;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }
    
    public static FGPTASAuditStatus keyOf(String key) {
        // Scans every constant and compares with key.equals, so a null key matches nothing. For
        // example, keyOf("3") gives SUCCESS, while keyOf("10") or keyOf(null) gives null.
        Optional<FGPTASAuditStatus> status = Arrays.stream(FGPTASAuditStatus.values()).filter(v -> v.key.equals(key)).findFirst();
        return status.orElse(null);
    }
}
