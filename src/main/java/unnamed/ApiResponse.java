package unnamed;

/**
 * What ApiErrorTransformer makes of a Retrofit response: the status and, on success, the body;
 * on failure an ErrorRecord. Its callers read the payload and the outcome under several names.
 */
public class ApiResponse {
    private final ResultStatus status;
    private final Object data;

    public ApiResponse(ResultStatus status, Object data) {
        this.status = status;
        this.data = data;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }

    public boolean isSuccess() {
        return status == ResultStatus.SUCCESS;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public Object result() {
        return data;
    }

    public Object body() {
        return data;
    }

    public Object getBody() {
        return data;
    }

    public Object getError() {
        return data;
    }

    public String getStatusText() {
        return status.name();
    }
}
