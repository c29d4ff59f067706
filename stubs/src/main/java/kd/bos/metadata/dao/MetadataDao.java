// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.dao;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

/**
 * The designer metadata store, in memory: form and entity metadata by category and id (a form and its entity
 * may share an id). What DesignerData saves, MetadataDao reads back. Every read hands out an independent
 * copy, so a caller may change what it reads (as the builders do with a template) without changing the store.
 *
 * <p>Metadata gets in two ways:
 * <ul>
 * <li>the app's definitions: every classpath resource named {@value #DEFINITIONS} (any part may ship one) is
 * read once, on first use of the store; it holds one metadata object or an array of them, in the JSON form
 * that {@link #registerJson(String)} takes;</li>
 * <li>the host side (a test, the example): {@link #register(AbstractMetadata)} or {@link #registerJson(String)}.</li>
 * </ul>
 */
public final class MetadataDao {
    /** The classpath resource that holds the app's designer metadata definitions (templates and the like). */
    public static final String DEFINITIONS = "metadata/designer.json";

    private static final Map<MetaCategory, Map<String, AbstractMetadata>> STORE = new EnumMap<>(MetaCategory.class);
    private static boolean definitionsRead;

    private MetadataDao() {
    }

    /** A copy of the metadata of that category and id, or null if there is none. */
    public static synchronized AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        AbstractMetadata metadata = find(id, category);
        return metadata == null ? null : metadata.copy();
    }

    /** A copy of the metadata of that category and id, or null if there is none (the store keeps one version). */
    public static synchronized AbstractMetadata readMeta(String id, MetaCategory category) {
        return readRuntimeMeta(id, category);
    }

    /** The number of the form (else the entity) with that id, or null. */
    public static synchronized String getNumberById(String id) {
        AbstractMetadata metadata = find(id, MetaCategory.Form);
        if (metadata == null) {
            metadata = find(id, MetaCategory.Entity);
        }
        return metadata == null ? null : metadata.getKey();
    }

    /** The id of the metadata of that category with that number, or null. */
    public static synchronized String getIdByNumber(String number, MetaCategory category) {
        readDefinitions();
        if (number == null || category == null) {
            return null;
        }
        for (AbstractMetadata metadata : category(category).values()) {
            if (number.equals(metadata.getKey())) {
                return metadata.getId();
            }
        }
        return null;
    }

    /** The number of the entity (else the form) with that id, or null. */
    public static synchronized String getEntityNumberById(String entityId) {
        AbstractMetadata metadata = find(entityId, MetaCategory.Entity);
        if (metadata == null) {
            metadata = find(entityId, MetaCategory.Form);
        }
        return metadata == null ? null : metadata.getKey();
    }

    /** True when a form or an entity with that number exists. */
    public static synchronized boolean checkNumber(String number) {
        for (MetaCategory category : MetaCategory.values()) {
            if (getIdByNumber(number, category) != null) {
                return true;
            }
        }
        return false;
    }

    /** True when a form with that name (in any language) exists. */
    public static synchronized boolean checkName(String name) {
        readDefinitions();
        if (name == null) {
            return false;
        }
        for (AbstractMetadata metadata : category(MetaCategory.Form).values()) {
            LocaleString metaName = metadata.getName();
            if (metaName != null && metaName.containsValue(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the form with that id and the entity it edits. Returns {"success": true, "id": formId}, or
     * {"success": false, "message": ...} when there is no such form.
     */
    public static synchronized Map<String, Object> delFormMetadata(String formId) {
        Map<String, Object> result = new HashMap<>();
        FormMetadata form = (FormMetadata) find(formId, MetaCategory.Form);
        if (form == null) {
            result.put("success", Boolean.FALSE);
            result.put("message", String.format("表单元数据【%s】不存在", formId));
            return result;
        }
        category(MetaCategory.Form).remove(formId);
        if (form.getEntityId() != null) {
            category(MetaCategory.Entity).remove(form.getEntityId());
        }
        result.put("success", Boolean.TRUE);
        result.put("id", formId);
        return result;
    }

    /**
     * Host side, and DesignerData: stores a copy of a form or entity metadata under its id, replacing what
     * was stored under that id in its category. The metadata needs an id; its key is its number.
     */
    public static synchronized void register(AbstractMetadata metadata) {
        readDefinitions();
        put(metadata.copy());
    }

    /**
     * Host side: stores the metadata described by a JSON text, one object or an array of them, and returns
     * copies of what was stored. Each object names its class in "class" (a full name, or a simple name of a
     * class of kd.bos.metadata.** or kd.bos.ext.**); every other member is set through the setter of that
     * name ("key", "name", "parentId", "index" ...). A LocaleString is a text or an object of texts by
     * language. A member that is a list with no setter ("items" of a form or an entity, "operations" of a
     * main entity) is added to the live list. Nested objects name their class too, except where the
     * setter's type is itself a concrete class (a Style, a Margin, a ComboItem in "items" of a combo field).
     * Example: {"class": "FormMetadata", "id": "...", "key": "...", "entityId": "...",
     * "items": [{"class": "FieldsetPanelAp", "id": "...", "key": "fs_baseinfo", "name": "基本信息"}]}
     */
    public static synchronized List<AbstractMetadata> registerJson(String json) {
        readDefinitions();
        List<AbstractMetadata> stored = new ArrayList<>();
        for (AbstractMetadata metadata : MetadataJson.read(json)) {
            stored.add(put(metadata).copy());
        }
        return stored;
    }

    /** Host side: forgets all metadata; the app's definitions are read again on next use. */
    public static synchronized void clear() {
        STORE.clear();
        definitionsRead = false;
    }

    /** Stores the metadata itself: callers hand in their own copy. */
    private static AbstractMetadata put(AbstractMetadata metadata) {
        MetaCategory category;
        if (metadata instanceof FormMetadata) {
            category = MetaCategory.Form;
        } else if (metadata instanceof EntityMetadata) {
            category = MetaCategory.Entity;
        } else {
            throw new IllegalArgumentException("not form or entity metadata: " + metadata);
        }
        if (metadata.getId() == null || metadata.getId().isEmpty()) {
            throw new IllegalArgumentException("metadata without an id: " + metadata.getKey());
        }
        category(category).put(metadata.getId(), metadata);
        return metadata;
    }

    private static AbstractMetadata find(String id, MetaCategory category) {
        readDefinitions();
        return id == null || category == null ? null : category(category).get(id);
    }

    private static Map<String, AbstractMetadata> category(MetaCategory category) {
        return STORE.computeIfAbsent(category, c -> new LinkedHashMap<>());
    }

    private static void readDefinitions() {
        if (definitionsRead) {
            return;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = MetadataDao.class.getClassLoader();
        }
        List<AbstractMetadata> definitions = new ArrayList<>();
        Enumeration<URL> resources;
        try {
            resources = loader.getResources(DEFINITIONS);
        } catch (IOException e) {
            throw new IllegalStateException("cannot look up " + DEFINITIONS + ": " + e, e);
        }
        for (URL url : Collections.list(resources)) {
            try (InputStream in = url.openStream()) {
                definitions.addAll(MetadataJson.read(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("cannot read designer metadata from " + url + ": " + e.getMessage(), e);
            }
        }
        for (AbstractMetadata metadata : definitions) {
            put(metadata);
        }
        definitionsRead = true;
    }
}
