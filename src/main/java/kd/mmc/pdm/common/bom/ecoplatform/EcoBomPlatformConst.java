/*
 * Collects the keys used by the change-management platform. These are filter names, page-cache
 * keys, grid field keys for BOM and route changes, entity numbers for change bills and their
 * entries, operation and operation-type keys, extension table names, progress-bar control keys and
 * permission item ids. Two arrays, BOMCHANGETYPE_FIELDS and ROUTECHANGETYPE_FIELDS, split the grid
 * columns by kind of change. The paging keys and several filter keys use the same strings as
 * EcoApplyPlatformConst, so code keyed on one class also matches the other page's controls.
 */
package kd.mmc.pdm.common.bom.ecoplatform;

/**
 * Only static constants plus one nested holder class, with no state and no instances.
 */
public class EcoBomPlatformConst {

    /**
     * 变更平台实体
     */
	public static final String ENTITYNUMBER_CHANGEPLATFORM = "pdm_eco_changeplatform";
	/**
	 * Most filter keys end in "_filter". The two date selectors, "createtimeselect" and
	 * "acttimeselect", do not, so always use the constants rather than building the names.
	 */
	public static final String QUERY_ORG_FILTER = "org_filter";// 查询组织过滤条件名称
	public static final String QUERY_TYPE_FILTER = "type_filter";// 查询影响类型过滤条件名称
	public static final String QUERY_CHANGETYPE_FILTER = "changetype_filter";// 查询变更类型过滤条件名称
	public static final String QUERY_ECOTYPE_FILTER = "ecotype_filter";// 查询变更单据类型过滤条件名称
	/**
	 * From and to keys come in pairs that bound one range, and each pair is read together.
	 */
	public static final String QUERY_BOMECOFROM_FILTER = "bomecofrom_filter";// 查询变更单号起始过滤条件名称
	public static final String QUERY_BOMECOTO_FILTER = "bomecoto_filter";// 查询变更单号截至过滤条件名称
	public static final String QUERY_MATERIALINFOFROM_FILTER = "materialinfofrom_filter";// 查询物料信息起始过滤条件名称
	public static final String QUERY_MATERIALINFOTO_FILTER = "materialinfoto_filter";// 查询物料信息截至过滤条件名称
	/**
	 * The material-info pair and the plain material pair are different keys with different
	 * strings, so they are not interchangeable.
	 */
	public static final String QUERY_MATERIALFROM_FILTER = "materialfrom_filter";// 查询物料起始过滤条件名称
	public static final String QUERY_MATERIALTO_FILTER = "materialto_filter";// 查询物料截至过滤条件名称
	public static final String QUERY_FEATUREFROM_FILTER = "featurefrom_filter";// 查询特征起始过滤条件名称
	public static final String QUERY_FEATURETO_FILTER = "featureto_filter";// 查询特征截至过滤条件名称
	public static final String QUERY_ENTRYMODE_FILTER = "entrymode_filter";// 查询录入方式过滤条件名称
	public static final String QUERY_ESTIMATESTATUS_FILTER = "estimatestatus_filter";// 查询计算状态过滤条件名称
	public static final String QUERY_BILLSTATUS_FILTER = "billstatus_filter";// 查询单据状态过滤条件名称
	public static final String QUERY_CREATETIME_FILTER = "createtime_filter";// 查询创建开始日期过滤条件名称
	/**
	 * This is the same string as the create-time selector in EcoApplyPlatformConst, so both pages
	 * expose one selector key.
	 */
	public static final String QUERY_CREATETIMESELECT_FILTER = "createtimeselect";// 查询创建结束日期过滤条件名称
	public static final String QUERY_ACTTIME_FILTER = "acttime_filter";// 查询实效开始日期过滤条件名称
	public static final String QUERY_ACTTIMESELECT_FILTER = "acttimeselect";// 查询实效结束日期过滤条件名称
	/**
	 * It is kept as a String. It has 19 digits, which is more than a double holds exactly, so
	 * convert it only to long or compare it as text.
	 */
	public static final String KEY_ECOTYPEPARAM_ID = "1839983312026846208";// 变更类型参数ID
	/**
	 * The entity number that the parameter id above belongs to.
	 */
	public static final String ENTITY_ECOTYPEPARAM = "pdm_ecotypeparamset";// 变更类型参数

