// Stand-in for the platform's transaction handle: a real JDBC transaction scope on the calling thread.
// REQUIRED joins the innermost open transaction, REQUIRES_NEW opens its own connection, NOT_SUPPORTED
// suspends the transaction (DB then runs in auto-commit). The owner commits on close, or rolls back once
// any joined handle called markRollback.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.DB;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class TXHandle implements AutoCloseable {
    enum Propagation { REQUIRED, REQUIRES_NEW, NOT_SUPPORTED }

    private static final class Tx {
        final Connection conn;
        boolean rollback;

        Tx(Connection conn) {
            this.conn = conn;
        }
    }

    private static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private final Tx tx;
    private final boolean owner;
    private boolean closed;

    private TXHandle(Tx tx, boolean owner) {
        this.tx = tx;
        this.owner = owner;
    }

    static TXHandle open(Propagation propagation) {
        Deque<TXHandle> stack = STACK.get();
        TXHandle top = stack.peek();
        TXHandle handle;
        if (propagation == Propagation.NOT_SUPPORTED) {
            handle = new TXHandle(null, false);
        } else if (propagation == Propagation.REQUIRED && top != null && top.tx != null) {
            handle = new TXHandle(top.tx, false);
        } else {
            Connection conn = DB.newConnection();
            try {
                conn.setAutoCommit(false);
            } catch (SQLException e) {
                throw new KDException(e, BosErrorCode.sQL, e.getMessage());
            }
            handle = new TXHandle(new Tx(conn), true);
        }
        stack.push(handle);
        return handle;
    }

    /** The connection of the innermost open transaction on this thread, or null outside one. */
    public static Connection currentConnection() {
        TXHandle top = STACK.get().peek();
        return top == null || top.tx == null ? null : top.tx.conn;
    }

    public void markRollback() {
        if (tx != null) {
            tx.rollback = true;
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        STACK.get().remove(this);
        if (!owner) {
            return;
        }
        try (Connection conn = tx.conn) {
            if (tx.rollback) {
                conn.rollback();
            } else {
                conn.commit();
            }
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }
}
