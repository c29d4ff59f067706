/*
 * Checks that afterUpgrade moves one preset audit prompt from org 100000 to the tenant's top org
 * and leaves every other prompt as it was. The test writes a two-level org tree to the sys route
 * and two prompts to the aidb route, then reads all three org columns of each prompt back.
 */
package kd.fi.fgptas.upgradeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;

class AuditPromptUpgradeServiceImplTest {

    @Test
    void upgradeMovesOnlyThePresetPromptToTheTenantsTopOrg() {
        // The top org 2000001 has a null parent and the subsidiary points to it; the expected
        // target is the top org, not the subsidiary.
        DB.execute(DBRoute.of("sys"), "insert into t_org_org (fid, fnumber, fname, fparent) values (?, ?, ?, ?), (?, ?, ?, ?)",
                2000001L, "top", "Tenant group", null, 2000002L, "sub", "Subsidiary", 2000001L);
        String insert = "insert into t_gai_prompt (fid, fnumber, fcreateorgid, forgid, fuseorgid) values (?, ?, ?, ?, ?)";
        // Both prompts start with 100000 in all three org columns and differ only in id and
        // number.
        DB.execute(DBRoute.of("aidb"), insert, 1842875913797133312L, "audit", 100000L, 100000L, 100000L);
        DB.execute(DBRoute.of("aidb"), insert, 1842875913797133313L, "other", 100000L, 100000L, 100000L);

        IUpgradeService service = new AuditPromptUpgradeServiceImpl();
        service.afterUpgrade();

        Row preset = DB.queryDataSet("test", DBRoute.of("aidb"),
                "select fcreateorgid, forgid, fuseorgid from t_gai_prompt where fid = ?", 1842875913797133312L).next();
        // The creating, owning and using org of the preset prompt are all rewritten to 2000001.
        assertEquals(2000001L, preset.getLong("fcreateorgid"));
        assertEquals(2000001L, preset.getLong("forgid"));
        assertEquals(2000001L, preset.getLong("fuseorgid"));
        Row other = DB.queryDataSet("test", DBRoute.of("aidb"),
                "select fcreateorgid, forgid, fuseorgid from t_gai_prompt where fid = ?", 1842875913797133313L).next();
        // The other prompt keeps 100000 in every column.
        assertEquals(100000L, other.getLong("fcreateorgid"));
        assertEquals(100000L, other.getLong("forgid"));
        assertEquals(100000L, other.getLong("fuseorgid"));
    }
}
