/*
 * Holds the string keys used by the change-application platform page. These cover filter control
 * names, grid field keys, operation keys, page-cache keys and paging button keys. A static map
 * translates field paths on the application bill into the platform grid's field keys. Field
 * constants are reused in the FIELDS query set and as map values, so changing one constant's
 * string changes every place that refers to it. The map is filled once by the static initializer
 * when the class loads, and it must be complete before any lookup.
 */
package kd.mmc.pdm.common.bom.ecoplatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Everything here is a static constant. Only the map is filled at class load, and nothing creates
 * an instance.
 */
public class EcoApplyPlatformConst {
    //变更申请平台实体
    public static final String ENTITYNUMBER_APPLYPLATFORM = "pdm_eco_applyplatform";
    //查询组织过滤条件名称
    public static final String QUERY_APPLYORG_FILTER = "applyorg_filter";
    //查询申请部门过滤条件名称
    public static final String QUERY_APPLYDEPT_FILTER = "applydept_filter";
    //查询申请人过滤条件名称
    public static final String QUERY_APPLYUSER_FILTER = "applyuser_filter";
    //查询变更组织过滤条件名称
    public static final String QUERY_CHANGEORG_FILTER = "changeorg_filter";
    //查询变更类型过滤条件名称
    public static final String QUERY_CHANGETYPE_FILTER = "changetype_filter";
    //查询物料信息起始过滤条件名称
    public static final String QUERY_MATERIALINFOFROM_FILTER = "materialinfofrom_filter";
    //查询物料信息截至过滤条件名称
    public static final String QUERY_MATERIALINFOTO_FILTER = "materialinfoto_filter";
    //查询创建日期时间过滤条件名称
    public static final String QUERY_CREATETIMESELECT_FILTER = "createtimeselect";
    //查询创建日期过滤条件名称
    public static final String QUERY_CREATETIME_FILTER = "createtime_filter";
    //查询单据状态过滤条件名称
    public static final String QUERY_BILLSTATUS_FILTER = "billstatus_filter";
    //实体分录字段
    public static final String ENTRYENTITYS = "entryentitys";
    //组织
    public static final String FIELD_ORG = "org";
    //主键
    public static final String FIELD_ID = "billid";
    //分录主键
    public static final String FIELD_ENTRYID = "entryid";
    //变更类型
    public static final String FIELD_CHANGETYPE = "changetype";
    //编号
    public static final String FIELD_BILLNO = "billno";
    //申请部门
    public static final String FIELD_APPLYDEPT = "applydept";
    //申请人
    public static final String FIELD_APPLYUSER = "applyuser";
    //变更组织
    public static final String FIELD_CHANGEORG = "pentrychangeorg";
    //物料ID
    public static final String FIELD_MATERIALID = "pentrymaterialid";
    //物料
    public static final String FIELD_MATERIAL = "pentrymaterial";
    //BOM类型
    public static final String FIELD_BOMTYPE = "pentrybomtype";
    //BOMId
    public static final String FIELD_BOMID = "pentrybomid";
    //工艺路线
    public static final String FIELD_ROUTE = "pentryroute";
    //辅助属性
    public static final String FIELD_AUXPROPERTY = "pentryauxproperty";
    //变更类型
    public static final String FIELD_ECOTYPE = "pentryecotype";
    //变更原因
    public static final String FIELD_ECOREASON = "pentryecoreason";
    //备注
    public static final String FIELD_REMARK = "pentryremark";
    //单据状态
    public static final String FIELD_BILLSTATUS = "billstatus";
    //行状态
    public static final String FIELD_ROWSTATUS = "pentryrowstatus";
    /**
     * Groups the grid columns that belong to a BOM-type change: the BOM type column and the BOM id
     * column.
     */
    public static final String[] BOMCHANGETYPE_FIELDS = {FIELD_BOMTYPE, FIELD_BOMID};
    /**
     * Route-type changes own a single column, the route field, so this array has one element.
     */
    public static final String[] ROUTECHANGETYPE_FIELDS = {FIELD_ROUTE};
    //新增申请
    public static final String ADDECOAPPLY = "addecoapply";
    //保存申请
    public static final String SAVEECOAPPLY = "saveecoapply";
    //删除申请
    public static final String DELETEECOAPPLY = "deleteecoapply";
    //提交申请
    public static final String SUBMITECOAPPLY = "submitecoapply";
    //撤销申请
    public static final String UNSUBMITECOAPPLY = "unsubmitecoapply";
    //审核申请
    public static final String AUDITECOAPPLY = "auditecoapply";
    //反审核申请
    public static final String UNAUDITECOAPPLY = "unauditecoapply";
    //排序申请
    public static final String UPDATEORDER = "updateorder";
    //下推并保存
    public static final String PUSHANDSAVE = "pushandsave";
    // 查询字段集，设计器中的标识
    public static final String[] FIELDS = {
        FIELD_ID, FIELD_ORG, FIELD_BILLNO, FIELD_APPLYDEPT, FIELD_APPLYUSER,
        FIELD_MATERIALID, FIELD_BOMTYPE, FIELD_BOMID, FIELD_ROUTE, FIELD_AUXPROPERTY,
        FIELD_ECOTYPE, FIELD_ECOREASON, FIELD_REMARK, FIELD_BILLSTATUS, FIELD_ROWSTATUS};
    //底表缓存
    public static final String DATASET_CACHE = "dataset_cache";
    //长度缓存
    public static final String COUNT_CACHE = "count_cache";
    //每页显示记录数
    public static final String PAGESIZE = "pagesize";
    //合并分录(单据头与分录合并显示)
    public static final String SUMLABELAP = "sumlabelap";
    //分页序号
    public static final String PAGEINDEX = "pageindex";
    //分页跳转首页
    public static final String HEAD = "head";
    //分页跳转前页
    public static final String FRONT = "front";
    //分页跳转后页
    public static final String BACK = "back";
    //分页跳转尾页
    public static final String ATLAST = "atlast";

