/* Stand-in for xUtils' database error (com.lidroid.xutils.exception.DbException): the download list could not be stored. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