	public static final String ENTRYENTITYS = "entryentitys";// 实体分录字段
	/**
	 * Page-cache keys all share the "pc_" prefix, which keeps them distinct from control keys such
	 * as PAGESIZE.
	 */
	public static final String PGCAHCE_GRIDLIST = "pc_gridlistjsonstring";// Bom（变更单，变更前、变更后）缓存字段
	/**
	 * These keys are mixed case and cache lookups match exactly, so "pc_ecoBomEntryIdSet" and a
	 * lowercase spelling are different keys.
	 */
	public static final String PGCAHCE_ECOBOMENTRYIDSET = "pc_ecoBomEntryIdSet";// Bom（变更前、变更后）缓存字段
	public static final String PGCAHCE_ECNPENTRYIDSET = "pc_ecnPEntryIdSet";// Bom变更单主键缓存字段
	public static final String PGCAHCE_ORGID = "pc_orgid";// 组织缓存字段
	public static final String PGCAHCE_LOGID = "pc_logid";// 日志缓存主ID字段
	public static final String PGCAHCE_CHANGETYPE = "pc_changetype";// 变更类型缓存字段
	/**
	 * This is a separate key from PGCAHCE_ECOBOMENTRYIDSET: this one is for before-change entries
	 * only, while that one holds both.
	 */
	public static final String PGCAHCE_ECOBOMCOPENTRYIDSET = "pc_ecoBomCopEntryIdSet";// Bom（变更前）缓存字段
	public static final String PGCAHCE_LOCKMAPS = "pc_lockmaps";// 锁缓存字段

	public static final String ENTITYNUMBER_EFFECTRANGE = "pdm_ecoestimate_result";// 计算结果

	/**
	 * The three id fields below link a grid row back to its change bill, its entry and its
	 * after-change record.
	 */
	public static final String FIELD_ECOID = "ecoid";// Bom变更单主键
	public static final String FIELD_ECOENTRYID = "ecoentryid";// Bom变更单分录主键
	public static final String FIELD_ECOENTRYAFTERID = "ecoentryafterid";// Bom变更后单据主键
	public static final String FIELD_BILLSTATUS = "billstatus";// 单据状态
	public static final String FIELD_CHANGETYPE = "changetype";// 变更类型
	public static final String FIELD_ORG = "org";// 组织
	public static final String FIELD_BILLNO = "billno";// Bom变更单据编号
	/**
	 * Unlike the application platform's "pentrybomid", the BOM here is keyed as "pentrybom".
	 */
	public static final String FIELD_PENTRYBOM = "pentrybom";// 变更前BOM名称
	public static final String FIELD_PARENTMATERIAL = "parentmaterial";// 父项物料
	public static final String FIELD_ECOTYPE = "ecotype";// 变更类型
	public static final String FIELD_ENTRYMODE = "entrymode";// 录入方式
	public static final String FIELD_BEFOREMATERIAL = "beforematerial";// 变更前物料
	public static final String FIELD_BEFOREUNIT = "beforeunit";// 物料单位
	public static final String FIELD_AFTERMATERIAL = "aftermaterial";// 变更后物料
	public static final String FIELD_AFTERUNIT = "afterunit";// 变更后单位
	public static final String FIELD_ALLUNIT = "allunit";// 单位
	/**
	 * Numerator and denominator are stored separately, so the usage ratio is only meaningful when
	 * both are read together.
	 */
	public static final String FIELD_ENTRYQTYNUMERATOR = "entryqtynumerator";// 用量分子
	public static final String FIELD_ENTRYQTYDENOMINATOR = "entryqtydenominator";// 用量分母
	public static final String FIELD_TRANSTARTDATE = "transtartdate";// 生效日期
	public static final String FIELD_ACTTIME = "acttime";// 生效时间
	/**
	 * The entry valid and invalid dates bound one window, and they are read as a pair.
	 */
	public static final String FIELD_ENTRYVALIDDATE = "entryvaliddate";// 分录生效日期
	public static final String FIELD_ENTRYINVALIDDATE = "entryinvaliddate";// 分录失效日期
	/**
	 * These four fields have no comment but are listed in BOMCHANGETYPE_FIELDS, so they show as
	 * BOM-change columns.
	 */
	public static final String FIELD_TRANQTY = "tranqty";
	public static final String FIELD_USEQTY = "useqty";
	public static final String FIELD_REMAINDERQTY = "remainderqty";
	public static final String FIELD_PROGRESS = "progress";
	public static final String FIELD_CHANGEDETAILS = "changedetails";
	public static final String FIELD_AUDITDATE = "auditdate";
	public static final String FIELD_CREATETIME = "createtime";// 创建时间
	/**
	 * The after-change link uses the same "bomentryid" string as ECONEWENTRYID below.
	 */
	public static final String FIELD_BOMENTRYID = "bomentryid";// BOM分录关联ID
	public static final String FIELD_AFTERBOMENTRYID = "afterbomentryid";// 变更后BOM分录关联ID
	public static final String FIELD_ECOPENTRYID = "ecopentryid";// Bom变更单分录ID
	/**
	 * This carries time of day, unlike FIELD_TRANSTARTDATE, which is kept in the date column list.
	 */
	public static final String FIELD_PENTRYVALIDDATE = "pentryvaliddate";// 生效日期(带有时分秒)
	public static final String FIELD_ENTRYGROUPNO = "entrygroupno";// 组号
	public static final String FIELD_ECOBOMID = "ecobomid";// 变更BOM主键
	/**
	 * This field appears in neither column array, so it is not shown per change kind.
	 */
	public static final String FIELD_EXTCHANGEJSON = "extchangejson";
	public static final String FIELD_ENTRYREFNO = "entryrefno";
	public static final String FIELD_REFKEY = "refkey";
	public static final String FIELD_GROUPKEY = "groupkey";
	public static final String FIELD_ESTIMATESTATUS = "estimatestatus";
	public static final String FIELD_CONTINUOUSPOINT = "continuouspoint";
	/**
	 * Listed among the BOM-change columns, next to the entry type and continuous-point fields.
	 */
	public static final String FIELD_ISCANESTIMATE = "iscanestimate";// 是否可计算
	public static final String FIELD_BEFOREFEATURETYPE = "beforefeaturetype";// 变更前物料特征
	public static final String FIELD_AFTERFEATURETYPE = "afterfeaturetype";// 变更后物料特征
	public static final String FIELD_BEFOREMATERIALNUMBER = "beforematerialnumber";// 变更前物料编号
	public static final String FIELD_BEFOREMATERIALNAME = "beforematerialname";// 变更前物料名称
	public static final String FIELD_AFTERMATERIALNUMBER = "aftermaterialnumber";// 变更后物料编号
	public static final String FIELD_AFTERMATERIALNAME = "aftermaterialname";// 变更后物料名称
	public static final String FIELD_ENTRYTYPE = "entrytype";// 关联类型
	public static final String FIELD_ACTTIMEADJUSTREMARK = "acttimeadjustremark";// 生效时间调整说明
	public static final String FIELD_PROCESSSEQ = "processseq";// 工序
	public static final String FIELD_OPERATIONNO = "operationno";// 工序号
	public static final String FIELD_OPERATION = "operation";// 工序名称
	public static final String FIELD_OPERDESC = "operdesc";// 工序描述
	public static final String FIELD_PENTRYROUTE = "pentryroute";// 工艺路线
	public static final String FIELD_PRODUCTTYPE = "producttype";// 齐套方式
	public static final String FIELD_ENTRYREPLACEPLAN = "entryreplaceplan";// 替代方式
	public static final String FIELD_ENTRYREPLACEGROUP = "entryreplacegroup";// 替代组
	public static final String FIELD_WBS = "wbs";// Wbs

