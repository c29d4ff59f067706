/*
 * Result type that adds a WpsFile and a WpsUser to WpsResult status. success wraps a new empty
 * instance through WpsResult.success, and failEx casts the value WpsResult.fail returns back to
 * this type.
 */
package kd.fi.fgptas.business.report.dto;

import java.io.Serializable;

public class WpsGetFileResult extends WpsResult implements Serializable {
    protected WpsFile file;
    protected WpsUser user;

    public WpsGetFileResult() {
    }

    public void setFile(WpsFile file) {
        this.file = file;
    }

    public WpsFile getFile() {
        return this.file;
    }

    public void setUser(WpsUser user) {
        this.user = user;
    }

    public WpsUser getUser() {
        return this.user;
    }

    /**
     * Declared as WpsResult, so callers must cast before calling setFile or setUser.
     */
    public static WpsResult success() {
        return WpsResult.success(new WpsGetFileResult());
    }

    public static WpsGetFileResult failEx(String info) {
        return (WpsGetFileResult) WpsResult.fail(new WpsGetFileResult(), info);
    }
}
