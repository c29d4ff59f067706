/*
 * Result type that adds a list of WpsUser entries to WpsResult status. It builds a new instance
 * and passes it through WpsResult's success or fail helpers.
 */
package kd.fi.fgptas.business.report.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WpsGetUserResult extends WpsResult implements Serializable {
    /**
     * Starts empty, but setUsers stores its argument as given, including null.
     */
    private List<WpsUser> users = new ArrayList<>(2);

    public WpsGetUserResult() {
    }

    public void setUsers(List<WpsUser> users) {
        this.users = users;
    }

    public List<WpsUser> getUsers() {
        return this.users;
    }

    public static WpsResult success() {
        return WpsResult.success(new WpsGetUserResult());
    }

    public static WpsGetUserResult failEx(String info) {
        return (WpsGetUserResult) WpsGetUserResult.fail(new WpsGetUserResult(), info);
    }
}
