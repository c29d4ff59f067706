package kd.fi.fgptas.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.DataFile;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.list.ListShowParameter;

class PageGateTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        DataFile.load(JSON.parseObject("{\"user\": 4000000000001, \"rows\": {\"bos_user\": [{\"id\": 4000000000001, \"isadmin\": true}]}}"));
    }

    @Test
    void listsOpenBehindTheLicenceAndThePrivacyAgreement() {
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_list");
        list.setBillFormId("fgptas_skill");
        assertTrue(Host.open(list).isCancelled(), "no licence, no list");

        HostView behind = Host.create(list, null).start();
        assertEquals("gai_privacy_agreement", behind.lastShown().getFormId());
        assertEquals("tenantAgreement", behind.lastShown().getFormShowParameter().getCustomParam("agreementType"));
    }
}
