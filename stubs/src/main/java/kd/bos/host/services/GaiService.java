// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the GPT platform's service {@code ai/gai/GaiService}: it records the processes opened in the
 * sidebar and answers the privacy-agreement state from the store: {@code gai_privacy_agreement} rows
 * ({@code agreementtype} tenantAgreement or userAgreement, {@code user}) and {@code bos_user.isadmin}.
 */
public class GaiService {
    private static final List<Object[]> SIDEBAR = new ArrayList<>();

    public void selectProcessInSideBar(Long processId, String rootPageId, String welcome) {
        SIDEBAR.add(new Object[] {processId, rootPageId, welcome});
    }

    /** The processes opened in the sidebar: process id, root page id, welcome text. */
    public static List<Object[]> getSidebar() {
        return SIDEBAR;
    }

    public Map<String, Object> queryPrivacyAgreement(Long userId) {
        DynamicObject user = DataStore.find("bos_user", userId);
        Map<String, Object> status = new HashMap<>(3);
        status.put("isAdmin", user != null && user.getBoolean("isadmin"));
        status.put("tenantAgree", !DataStore.load("gai_privacy_agreement",
                new QFilter("agreementtype", "=", "tenantAgreement").toArray(), null).isEmpty());
        status.put("userAgree", !DataStore.load("gai_privacy_agreement", new QFilter("agreementtype", "=", "userAgreement")
                .and(new QFilter("user", "=", userId)).toArray(), null).isEmpty());
        return status;
    }
}
