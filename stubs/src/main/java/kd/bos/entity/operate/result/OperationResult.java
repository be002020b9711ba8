/*
 * Stand-in for the host platform: the outcome of an operation, successful when it has no errors.
 */
package kd.bos.entity.operate.result;

import java.util.List;

public class OperationResult {
    private final List<Object> successPkIds;
    private final List<IOperateInfo> errors;

    public OperationResult(List<Object> successPkIds, List<IOperateInfo> errors) {
        this.successPkIds = successPkIds;
        this.errors = errors;
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public String getMessage() {
        return isSuccess() ? null : "The operation failed.";
    }
}
