/*
 * Holds the field keys of the effect range process record entity. They cover the change being
 * processed, an entry entity with sequence numbers, identifiers of work orders, components and
 * process plans, and fields for the update outcome. Many fields come in pairs in which the second
 * key adds _id to the first, for example MATERIAL (material) and MATERIAL_ID (material_id). All
 * members are compile-time String constants, so classes that read them need recompiling when a
 * value changes.
 */
package kd.mmc.pdm.common.constants;

/**
 * @description: 生效范围处理记录常量
 */
public class EffectRangeProcessRecordConsts {

    /**
     * 生效范围处理记录实体
     */
    public static final String ENTITY_NUMBER = "pdm_er_processrecord";
    // 变更组织
    public static final String CHANGE_ORG = "changeorg";
    /**
     * Adding _id to the base key is the pattern for change org, material, auxiliary attribute,
     * BOM, change type, entry material, feature class, component material and match dimension.
     */
    public static final String CHANGE_ORG_ID = "changeorg_id";
    // 工程变更单编号
    public static final String ECO_NO = "econo";
    // 变更对象
    public static final String CHANGE_OBJECT = "changeobject";
    // 变更物料
    public static final String MATERIAL = "material";
    /**
     * MATERIAL_ID and ENTRY_MATERIAL_ID differ only by the entry prefix, so picking the wrong one
     * reads a different material field.
     */
    public static final String MATERIAL_ID = "material_id";
    // 辅助属性
    public static final String AUXILIARY_ATTR = "auxiliaryattr";
    public static final String AUXILIARY_ATTR_ID = "auxiliaryattr_id";
    // 物料清单
    public static final String BOM = "bom";
    public static final String BOM_ID = "bom_id";
    // 工艺路线
    public static final String ROUTE_ID = "route_id";
    // 变更类型
    public static final String CHANGE_TYPE = "changetype";
    public static final String CHANGE_TYPE_ID = "changetype_id";
    // 明细方式
    public static final String ENTRY_MODE = "entrymode";
    // 明细物料
    public static final String ENTRY_MATERIAL = "entrymaterial";
    public static final String ENTRY_MATERIAL_ID = "entrymaterial_id";
    // 特征类别
    public static final String FEATURE_CLASS = "featureclass";
    public static final String FEATURE_CLASS_ID = "featureclass_id";
    // 是否层级跳转
    public static final String LAYER_SKIP = "layerskip";
    // 切换时间
    public static final String IMPLEMENT_TIME = "implementtime";
    // 生效范围处理单编号
    public static final String ER_BILL_NO = "erbillno";
    // 生效范围处理单id
    public static final String ER_BILL_ID = "erbillid";
    /**
     * ER_BILL_ENTRY_ID and ER_BILL_ID join their words with no underscore, erbillentryid and
     * erbillid, so they do not follow the base plus _id pattern above.
     */
    public static final String ER_BILL_ENTRY_ID = "erbillentryid";
    /**
     * ENTRY_ENTITY is the only key here that names an entry entity; the others name fields.
     */
    public static final String ENTRY_ENTITY = "entryentity";
    // 序号
    public static final String SEQ = "seq";
    // 工单类别
    public static final String WORK_ORDER_TYPE = "workordertype";
    /**
     * TRANSACTION_TYPE has no inline note, and its value is unrelated to WORK_ORDER_TYPE.
     */
    public static final String TRANSACTION_TYPE = "transactiontype";
    // 工单编号
    public static final String WORK_ORDER_NO = "workorderno";
    // 工单分录行号
    public static final String WORK_ORDER_ENTRY_SEQ = "workorderentryseq";
    // WBS
    public static final String WBS = "wbs";
    // 构件单据编号
    public static final String COMPONENT_BILL_NO = "componentbillno";
    // 构件分录行号
    public static final String COMPONENT_ENTRY_SEQ = "componententryseq";
    // 构件物料
    public static final String COMPONENT_MATERIAL = "componentmaterial";
    /**
     * COMPONENT_MATERIAL_ID follows the _id pattern, but COMPONENT_ENTRY_ID and COMPONENT_ID
     * further down do not.
     */
    public static final String COMPONENT_MATERIAL_ID = "componentmaterial_id";
    // 工序计划单据编号
    public static final String PROCESS_BILL_NO = "processbillno";
    // 工序分录行号
    public static final String PROCESS_ENTRY_SEQ = "processentryseq";
    // 工序明细行id
    public static final String PROCESS_ENTRY_ID = "processentryid";
    // 工序明细物料
    public static final String PROCESS_MATERIAL_ID = "processmaterial_id";
    // 时间
    public static final String REQUIRE_TIME = "requiretime";
    // 构件变更类型
    public static final String COMPONENT_CHANGE_TYPE = "component_changetype";
    // 工序变更类型
    public static final String PROCESS_CHANGE_TYPE = "process_changetype";
    // 匹配维度
    public static final String MATCH_DIMENSION_DEF = "matchdimensiondef";
    /**
     * MATCH_DIMENSION_DEF_ID is the last key here built as a base key plus _id.
     */
    public static final String MATCH_DIMENSION_DEF_ID = "matchdimensiondef_id";
    // 异常信息
    public static final String EXCEPTION_MSG = "exceptionmsg";
    /**
     * E_EXCEPTION_MSG differs from EXCEPTION_MSG only by a trailing s in its value, exceptionmsgs
     * versus exceptionmsg, so the two are easy to swap.
     */
    public static final String E_EXCEPTION_MSG = "exceptionmsgs";
    // 更新时间
    public static final String UPDATE_TIME = "updatetime";
    // 更新结果
    public static final String UPDATE_RESULT = "updateresult";
    // 处理顺序
    public static final String PROCESS_SEQ = "processseq";
    // 处理单号
    public static final String PROCESS_NO = "processno";
    /**
     * PROCESS_DESC, PROCESS and PROCESS_ID are separate from PROCESS_NO (processno); PROCESS_ID
     * adds _id to process.
     */
    public static final String PROCESS_DESC = "processdesc";
    public static final String PROCESS = "process";
    public static final String PROCESS_ID = "process_id";
    // 受影响的单据编号
    public static final String UPDATED_BILLNO = "updatedbillno";
    public static final String CREATOR = "creator";
    public static final String CREATE_TIME = "createtime";

    /**
     * From here on the id keys are plain joined words such as ecoid and workorderid, not base keys
     * with _id added.
     */
    public static final String ECO_ID = "ecoid";
    public static final String CHANGE_OBJECT_ID = "changeobjectid";
    public static final String CHANGE_OBJECT_ENTRY_ID = "changeobjectentryid";
    public static final String WORK_ORDER_ENTRY_ID = "workorderentryid";
    public static final String COMPONENT_ENTRY_ID = "componententryid";
    public static final String COMPONENT_ID = "componentid";
    public static final String PROCESS_PLAN_ID = "processplanid";
    public static final String WORK_ORDER_ID = "workorderid";
    /**
     * UPDATE_FAIL_REASON is a separate field from UPDATE_RESULT and EXCEPTION_MSG, so each of the
     * three can be set on its own.
     */
    public static final String UPDATE_FAIL_REASON = "updatefailreason";

}