	/**
	 * These are the columns that belong to BOM-type changes, in the order listed. Each element
	 * must be one of the field keys above, and adding a BOM column means adding it here.
	 */
	public static final String[] BOMCHANGETYPE_FIELDS = new String[] { FIELD_PENTRYBOM, FIELD_BEFOREMATERIALNUMBER,
			FIELD_BEFOREMATERIALNAME, FIELD_AFTERMATERIALNUMBER, FIELD_AFTERMATERIALNAME, FIELD_AFTERUNIT,
			FIELD_BEFOREUNIT, FIELD_TRANQTY, FIELD_TRANSTARTDATE, FIELD_REFKEY, FIELD_GROUPKEY,
			FIELD_ENTRYQTYNUMERATOR, FIELD_ENTRYQTYDENOMINATOR, FIELD_ENTRYGROUPNO, FIELD_ENTRYREFNO,
			FIELD_ISCANESTIMATE, FIELD_ENTRYTYPE, FIELD_CONTINUOUSPOINT, FIELD_USEQTY, FIELD_REMAINDERQTY,
			FIELD_PROGRESS, FIELD_PRODUCTTYPE, FIELD_ENTRYREPLACEPLAN,
			FIELD_ENTRYREPLACEGROUP };

	/**
	 * These are the columns for route-type changes. The last element, "pentryroutename", has no
	 * constant, so it must be renamed in place here.
	 */
	public static final String[] ROUTECHANGETYPE_FIELDS = new String[] { FIELD_PROCESSSEQ, FIELD_OPERATION,
			FIELD_OPERATIONNO, FIELD_OPERDESC, FIELD_PENTRYROUTE, "pentryroutename" };

