/*
 * Checks the combo-item picker and the date-range picker; each returns its pick to the caller and
 * closes on btnok. The combo picker returns a JSON array of the selected items, each with its
 * value as expression and its caption as exprTran. The date picker returns the start and end
 * joined by 到.
 */
package kd.fi.fgptas.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.Host;
import kd.bos.host.HostView;

class FieldPickersTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void pickersReturnThePickedItemAndDates() throws Exception {
        HostView combo = Host.create("fgptas_combofield").start();
        IDataModel items = combo.getModel();
        for (String[] item : new String[][] {{"现金", "1001"}, {"银行存款", "1002"}}) {
            items.createNewEntryRow("entryentity");
            items.setValue("fcaption", item[0]);
            items.setValue("fvalue", item[1]);
        }
        ((EntryGrid) combo.getControl("entryentity")).selectRows(1);
        combo.click("btnok");
        // The returned string is parsed and written out again, so the comparison uses fastjson's
        // own output form.
        assertEquals("[{\"expression\":\"1002\",\"exprTran\":\"银行存款\"}]",
                JSON.toJSONString(JSON.parseArray((String) combo.getReturnData())));
        assertTrue(combo.isClosed());

        HostView dates = Host.create("fgptas_datefield").start();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        dates.getModel().setValue("start_date", day.parse("2026-01-01"));
        dates.getModel().setValue("end_date", day.parse("2026-03-31"));
        dates.click("btnok");
        assertEquals("2026-01-01到2026-03-31", dates.getReturnData());
        assertTrue(dates.isClosed());
    }
}
