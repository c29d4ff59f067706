/*
 * Checks that a skill list opened through the generic list form is gated like the GPT app home.
 * Opening it with Host.open is expected to be cancelled, while a view built with Host.create and
 * started goes on to the privacy-agreement dialogs. setUp resets the host and loads one admin
 * user. Each test then drives the dialogs and checks whether the list view closes.
 */
package kd.fi.fgptas.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
        // The host is reset before each load so that rows and shown forms from an earlier test
        // cannot leak into this one.
        Host.reset();
        DataFile.load(JSON.parseObject("{\"user\": 4000000000001, \"rows\": {\"bos_user\": [{\"id\": 4000000000001, \"isadmin\": true}]}}"));
    }

    @Test
    void listsOpenBehindTheLicenceAndThePrivacyAgreement() {
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_list");
        list.setBillFormId("fgptas_skill");
        assertTrue(Host.open(list).isCancelled(), "no licence, no list");

        // Started with no parent view; with no tenant agreement on file, the admin is shown the
        // agreement form itself.
        HostView behind = Host.create(list, null).start();
        assertEquals("gai_privacy_agreement", behind.lastShown().getFormId());
        assertEquals("tenantAgreement", behind.lastShown().getFormShowParameter().getCustomParam("agreementType"));
        behind.lastShown().close();
        assertTrue(behind.isClosed(), "an admin who does not sign leaves the list");
    }

    @Test
    void listAnswersThePrivacyDialogsAsTheHomeDoes() {
        HostView main = Host.create("fgptas_gptapphome");
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_list");
        list.setBillFormId("fgptas_skill");
        // A non-admin is loaded as the user after the home view is created, so the list finds an
        // unsigned tenant and a user who cannot sign, and answers with a confirm box.
        DataFile.load(JSON.parseObject("{\"user\": 4000000000002, \"rows\": {\"bos_user\": [{\"id\": 4000000000002, \"isadmin\": false}]}}"));
        HostView behind = Host.create(list, main).start();
        behind.answerConfirm(true);
        assertTrue(behind.isClosed(), "the contact-admin box's one button closes the list");

        // With a tenant agreement on record, the next start shows the privacy tip instead of the
        // contact-admin box.
        DataFile.load(JSON.parseObject("{\"rows\": {\"gai_privacy_agreement\": [{\"agreementtype\": \"tenantAgreement\", \"user\": 4000000000001}]}}"));
        behind = Host.create(list, main).start();
        assertEquals("fgptas_privacy_tip", behind.lastShown().getFormId());
        // Returning agree to the parent before closing is what moves the view on to the user
        // agreement form instead of closing it.
        behind.lastShown().returnDataToParent("agree");
        behind.lastShown().close();
        assertEquals("userAgreement", behind.lastShown().getFormShowParameter().getCustomParam("agreementType"));
        assertFalse(behind.isClosed());
    }
}
