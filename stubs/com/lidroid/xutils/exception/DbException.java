// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: A failed DbUtils operation.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
