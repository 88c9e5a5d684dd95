// Small replacement for xUtils (org.xutils) written for this project: checked error of DbManager calls.
package org.xutils.ex;

public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
