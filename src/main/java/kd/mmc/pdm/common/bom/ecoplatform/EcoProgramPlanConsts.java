/*
 * Keys for the change execution plan entity, which is the same number as
 * EcoBomPlatformConst.ENTITY_PDM_PLANPROGRAM, and for its org entry and fields.
 */
package kd.mmc.pdm.common.bom.ecoplatform;

public class EcoProgramPlanConsts {
	public static final String OP_AUDIT = "audit";
	public static final String OP_ENABLE = "enable";
	// 实体标识
	public static final String ENTITYNUMBER = "pdm_planprogram_eco";
	//实体分录标识
	public static final String ENTITY_ENTRY = "orgentryentity";
	// 字段标识 
	public static final String KEY_NUMBER = "number";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_STATUS = "status";
	public static final String KEY_ENABLE = "enable";
	/**
	 * Org is read from the entry rows under ENTITY_ENTRY, not from the header.
	 */
	public static final String KEY_ORG = "entrydemandorg";
	// 计划方案字段标识
	// 重算方式 estimatetype
	public static final String KEY_ESTIMATETYPE = "estimatetype";
	// 是否计算期初在途 pendingqtytype
	public static final String KEY_PENDING_QTY_TYPE = "pendingqtytype";

}