	/**
	 * 变更BOM
	 */
	public static final String ENTITY_PDM_ECOBOM = "pdm_ecobom";
	// 变更工艺路线
	public static final String ENTITY_PDM_ECOROUTE = "pdm_ecoroute";
	// 变更后实体
	public static final String ENTITY_PDM_BOM_ECO = "pdm_bom_eco";
	// 变更前
	public static final String ENTITY_MFTBOM = "pdm_mftbom";
	// 生产工艺路线
	public static final String ENTITY_ROUTE = "pdm_route";
	// 变更BOM分录实体
	public static final String ENTITY_PDM_ECOBOMENTRY = "pdm_ecobom_entryf7";
	// 变更工艺路线分录实体
	public static final String ENTITY_PDM_ECOROUTEENTRY = "pdm_ecoroute_entryf7";
	// 变更执行计划实体
	public static final String ENTITY_PDM_PLANPROGRAM = "pdm_planprogram_eco";
	// 计算日志
	public static final String ENTITY_PDM_CACULATELOG = "mrp_caculate_log";
	/**
	 * Stands next to ENTITYNUMBER_EFFECTRANGE, which holds the calculation result. This is a
	 * separate entity number.
	 */
	public static final String ENTITY_PDM_EFFECTRANGE_EXEC = "pdm_ecoeffectrange_exec";
	// 物料清单分录
	public static final String ENTRY_ECOBOM = "entry";
	// 分录_变更后(变更前BOM)
	public static final String ENTRY_ECOBOMCOP = "copentry";
	// 分录_变更后(工艺路线)
	public static final String ENTRY_ECOROUTE = "processentry";

	/**
	 * 影响范围导出
	 */
	public static final String ENTITY_EXPORTENTITY = "pdm_effectrange_export";

	/**
	 * These four keys name the change BOM, the change-BOM entry, and the before and after entries.
	 */
	public static final String ECOOBJID = "ecobom";// 变更BOM
	public static final String ECOOBJENTRYID = "ecobomentryid";// 变更BOM分录
	public static final String ECOOLDENTRYID = "entrybomentryid";// 变更前
	/**
	 * Has the same value as FIELD_BOMENTRYID, so both constants address the same field.
	 */
	public static final String ECONEWENTRYID = "bomentryid";// 变更后

	/**
	 * The cache and paging keys repeat EcoApplyPlatformConst's strings exactly, so shared paging
	 * handlers work on both pages.
	 */
	public static final String DATASET_CACHE = "dataset_cache";// 底表缓存
	public static final String COUNT_CACHE = "count_cache";// 长度缓存
	public static final String PAGESIZE = "pagesize";// 每页显示记录数
	public static final String SUMLABELAP = "sumlabelap";// 合并分录(单据头与分录合并显示)
	public static final String PAGEINDEX = "pageindex";// 分页序号
	/**
	 * The four jump keys go to the first, previous, next and last page. A handler matches the
	 * clicked control's key against these.
	 */
	public static final String HEAD = "head";// 分页跳转首页
	public static final String FRONT = "front";// 分页跳转前页
	public static final String BACK = "back";// 分页跳转后页
	public static final String ATLAST = "atlast";// 分页跳转尾页

