// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.util.Properties;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/** The model the host binds to a view. */
public class HostModel extends AbstractFormDataModel {

    public HostModel(String entityName, Properties formDefinition, Consumer<PropertyChangedArgs> changeListener) {
        super(entityName, formDefinition, changeListener);
    }
}
