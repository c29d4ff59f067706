// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Transactions of the current thread. The stand-in's data has no rollback of its own; what a transaction carries
 * is the work registered to run after it commits (the eventual-consistency services), dropped on rollback.
 */
public class TX {
    private static final ThreadLocal<Deque<Transaction>> CURRENT = ThreadLocal.withInitial(ArrayDeque::new);

    /** One transaction and the work that runs once it commits. */
    public static class Transaction {
        boolean rollback;
        final List<Runnable> afterCommit = new ArrayList<>();
    }

    public static TXHandle required() {
        return required(null);
    }

    /** Joins the current transaction, or begins one. */
    public static TXHandle required(String name) {
        Transaction current = CURRENT.get().peek();
        return current != null ? new TXHandle(current, false) : requiresNew(name);
    }

    /** Begins a transaction of its own. */
    public static TXHandle requiresNew(String name) {
        Transaction t = new Transaction();
        CURRENT.get().push(t);
        return new TXHandle(t, true);
    }

    /** Registers work to run after the current transaction commits; with none, it runs at once. */
    public static void afterCommit(Runnable work) {
        Transaction current = CURRENT.get().peek();
        if (current == null) {
            work.run();
        } else {
            current.afterCommit.add(work);
        }
    }

    static void end(Transaction t) {
        CURRENT.get().remove(t);
        if (!t.rollback) {
            t.afterCommit.forEach(Runnable::run);
        }
    }
}
