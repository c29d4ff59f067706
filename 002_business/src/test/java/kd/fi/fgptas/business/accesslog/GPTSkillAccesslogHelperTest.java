/*
 * Checks that GPTSkillAccesslogHelper.accesslog writes a log for the current user with the skill's
 * display name and a false result, and that SkillAccesslogGPTAction later marks only that user's
 * log as successful.
 */
package kd.fi.fgptas.business.accesslog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.fgptas.business.accesslog.action.SkillAccesslogGPTAction;

class GPTSkillAccesslogHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        // The helper copies this current user id into the log's userid field, as the assertion
        // below checks.
        RequestContext.get().setCurrUserId(4000000000001L);
    }

    @Test
    void skillUseIsLoggedAndTheLastStepMarksItSuccessful() {
        Long id = GPTSkillAccesslogHelper.accesslog("ATTACHMENT_REVIEW");
        assertNotNull(id);
        DynamicObject log = BusinessDataServiceHelper.loadSingle(id, "fgptas_skillaccesslog");
        assertEquals("附件审核", log.getString("skillname"));
        assertEquals(4000000000001L, log.getLong("userid"));
        assertFalse(log.getBoolean("result"));

        Map<String, String> params = Map.of("billId", "1");
        // The action returns its input map unchanged and, as a side effect, sets result to true on
        // the current user's log for that skill.
        assertEquals(params, new SkillAccesslogGPTAction().invokeAction("ATTACHMENT_REVIEW", params));
        assertTrue(BusinessDataServiceHelper.loadSingle(id, "fgptas_skillaccesslog").getBoolean("result"));

        // A second user opens a log for the same skill; switching back before running the action
        // shows the update is matched by user and not by skill number alone.
        RequestContext.get().setCurrUserId(4000000000002L);
        Long other = GPTSkillAccesslogHelper.accesslog("ATTACHMENT_REVIEW");
        RequestContext.get().setCurrUserId(4000000000001L);
        new SkillAccesslogGPTAction().invokeAction("ATTACHMENT_REVIEW", params);
        assertFalse(BusinessDataServiceHelper.loadSingle(other, "fgptas_skillaccesslog").getBoolean("result"),
                "one user's outcome leaves another user's log alone");
    }
}
