/*
 * Blocks saving of any entity whose "model" reference is empty, adding an error-level message to
 * that entity; entities with a model set get no message.
 */
package kd.fi.fgptas.opplugin.report;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

public class ReportSaveOperationValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity: dataEntities) {
            DynamicObject entityDataEntity = dataEntity.getDataEntity();
            DynamicObject model = entityDataEntity.getDynamicObject("model");

            // A null model is the only condition checked, and the message text is loaded as a
            // localized resource.
            if(null == model) {
                String errorString = ResManager.loadKDString("报告模板不能为空。", "ReportSaveOperationValidator", "fi-fgptas-formplugin");
                addMessage(dataEntity, errorString, ErrorLevel.Error);
            }
        }
    }
}
