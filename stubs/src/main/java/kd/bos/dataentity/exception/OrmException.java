// Stand-in for the platform's ORM exception: a KDException with its own code and message.
package kd.bos.dataentity.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class OrmException extends KDException {
    private static final long serialVersionUID = 1L;

    public OrmException(String code, String message) {
        this(code, message, null);
    }

    public OrmException(String code, String message, Throwable cause) {
        super(cause, new ErrorCode(code, message));
    }
}
