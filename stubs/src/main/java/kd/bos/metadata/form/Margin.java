// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form;

import java.io.Serializable;

/** The margins of a control's style (the code sets the top margin). */
public class Margin implements Serializable {
    private String top;

    public void setTop(String top) {
        this.top = top;
    }
}
