// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.basedata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/** A base data's control plug-in: the platform asks it whether data may be assigned to orgs. */
public interface IBaseDataCtrlPlugin {

    /** The data refused for the org, with the reason; none by default. */
    default Map<Long, String> orgPermChangeCheck(List<Long> dataIds, DynamicObject org) {
        return new HashMap<>();
    }
}
