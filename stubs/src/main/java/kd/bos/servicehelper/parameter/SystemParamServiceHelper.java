/*
 * Stand-in for the host platform: the parameters of an application for an org, read from the
 * bos_appparam records in the store.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SystemParamServiceHelper {
    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        Map<String, Object> params = new HashMap<>();
        QFilter filter = new QFilter("app", "=", appParam.getAppId()).and(new QFilter("org", "=", appParam.getOrgId()));
        for (DynamicObject row : QueryServiceHelper.query("bos_appparam", "number,value", filter.toArray())) {
            params.put(row.getString("number"), row.getBoolean("value"));
        }
        return params;
    }
}
