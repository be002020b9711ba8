package kd.mmc.pdm.common.constants;

/**
 * @description: 工程变更单类型信息
 */
public class EcoTypeConsts {

    /**
     * 工程变更单类型
     */
    public static final String ENTITY_NUMBER = "pdm_ecotype";
    /**
     * 待变更量类型
     */
    public static final String PENDING_QTY_TYPE = "pendingqtytype";
    /**
     * 待变更量类型：变化量计算
     */
    public static final String PENDING_QTY_TYPE_CALCULATE = "B";
}
