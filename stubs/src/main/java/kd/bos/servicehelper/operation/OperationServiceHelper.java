/*
 * Stand-in for the host platform: runs the "save" operation, which refuses the whole batch when a
 * record's number is already taken by another record of the entity or by another record of the
 * batch.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] objs,
                                                 OperateOption option) {
        if (!"save".equals(operationKey)) {
            throw new KDBizException("The stand-in host runs no operation " + operationKey);
        }
        List<IOperateInfo> errors = new ArrayList<>();
        Set<String> numbers = new HashSet<>();
        // Duplicate numbers are the only check here, and the option is not read, whereas the
        // platform's save also runs the validations set up on the entity's save operation.
        for (DynamicObject obj : objs) {
            String number = obj.containsProperty("number") ? obj.getString("number") : "";
            if (number == null || number.isEmpty()) {
                continue;
            }
            QFilter sameNumber = new QFilter("number", "=", number).and(new QFilter("id", "!=", obj.getPkValue()));
            if (!numbers.add(number) || QueryServiceHelper.exists(entity, new QFilter[]{sameNumber})) {
                String message = "The number " + number + " of " + entity + " is already taken.";
                errors.add(() -> message);
            }
        }
        List<Object> pks = new ArrayList<>();
        if (errors.isEmpty()) {
            SaveServiceHelper.save(objs);
            for (DynamicObject obj : objs) {
                pks.add(obj.getPkValue());
            }
        }
        return new OperationResult(pks, errors);
    }
}
