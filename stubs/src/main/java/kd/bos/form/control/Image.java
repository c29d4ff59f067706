// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control;

/** An image; records its url. */
public class Image extends Control {

    public void setUrl(String url) {
        send("url", url);
    }
}
