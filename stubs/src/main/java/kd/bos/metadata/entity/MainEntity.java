// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.operation.Operation;

/** The root entity of an entity metadata: its table, database route and operations. */
public class MainEntity extends EntityItem<Object> {
    private String tableName;
    private String dbRoute;
    private boolean template;
    private List<Operation> operations = new ArrayList<>();

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getdbRoute() {
        return dbRoute;
    }

    public void setdbRoute(String dbRoute) {
        this.dbRoute = dbRoute;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public List<Operation> getOperations() {
        return operations;
    }
}
