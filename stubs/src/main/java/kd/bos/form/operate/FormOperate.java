// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.operate;

/** An operation invoked on a form. */
public class FormOperate {
    private final String operateKey;
    private final Object view;

    public FormOperate(String operateKey, Object view) {
        this.operateKey = operateKey;
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public Object getView() {
        return view;
    }
}
