// Stand-in for the platform's ORM design-time exception: an OrmException for bad metadata definitions.
package kd.bos.dataentity.exception;

public class ORMDesignException extends OrmException {
    private static final long serialVersionUID = 1L;

    public ORMDesignException(String code, String message) {
        super(code, message);
    }
}
