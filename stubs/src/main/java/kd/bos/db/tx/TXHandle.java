// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.db.tx;

/** A handle on a transaction: closing the handle that began it commits it, unless marked for rollback. */
public class TXHandle implements AutoCloseable {
    private final TX.Transaction transaction;
    private final boolean owner;

    TXHandle(TX.Transaction transaction, boolean owner) {
        this.transaction = transaction;
        this.owner = owner;
    }

    public void markRollback() {
        transaction.rollback = true;
    }

    @Override
    public void close() {
        if (owner) {
            TX.end(transaction);
        }
    }
}
