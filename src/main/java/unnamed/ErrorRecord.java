package unnamed;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public final class ErrorRecord extends StatusMessage {
    /**
     * Copies message, status and timestamp from the given error, falling back to
     * an empty message, the generic error code and the current time.
     */
    public ErrorRecord(@Nullable ApiError throwable) {
        super();
        // The error message may be null, so an empty string is used instead.
        String message = throwable != null ? throwable.getErrorMessage() : null;
        setMessage(message != null ? message : "");
        // A null error gets the generic Throw code.
        setStatus(throwable != null ? throwable.getStatus() : ErrorCode.Throw.getCode());
        Date date = throwable != null ? throwable.getTimestamp() : null;
        // Converts the Date to epoch milliseconds. A missing date falls back to now.
        setTimestamp(date != null ? date.getTime() : System.currentTimeMillis());
    }

    /**
     * Copies message, status and timestamp from the given record, falling back to
     * an empty message, the generic error code and the current time.
     */
    public ErrorRecord(@Nullable StatusMessage throwable) {
        super();
        String message = throwable != null ? throwable.getMessage() : null;
        setMessage(message != null ? message : "");
        setStatus(throwable != null ? throwable.getStatus() : ErrorCode.Throw.getCode());
        setTimestamp(throwable != null ? throwable.getTimestamp() : System.currentTimeMillis());
    }

    /**
     * Builds a record from a throwable; I/O failures map to the
     * "cannot reach server" code, anything else to the generic error code.
     */
    public ErrorRecord(@Nullable Throwable throwable) {
        super();
        String message = throwable != null ? throwable.getLocalizedMessage() : null;
        setMessage(message != null ? message : "");
        // The timestamp is always the construction time, whatever the throwable holds.
        setTimestamp(System.currentTimeMillis());
        // SocketTimeoutException extends IOException, so the IOException test alone already
        // matches timeouts. A null throwable fails both tests and gets the generic code.
        setStatus(
                throwable instanceof SocketTimeoutException ||
                        throwable instanceof IOException ?
                        ErrorCode.CannotReachServer.getCode() :
                        ErrorCode.Throw.getCode()
        );
    }
}
