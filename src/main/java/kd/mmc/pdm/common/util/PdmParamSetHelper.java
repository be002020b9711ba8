/*
 * Reads the PDM parameters, pdm_paramset records each holding a parameter key and its text value.
 */
package kd.mmc.pdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PdmParamSetHelper {
    private static final String PARAM_ENTITY = "pdm_paramset";

    /**
     * The parameter's value, null when no record has the key.
     */
    public static String getStringParamValue(String key) {
        DynamicObject param = QueryServiceHelper.queryOne(PARAM_ENTITY, "paramvalue",
                new QFilter[]{new QFilter("paramkey", "=", key)});
        return param == null ? null : param.getString("paramvalue");
    }

    /**
     * True only for the value "true".
     */
    public static boolean getBooleanParamValue(String key) {
        return "true".equals(getStringParamValue(key));
    }
}
