/*
 * Shows a dialog tree of an entity's properties and returns the one the user picks to the opening
 * form. After data binding, the entity key and name from the show parameters drive the tree build.
 * It builds a root for the main entity plus one child per other entity that has visible
 * properties. It then fills each level from the property collections, expanding complex properties
 * one level deeper. While building, three id-keyed maps are held in fields and saved as JSON in
 * the page cache. A node click records the node id, and the ok button looks that id up in the
 * saved name map to return its alias, type and mark.
 */
package kd.fi.fgptas.formplugin.fileanalysis;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;

public class PropTreePlugin extends AbstractFormPlugin implements TreeNodeClickListener, ClickListener {

    /**
     * Maps a complex property's node id to the JSON of its tree node; it is restored from and
     * saved to the page cache under "complexPropCache".
     */
    private Map<String, String> complexPropCache = null;

    /**
     * Maps a complex property's node id to the name of its referenced entity type; it is saved
     * under "treeNodeCache".
     */
    private Map<String, String> treeNodeCache = null;

    /**
     * Maps every generated node id to a map with "type", "mark" (the node id) and "name"
     * (dot-joined display-name path); the ok click reads it back from the page cache.
     */
    private Map<String, Map<String, String>> propNameCache = null;

    private static final Log log = LogFactory.getLog(PropTreePlugin.class);
    // 启用个人字段
    private static final String USER_ONLY = "useronly";

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // The tree must report node clicks so the chosen id reaches the page cache before the ok
        // button reads it.
        final TreeView tree = this.getView().getControl("propTree");
        tree.addTreeNodeClickListener(this);
        this.addClickListeners(new String[]{"ok", "cancel"});
    }

    /**
     * 为树控件添加节点，在打开页面时自动调用初始化表达式树
     *
     * @param entityKey
     * @param entityName
     */
    private void initPropTree(final String entityKey, final String entityName) {
        //根据name从树容器中获取树控件
        final TreeView tree = this.getView().getControl("propTree");
        // Clearing first keeps a repeated build from adding a second copy of the root.
        tree.deleteAllNodes();
        //创建一个树节点
        final TreeNode root = this.createEntityPropertyTree(entityKey, entityName, null);
        //获取该实体的实体类型
        final MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityKey);
        // The main entity appears in this map under entityKey, so that key is skipped below
        // because the root already carries its properties.
        final Map<String, EntityType> mapEntry = entityType.getAllEntities();
        for (final Map.Entry<String, EntityType> entry : mapEntry.entrySet()) {
            final EntityType entityTypeEntry = entry.getValue();
            final String key = entry.getKey();
            if (key.equals(entityKey)) {
                continue;
            }
            final TreeNode rootChild = this.createEntityPropertyTree(key, entityTypeEntry.getDisplayName().toString(),
                    entityTypeEntry);
            final List<TreeNode> childrenNodeList = rootChild.getChildren();
            // Entities whose properties were all filtered out, or whose build failed before
            // children were set, are left out of the tree.
            if (CollectionUtils.isNotEmpty(childrenNodeList)) {
                root.addChild(rootChild);
            }
        }
        root.setIsOpened(true);
        tree.addNode(root);
    }

    @Override
    public void afterBindData(final EventObject e) {
        final FormShowParameter showParameter = this.getView().getFormShowParameter();
        // These custom parameters are set by the form that opens this dialog and name the entity
        // whose properties are listed.
        final String entityKey = (String) showParameter.getCustomParam("entityKey");
        final String entityName = (String) showParameter.getCustomParam("entityName");
        this.initPropTree(entityKey, entityName);
    }

    /**
     * 根据指定单据的实体元数据创建表达式树
     *
     * @param entityNumber
     * @param entityName
     * @param entityTypeEntry
     * @return
     */
    private TreeNode createEntityPropertyTree(String entityNumber, String entityName,
            final EntityType entityTypeEntry) {
        final TreeNode root = new TreeNode();
        try {
            DataEntityPropertyCollection proColl;
            // A null entity type marks the main entity; its node id "root" tells
            // generatePropChildren to give top-level properties unprefixed ids.
            if (entityTypeEntry == null) {
                root.setId("root");
                root.setText(entityName);
                final MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
                proColl = entityType.getProperties();
            } else {
                // A nested sub-entry gets its parent's name as a prefix, e.g. parent "entryentity"
                // and key "subentry" give the id "entryentity.subentry".
                if (entityTypeEntry instanceof SubEntryType) {
                    final IDataEntityType parent = entityTypeEntry.getParent();
                    if (parent != null && parent.getParent() != null) {
                        entityNumber = parent.getName() + "." + entityNumber;
                    }
                }
                root.setId(entityNumber);
                root.setText(entityName);
                proColl = entityTypeEntry.getProperties();
            }
            // Passing true lets complex properties at this level expand one level further.
            final List<TreeNode> children = this.generatePropChildren(root.getId(), proColl, true);
            root.setChildren(children);
        } catch (final KDException e) {
            log.error("createEntityPropertyTree异常 ", e);
            this.getView().showErrorNotification(e.getMessage());
        }
        return root;
    }

    /**
     * 获取节点的各属性子节点，用于创建表达式树的树结构使用
     *
     * @param parentID
     * @param proColl
     * @return
     */
    private List<TreeNode> generatePropChildren(final String parentID,
            final DataEntityPropertyCollection proColl, final boolean generateChildren) {
        // Each map is restored from the page cache only while its field is still null, so entries
        // from earlier calls are extended rather than lost.
        final String treeNodeCacheString = this.getPageCache().get("treeNodeCache");
        if (this.treeNodeCache == null) {
            if (treeNodeCacheString != null) {
                this.treeNodeCache = SerializationUtils.fromJsonString(treeNodeCacheString, Map.class);
            } else {
                this.treeNodeCache = new HashMap<>();
            }
        }
        final String complexPropCacheString = this.getPageCache().get("complexPropCache");
        if (this.complexPropCache == null) {
            if (complexPropCacheString != null) {
                this.complexPropCache = SerializationUtils.fromJsonString(complexPropCacheString, Map.class);
            } else {
                this.complexPropCache = new HashMap<>();
            }
        }
        final String propNameCacheString = this.getPageCache().get("propNameCache");
        if (this.propNameCache == null) {
            if (propNameCacheString != null) {
                this.propNameCache = SerializationUtils.fromJsonString(propNameCacheString, Map.class);
            } else {
                this.propNameCache = new HashMap<>();
            }
        }
        final List<TreeNode> nodeList = new ArrayList<>();
        // Multilingual, primary-key and entry properties are skipped; entries get their own branch
        // from initPropTree instead.
        for (final IDataEntityProperty prop : proColl) {
            if (prop instanceof DynamicLocaleProperty) {
                continue;
            }
            if (prop instanceof PKFieldProp) {
                continue;
            }
            if (prop instanceof EntryProp) {
                continue;
            }
            final TreeNode node = new TreeNode();
            node.setParentid(parentID);
            // Ids are dotted paths: under "root" the property "number" gets id "number", and under
            // "entryentity" it gets "entryentity.number".
            if ("root".equals(parentID)) {
                node.setId(prop.getName());
            } else {
                node.setId(parentID + "." + prop.getName());
            }
            node.setText(prop.getName());
            // The text falls back to the property name when there is no display name.
            if (prop instanceof DynamicProperty) {
                final DynamicProperty dp = (DynamicProperty) prop;
                if (dp.getDisplayName() != null) {
                    node.setText(dp.getDisplayName().toString());
                }
            }
            final Map<String, String> propMap = new HashMap<>();
            propMap.put("type", prop.getPropertyType().getName());
            propMap.put("mark", node.getId());
            // The name extends the parent's path, e.g. parent name "A" and child text "B" give
            // "A.B"; without a cached parent it is the text alone.
            if (this.propNameCache.get(parentID) != null) {
                final Map<String, String> propMapParent = this.propNameCache.get(parentID);
                propMap.put("name", propMapParent.get("name") + "." + node.getText());
            } else {
                propMap.put("name", node.getText());
            }
            // The entry is stored before the complex-type and display filters, so nodes that end
            // up hidden still have a name entry.
            this.propNameCache.put(node.getId(), propMap);
            if (prop instanceof DynamicComplexProperty) {
                final DynamicComplexProperty dcp = (DynamicComplexProperty) prop;
                final IDataEntityType det = dcp.getComplexType();
                // A complex property without a complex type is dropped from the list, though its
                // name entry has already been stored.
                if (det == null) {
                    continue;
                }
                final String entityTypeName = det.getName();
                this.treeNodeCache.put(node.getId(), entityTypeName);
                this.complexPropCache.put(node.getId(), SerializationUtils.toJsonString(node));
                // User properties are never expanded, and the nested call passes false, so
                // expansion stops one level below the entity's own complex properties.
                final boolean isGenerate = this.validGenerateChildren(prop);
                if (generateChildren && isGenerate) {
                    final MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityTypeName);
                    final DataEntityPropertyCollection childProColl = entityType.getProperties();
                    final List<TreeNode> children = this.generatePropChildren(node.getId(), childProColl, false);
                    node.setChildren(children);
                }
            }
            final boolean allowShow = this.validFieldConfiguration(prop);
            if (allowShow) {
                nodeList.add(node);
            }
        }
        // Only the outer call writes the caches; nested calls add to the same fields, so the outer
        // write saves their entries too.
        if (generateChildren) {
            this.getPageCache().put("complexPropCache", SerializationUtils.toJsonString(this.complexPropCache));
            this.getPageCache().put("treeNodeCache", SerializationUtils.toJsonString(this.treeNodeCache));
            this.getPageCache().put("propNameCache", SerializationUtils.toJsonString(this.propNameCache));
        }
        return nodeList;
    }

    /**
     * 树节点点击事件，将当前点击节点的id记入页面缓存
     */
    @Override
    public void treeNodeClick(final TreeNodeEvent event) {
        // The clicked id is kept only once the tree has been built and its name map is in the page
        // cache.
        final String propNameCacheString = this.getPageCache().get("propNameCache");
        if (propNameCacheString != null) {
            this.getPageCache().put("NodeID", (String) event.getNodeId());
        }
    }

    /**
     * 点击确定按钮，关闭弹窗，并将所选属性信息返回给上级界面；点击取消按钮，关闭弹窗
     *
     * @param evt
     */
    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        final Map<String, String> retMap = new HashMap<>();
        final String key = ((Control) evt.getSource()).getKey();
        // This is null when no node was clicked; the lookup below then finds no map and the dialog
        // stays open.
        final String nodeID = this.getPageCache().get("NodeID");
        if ("ok".equals(key)) {
            final String propNameCacheString = this.getPageCache().get("propNameCache");
            // When no name map was cached, only "key" is returned to the parent.
            if (propNameCacheString != null) {
                final Map<String, Map<String, String>> propNameCache = SerializationUtils
                        .fromJsonString(propNameCacheString, Map.class);
                final Map<String, String> propMap = propNameCache.get(nodeID);
                // A missing entry returns without closing, so the user can pick another node.
                if (propMap == null) {
                    return;
                }
                final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                retMap.put("alias", propMap.get("name"));
                retMap.put("type", propMap.get("type"));
                retMap.put("mark", propMap.get("mark"));
            }
            // "key" holds the same node id as "mark".
            retMap.put("key", nodeID);
            log.info("关闭实体属性选择，返回：" + retMap.toString());
            this.getView().returnDataToParent(retMap);
            this.getView().close();
        } else if ("cancel".equals(key)) {
            this.getView().close();
        }
    }

    /**
     * Only a change of the user-only field triggers a view refresh; all other field changes are
     * ignored.
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        final String key = e.getProperty().getName();
        if (USER_ONLY.equals(key)) {
            this.getView().updateView();
        }
    }

    /**
     * Reads the user-only flag from the form's own data: when it is set only user properties pass,
     * otherwise every property passes.
     */
    private boolean validFieldConfiguration(final IDataEntityProperty prop) {
        if (this.getModel().getDataEntity().getBoolean(USER_ONLY)) {
            return prop instanceof UserProp;
        }
        return true;
    }

    /**
     * User properties are kept as leaves, so their referenced type is not loaded.
     */
    private boolean validGenerateChildren(final IDataEntityProperty prop) {
        return !(prop instanceof UserProp);
    }
}
