package kd.fi.fgptas.service;

/**
 * 单据审核服务接口
 */
public interface IBillAuditService {

    /**
        * GPT审核单据
        * @param billType     单据类型
        * @param billId       主键
        * @param triggerAudit 是否触发单据审核
        * @return 是否成功
        */
    boolean gptAudit(String billType, Object billId, boolean triggerAudit);

    /**
        * GPT异步审核单据
        * @param billType     单据类型
        * @param billId       主键
        * @param triggerAudit 是否触发单据审核
        * @return 是否成功
        */
    boolean gptAuditAsync(String billType, Object billId, boolean triggerAudit);
}
