// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.context;

/** Who is working: the current user, org and tenant, per thread (thread pools carry it into their tasks). */
public class RequestContext implements Cloneable {
    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<RequestContext>() {
        @Override
        protected RequestContext initialValue() {
            return new RequestContext();
        }
    };

    private long currUserId;
    private long orgId;
    private String tenantCode = "tenant";
    private String tenantId = "tenant";
    private String globalSessionId = "session";
    private String traceId = "trace";

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public RequestContext copy() {
        try {
            return (RequestContext) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public void setUserId(String userId) {
        this.currUserId = Long.parseLong(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * This stub always returns zh_CN, while the platform returns the language of the current
     * session.
     */
    public kd.bos.lang.Lang getLang() {
        return kd.bos.lang.Lang.zh_CN;
    }

    public String getClient() {
        return "web";
    }

    public String getClientFullContextPath() {
        return "http://localhost/ierp/";
    }
}