    /**
     * Keys are field paths on the application bill and values are platform grid keys. Lookup is by
     * exact string, so a path that is not listed returns null from get. For example,
     * "pentryentity.pentrybomid" gives "pentrybomid", and "id" gives "billid".
     */
    public static final Map<String, String> APPLYFIELDTOPLATFORMFIELD = new HashMap<String, String>();
    static {
        // 申请单中字段名称 | 平台中字段名称
        APPLYFIELDTOPLATFORMFIELD.put("id", FIELD_ID);
        // Header fields keep the same name on both sides. Only "id" is renamed, to "billid", in
        // the entry above.
        APPLYFIELDTOPLATFORMFIELD.put("org", FIELD_ORG);
        APPLYFIELDTOPLATFORMFIELD.put("billno", FIELD_BILLNO);
        APPLYFIELDTOPLATFORMFIELD.put("applydept", FIELD_APPLYDEPT);
        APPLYFIELDTOPLATFORMFIELD.put("applyuser", FIELD_APPLYUSER);
        APPLYFIELDTOPLATFORMFIELD.put("changetype", FIELD_CHANGETYPE);
        // Entry paths carry the "pentryentity." prefix. Dropping that prefix leaves exactly the
        // platform key, for example "pentryentity.pentryroute" to "pentryroute".
        APPLYFIELDTOPLATFORMFIELD.put("pentryentity.pentrymaterial", FIELD_MATERIAL);
        APPLYFIELDTOPLATFORMFIELD.put("pentryentity.pentrymaterialid", FIELD_MATERIALID);
        APPLYFIELDTOPLATFORMFIELD.put("pentryentity.pentrybomtype", FIELD_BOMTYPE);
        APPLYFIELDTOPLATFORMFIELD.put("pentryentity.pentrybomid", FIELD_BOMID);
        APPLYFIELDTOPLATFORMFIELD.put("pentryentity.pentryroute", FIELD_ROUTE);
        APPLYFIELDTOPLATFORMFIELD.put("pentryentity.pentryauxproperty", FIELD_AUXPROPERTY);
        APPLYFIELDTOPLATFORMFIELD.put("pentryentity.pentryecotype", FIELD_ECOTYPE);
        APPLYFIELDTOPLATFORMFIELD.put("pentryentity.pentryecoreason", FIELD_ECOREASON);
        APPLYFIELDTOPLATFORMFIELD.put("pentryentity.pentryremark", FIELD_REMARK);
        // Bill status is a header field, so it has no prefix, unlike the row status two lines
        // below.
        APPLYFIELDTOPLATFORMFIELD.put("billstatus", FIELD_BILLSTATUS);
        APPLYFIELDTOPLATFORMFIELD.put("pentryentity.pentryrowstatus", FIELD_ROWSTATUS);
        // The entry's own id maps to "entryid" while the header id maps to "billid", so a grid row
        // keeps both ids in separate columns.
        APPLYFIELDTOPLATFORMFIELD.put("pentryentity.id", FIELD_ENTRYID);
        // The change org is an entry field, so its path carries the prefix. Its platform key is
        // "pentrychangeorg", not "changeorg".
        APPLYFIELDTOPLATFORMFIELD.put("pentryentity.pentrychangeorg", FIELD_CHANGEORG);
    }

}
