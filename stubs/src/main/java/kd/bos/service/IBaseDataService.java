// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.service;

import kd.bos.orm.query.QFilter;

/**
 * Base data by org: a base-data row may be used by the org that created it ({@code createorg}) and by the orgs
 * it is assigned to (entry {@code useorgs}, field {@code org}).
 */
public interface IBaseDataService {

    default QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", "=", orgId).or(new QFilter("useorgs.org", "=", orgId));
    }
}
