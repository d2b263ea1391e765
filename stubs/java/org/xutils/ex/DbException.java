package org.xutils.ex;

/** Stand-in for xUtils3's DbException: a checked wrapper of a database failure. */
public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
