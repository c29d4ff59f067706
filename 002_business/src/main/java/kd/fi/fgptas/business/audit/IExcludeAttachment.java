package kd.fi.fgptas.business.audit;

import java.util.Map;

/**
 * 附件审核排除规则
 */
public interface IExcludeAttachment {
    
    /**
     * 附件信息
     * key:size,type...
     * 返回true表示排除该附件
     */
    boolean exclude(Map<String, Object> attachInfo);
}
