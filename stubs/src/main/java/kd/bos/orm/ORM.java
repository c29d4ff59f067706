// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.orm;

import kd.bos.algo.RowMeta;

/** Row layouts of an entity's fields. */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public RowMeta createRowMeta(String entityName, String selectFields) {
        String[] names = selectFields.split(",");
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
        }
        return new RowMeta(names);
    }
}
