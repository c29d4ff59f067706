/*
 * Opens the property-tree picker for an expense entity and checks three things: the tree it
 * builds, the pick it returns on ok, and how the useronly switch narrows the tree. setUp resets
 * the host and opens a fresh view before each test, so the tree checked belongs to that test
 * alone.
 */
package kd.fi.fgptas.formplugin.fileanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.host.Host;
import kd.bos.host.HostView;

class PropTreePluginTest {
    private HostView tree;

    @BeforeEach
    void setUp() {
        Host.reset();
        FormShowParameter picker = new FormShowParameter();
        picker.setFormId("fgptas_proptree");
        picker.setCustomParam("entityKey", "fa_expense");
        picker.setCustomParam("entityName", "Expense claim");
        tree = Host.open(picker);
    }

    /**
     * Maps nodes to their ids. A null list, as a node that was never opened has, gives an empty
     * list, so the result can still be compared with List.of().
     */
    private static List<String> ids(List<TreeNode> nodes) {
        return nodes == null ? List.of() : nodes.stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    @Test
    void treeListsFieldsEntriesAndBaseDataChildrenAndReturnsThePick() {
        TreeNode root = ((TreeView) tree.getControl("proptree")).getNodes().get(0);
        assertEquals(List.of("billno", "applier", "org", "amount", "bizdate", "entryentity"), ids(root.getChildren()));
        assertEquals(List.of("org.number", "org.name", "org.parent"), ids(root.getTreeNode("org").getChildren()));
        // Org's base data is expanded one level, but a user field gets no child list at all, so
        // getChildren is null rather than empty.
        assertNull(root.getTreeNode("applier").getChildren(), "a user field is not opened");
        assertEquals(List.of("entryentity.item", "entryentity.cost", "entryentity.payee"),
                ids(root.getTreeNode("entryentity").getChildren()));

        ((TreeView) tree.getControl("proptree")).treeNodeClick("org", "org.name");
        tree.click("ok");
        Map<?, ?> picked = (Map<?, ?>) tree.getReturnData();
        assertEquals("Org.name", picked.get("alias"));
        assertEquals("org.name", picked.get("key"));

        // With useronly set, only applier and the entry remain at the top. Inside the entry only
        // payee is left, and the entry stays because payee is under it.
        tree.getModel().setValue("useronly", Boolean.TRUE);
        // The root is read again, since the earlier node object is not reused after the value
        // changes.
        root = ((TreeView) tree.getControl("proptree")).getNodes().get(0);
        assertEquals(List.of("applier", "entryentity"), ids(root.getChildren()));
        assertEquals(List.of("entryentity.payee"), ids(root.getTreeNode("entryentity").getChildren()));
    }
}
