/*
 * Result type that adds one WpsFile to WpsResult status. success and failEx wrap a new instance
 * through WpsResult's helpers.
 */
package kd.fi.fgptas.business.report.dto;

import java.io.Serializable;

public class WpsSaveFileResult extends WpsResult implements Serializable {
    protected WpsFile file;

    public WpsSaveFileResult() {
    }

    public void setFile(WpsFile file) {
        this.file = file;
    }

    public WpsFile getFile() {
        return this.file;
    }

    /**
     * The return type is WpsResult, so a cast is needed to reach setFile.
     */
    public static WpsResult success() {
        return WpsResult.success(new WpsSaveFileResult());
    }

    public static WpsSaveFileResult failEx(String info) {
        return (WpsSaveFileResult) WpsSaveFileResult.fail(new WpsSaveFileResult(), info);
    }
}
