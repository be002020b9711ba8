/*
 * Stand-in for the host platform: an error carrying an error code; its message is the code's
 * message, formatted with the args when there are any.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(args == null || args.length == 0 ? errorCode.getMessage() : String.format(errorCode.getMessage(), args),
                cause);
    }
}
