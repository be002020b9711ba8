/*
 * Stand-in for the host platform: a business rule error shown to the user.
 */
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(null, new ErrorCode("", message));
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(null, errorCode, args);
    }

    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
