// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

/** A property of a data entity type. */
public interface IDataEntityProperty {

    String getName();

    String getAlias();

    LocaleString getDisplayName();

    Class<?> getPropertyType();

    int getOrdinal();
}
