// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IClientViewProxy;

/** The actions a view sent to the client, recorded. */
public class ClientActions implements IClientViewProxy {
    private final List<Object[]> actions = new ArrayList<>();

    @Override
    public void addAction(String action, Object param) {
        actions.add(new Object[] {action, param});
    }

    /** Each action as {action, param}. */
    public List<Object[]> getActions() {
        return actions;
    }
}
