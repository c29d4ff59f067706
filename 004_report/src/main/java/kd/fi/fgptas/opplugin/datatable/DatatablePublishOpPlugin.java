/*
 * Publishes each data table as a runtime bill. A WorkBillConfigDTO is built from the record, and
 * BillFormModelBuilder then deletes, creates or updates the bill's metadata. Delete is used for
 * the delete key, create when the config has no form id yet, and update otherwise. The first
 * failure copies the builder's message to the operation result, cancels the operation and stops
 * the loop. After a successful create or update, the record gets the returned form id and the
 * published mark, and its field entry is cleaned up.
 */
package kd.fi.fgptas.opplugin.datatable;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.datatable.WorkBillCommonHelper;
import kd.fi.fgptas.business.datatable.WorkBillConfigDTO;
import kd.fi.fgptas.business.datatable.builder.BillFormModelBuilder;
import kd.fi.fgptas.business.datatable.builder.WorkBillConfigDTOBuilder;

/**
 * 数据表配置的保存、删除操作插件：保存时把数据表发布为运行期单据（新建或更新表单、实体元数据），
 * 回写单据id和发布状态；删除时删除发布的单据元数据。发布失败时操作不成功
 */
public class DatatablePublishOpPlugin extends AbstractOperationServicePlugIn {

    private static final String OP_DELETE = "delete";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Fetched once and shared by every record in the loop.
        String bizAppId = WorkBillCommonHelper.getExtBizAppId();
        for (DynamicObject datatable : e.getDataEntities()) {
            WorkBillConfigDTO billConfig = WorkBillConfigDTOBuilder.createWorkBillConfigDTO(bizAppId, datatable);
            BillFormModelBuilder builder = new BillFormModelBuilder(billConfig);
            Map<String, Object> result;
            if (OP_DELETE.equals(this.getOperateKey())) {
                result = builder.deleteBillFormModel();
            } else if (StringUtils.isEmpty(billConfig.getFormId())) {
                result = builder.createBillFormModel();
            } else {
                result = builder.updateBillFormModel();
            }
            // Success must be Boolean TRUE, so a missing key counts as failure. Records after the
            // failing one are not handled.
            if (!Boolean.TRUE.equals(result.get("success"))) {
                this.getOperationResult().setMessage((String) result.get("message"));
                e.setCancelOperation(true);
                return;
            }
            if (!OP_DELETE.equals(this.getOperateKey())) {
                // 回写生成的单据id，数据表和字段标记为已发布，已删除的字段移出分录
                if (result.get("formid") != null) {
                    datatable.set("entityid", result.get("formid"));
                }
                datatable.set("pcheckmeta", "1");
                DynamicObjectCollection fields = datatable.getDynamicObjectCollection("entryentity");
                // Rows marked "2" are removed before the remaining rows are set to "1". In the
                // opposite order, those rows would be marked "1" and would stay in the entry.
                fields.removeIf(field -> "2".equals(field.getString("fcheckmeta")));
                fields.forEach(field -> field.set("fcheckmeta", "1"));
            }
        }
    }
}
