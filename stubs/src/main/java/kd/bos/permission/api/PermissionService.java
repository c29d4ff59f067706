// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.permission.api;

import java.util.List;

import kd.bos.host.Grants;
import kd.bos.orm.query.QFilter;

/** Data rules: a user with a grant on the entity in one of the orgs sees all its data; without one, nothing (null). */
public class PermissionService {

    public QFilter getDataRuleForBdProp(long userId, String appId, String entity, String propKey, List<Long> orgIds) {
        for (Long org : orgIds) {
            for (Long granted : Grants.orgs(userId, entity, propKey)) {
                if (granted == 0L || granted.equals(org)) {
                    return new QFilter("1", "=", null);
                }
            }
        }
        return null;
    }
}
