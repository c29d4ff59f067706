/*
 * Blocks the list from opening unless the current user belongs to the PRO_GPTFAS license group,
 * checked through the platform license service before the form is shown.
 */
package kd.fi.fgptas.formplugin;

import kd.bos.context.RequestContext;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.fi.fgptas.common.enums.LicenseEnum;

/**
 *  license校验插件
 *
 */
public class LicenseCheckPlugin extends AbstractListPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        long currUserId = RequestContext.get().getCurrUserId();
        LicenseCheckResult checkResult = LicenseServiceHelper.checkUserInGroup(currUserId, LicenseEnum.PRO_GPTFAS.getId());
        // An unlicensed user gets the open cancelled; no cancel message is set here.
        e.setCancel(!checkResult.getHasLicense());
    }
}
