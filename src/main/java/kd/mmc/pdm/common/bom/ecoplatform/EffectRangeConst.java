/*
 * Names the columns of the two tables used in the change effect-range calculation: REQUIRE for
 * demand base rows and SUPPLY for supply rows. Several keys have the same string in both tables,
 * namely "material", "billdate", "billtype", "baseunit", "bomreversion", "materialflexprops" and
 * "wbs", so one key reads the same column on either side. Other keys differ, so use the
 * class-qualified constant rather than assuming a match. Demand quantity is "demandqty" but supply
 * quantity is "qty". Demand org is "productionorgunit" while supply org is "supplyorgunit".
 */
package kd.mmc.pdm.common.bom.ecoplatform;

/**
 * The outer class only groups the two nested holders. Refer to them as EffectRangeConst.REQUIRE
 * and EffectRangeConst.SUPPLY.
 */
public class EffectRangeConst {
	/**
	 * 计算基础表结构
	 */
	public static class REQUIRE {

		// 物料-material
		public static final String MATERIALID = "material";
		// 物料属性
		public static final String MATERIALATTR = "materialattr";
		// 录入方式
		public static final String ENTRYMODE = "entrymode";
		// 物料特征
		public static final String FEATURETYPE = "featuretype";
		// 单据日期
		public static final String BILLDATE = "billdate";
		// 需求数量-demandqty
		public static final String QTY = "demandqty";
		// 生产组织-productionorgunit
		public static final String SUPPLYORGUNIT = "productionorgunit";
		// 变更单-billid
		public static final String ECOBILLID = "billid";
		// 变更单编号-billnumber
		public static final String ECOBILLNO = "billnumber";
		// 变更单分录号-billentryid
		public static final String ECOBILLPENTRYID = "billentryid";
		// 变更BOMID -ecobomentryid
		public static final String ECOBOMENTRYID = "ecobomentryid";
		// 变更单主BOMID -ecobomid
		public static final String ECOBOMID = "ecobomid";
		// 需求单位-baseunit
		public static final String UNITID = "baseunit";
		// 变更单分录序号-billentryseq
		public static final String SEQ = "billentryseq";
		// 变更类型id
		public static final String ECOTYPE = "ecotypeid";
		// 版本号
		public static final String VERSIONID = "bomreversion";
		// 辅助属性id
		public static final String AUXPROPERTYID = "materialflexprops";
		// 异常类型
		public static final String EXCEPTIONTYPE = "exceptiontype";
		// 异常信息
		public static final String EXCEPTIONINFO = "exceptioninfo";
		// 单据类型
		public static final String BILLTYPE = "billtype";
		// 变更后BOMID-bomentryid
		public static final String BOMENTRYID = "bomentryid";
		// 变更后BOM编号-bomnumber
		public static final String BOMNUMBER = "bomnumber";
		// 生效日期 -entryvaliddate
		public static final String ENTRYVALIDDATE = "entryvaliddate";
		// 失效日期 -entryinvaliddate
		public static final String ENTRYINVALIDDATE = "entryinvaliddate";
		
		//供需关系标识
		public static final String SUPANDREQKEY = "supandreqkey";
		
		//实际获取数据的方式
		public static final String GETDATATYPE = "getdatatype";
		
		// 获取源单数据的数据源
		public static final String SRCDATASOURCE = "srcdatasource";

		/**
		 * This is the same "wbs" string as SUPPLY.WBS and EcoBomPlatformConst.FIELD_WBS, so one
		 * key reads the column in all three places. The demand side's source key, SRCDATASOURCE,
		 * is singular.
		 */
		public static final String WBS= "wbs";
	}

	/**
	 * 供给表结构
	 */
	public static class SUPPLY {

		// 供应组织-supplyorgunit
		public static final String ORGID = "supplyorgunit";
		// 物料-material
		public static final String MATERIALID = "material";
		// 单据日期
		public static final String BILLDATE = "billdate";
		// 单据id
		public static final String BILLID = "billid";
		// 单据分录id
		public static final String BILLENTRYID = "billentryid";
		// 单据分录序号
		public static final String BILLENTRYSEQ = "billentryseq";
		// 单据编号
		public static final String BILLNO = "billnumber";
		// 单据类型
		public static final String BILLTYPE = "billtype";
		// 项目号
		public static final String PROJECT = "projectnumber";
		// 计划代码
		public static final String CONFIGURECODE = "configuredcode";
		// 跟踪号-tracknumber
		public static final String TRACKNUMBER = "tracknumber";
		// 物料单位 -baseunit
		public static final String BASEUNIT = "baseunit";
		// 是否现货-istock
		public static final String ISSTOCK = "istock";
		// 库存类型-stocktype
		public static final String INVTYPE = "stocktype";
		// 仓库-stock
		public static final String WAREHOUSE = "stock";
		// 库位-stockindex
		public static final String LOCATION = "stockindex";
		// 库存状态-stockstatus
		public static final String INVSTATUS = "stockstatus";
		// 货主-owner
		public static final String OWNER = "owner";
		// 单据状态-billstatusfield
		public static final String BILLSTATUS = "billstatusfield";
		// 供给数量 -qty
		public static final String QTY = "qty";
		// 版本号
		public static final String VERSIONID = "bomreversion";
		// 辅助属性id
		public static final String AUXPROPERTYID = "materialflexprops";
		
		// 上游数据源
		public static final String SRCDATASOURCEIDS = "srcdatasourceids";

		/**
		 * Matches REQUIRE.WBS. The supply side's source key, SRCDATASOURCEIDS, is plural, which
		 * makes it a different column from REQUIRE.SRCDATASOURCE.
		 */
		public static final String WBS= "wbs";
	}
}
