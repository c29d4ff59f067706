// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** The type of a data entity: its name, declared properties and parent type. */
public interface IDataEntityType {

    String getName();

    DataEntityPropertyCollection getProperties();

    IDataEntityType getParent();

    LocaleString getDisplayName();
}
