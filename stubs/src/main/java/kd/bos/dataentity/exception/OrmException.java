// Stand-in for the platform's ORM exception: an unchecked exception of its own (callers catch it beside KDException) with its code in the message.
package kd.bos.dataentity.exception;

public class OrmException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OrmException(String code, String message) {
        this(code, message, null);
    }

    public OrmException(String code, String message, Throwable cause) {
        super(code + ": " + message, cause);
    }
}
