// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.property;

/** A user field (base data bos_user). */
public class UserProp extends BasedataProp {

    public UserProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