	/**
	 * Page operation keys for bill actions end in "eco". The OPTYPE_ keys below are bare verbs, so
	 * the two sets must not be swapped.
	 */
	public static final String OP_ADD = "addeco";// 新增变更单据操作
	public static final String OP_SAVE = "saveeco";// 保存变更单据操作
	public static final String OP_SUBMIT = "submiteco";// 提交变更单据操作
	public static final String OP_EXPORTEXCEL = "exportexcel";// 导出操作
	public static final String OP_EXPORTEXCELALL = "exportall";// 全部导出操作
	public static final String OP_REFRESH = "refresh";// 刷新变更处理单列表
	public static final String OP_DELETE = "deleteeco";// 删除变更单据
	public static final String OP_UNSUBMIT = "unsubmiteco";// 撤销变更单据
	public static final String OP_AUDIT = "auditeco";// 审核变更单据
	public static final String OP_UPDATEBOMDATA = "updatebomdata";// 同步已有bom数据
	/**
	 * This is the same string as UPDATEORDER in EcoApplyPlatformConst.
	 */
	public static final String OP_UPDATEORDER = "updateorder";// 调整最新执行顺序
	public static final String OP_HANDESTIMATEEND = "handestimateend";// 手工结束计算中
	public static final String OP_CHANGEOP = "changeop";// 变更管理平台BOM转换
	/**
	 * The sfc variants below are these keys with "sfc" appended, so the base and the variant are
	 * distinct operations.
	 */
	public static final String OP_QUERYWITHLOG = "querywithlog";// 带日志查询显示变更平台
	public static final String OP_LISTEXPORT = "listexport";// Excel导出
	public static final String OP_OPENLOG = "openlog";// 打开日志
	public static final String OP_EXPORTENTRY = "exportentry";// 物料清单
	public static final String OP_REFRESHRESULT = "refreshresult";// 查看计算结果
	//sfc
	public static final String OP_EXPORTENTRY_SFC = "exportentrysfc";// 物料需求查询
	/**
	 * This is the sfc counterpart of OP_QUERYWITHLOG.
	 */
	public static final String OP_QUERYWITHLOG_SFC = "querywithlogsfc";// 带日志查询显示变更平台
	/**
	 * This is the sfc counterpart of OP_CHANGEOP.
	 */
	public static final String OP_CHANGEOP_SFC = "changeopsfc";// 变更平台显示变更单

	/**
	 * Operation types are plain verbs. There is no add type, and "updatebom" has no matching OP_
	 * key.
	 */
	public static final String OPTYPE_SAVE = "save";// 保存变更单据
	public static final String OPTYPE_SUBMIT = "submit";// 提交变更单据
	public static final String OPTYPE_DELETE = "delete";// 删除变更单据
	public static final String OPTYPE_UNSUBMIT = "unsubmit";// 撤销变更单据
	public static final String OPTYPE_AUDIT = "audit";// 审核变更单据
	public static final String OPTYPE_UPDATEBOM = "updatebom";// 接受变更更新BOM基础数据

	// 扩展表名
	public static final String EXT_PENTRY_TABLENAME = "t_pdm_bomecopentry";
	/**
	 * These are physical table names with a t_ prefix, not entity numbers. The entity numbers are
	 * the "pdm_" keys above.
	 */
	public static final String EXT_ECOBOMENTRY_TABLENAME = "t_fmm_ecobomentry";
	public static final String EXT_ECOBOMCOPENTRY_TABLENAME = "t_fmm_ecobomcopentry";
	public static final String EXT_ECOROUTEOPERATION_TABLENAME = "t_pdm_ecorouteoperation";
	public static final String EXT_ECOROUTEOPERATION_E_TABLENAME = "t_pdm_ecorouteoperation_e";
	/**
	 * Control keys on the progress panel. The bar, the two status icons, the progress value and
	 * the step label are addressed separately.
	 */
	public static final String PB_PROGRESSBARAP = "progressbarap";// 进度条名称
	public static final String PB_IMAGE_FAIL = "image_fail";// 进度条失败图标
	public static final String PB_IMAGE_SUCCESS = "image_success";// 进度条成功图标
	public static final String PB_CALCULATEPRO = "calculatepro";// 计算进度
	public static final String PB_STEPNAME = "stepname";// 当前进度组件
	/**
	 * This is a generic control key with no comment, used next to the progress controls.
	 */
	public static final String PB_PERLABEL = "labelap1";
	// 更新顺序权限项
	public static final String PERMITEM_UPDATEORDERDATA = "3=V9RY0X7608";
	public static final String PERMITEM_SAVE = "3=V9KNWHJ11F";
	public static final String PERMITEM_SAVEBOM = "3=V9Q+0Z+5+0";
	public static final String PERMITEM_SUBMIT = "3=V9M8Z=HHQR";
	public static final String PERMITEM_UNSUBMIT = "4CVMR4G793WW";
	public static final String PERMITEM_AUDIT = "3=V9NJY30D=V";
	public static final String PERMITEM_DELETE = "3=V9GNR6=7IS";
	public static final String PERMITEM_HANDESTIMATEEND = "3=V9TLKP5HE5";
	/**
	 * A field key that sits among the permission items and has the "_permitem" suffix.
	 */
	public static final String FIELD_PERMITEMORG = "org_permitem";

	/**
	 * A nested holder that keeps export-page keys apart from the top-level constants. Refer to it
	 * as EcoBomPlatformConst.EXPORT.
	 */
	public static class EXPORT {
		/**
		 * The progress-bar control key on the export page, which is separate from
		 * PB_PROGRESSBARAP.
		 */
		public static final String EXPROGRESSBAR = "exprogressbar";// 导出进度条
	}
	
}
