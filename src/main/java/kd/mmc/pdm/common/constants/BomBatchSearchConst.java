/*
 * Holds the string keys used by batch bill-of-materials searches. Top-level fields hold filter
 * control keys, entity identifiers and search type markers. The nested classes group the rest:
 * FORAWRD holds forward result columns, BACK holds backward result columns, RESULT holds result
 * keys and PARAM holds parameter keys. Every member is a public static final String set from a
 * literal, so it is a compile-time constant that javac copies into each class reading it, and
 * those classes must be recompiled when a value changes. Many keys repeat the same text across
 * groups, so a string taken from one group matches another group's equal key.
 */
package kd.mmc.pdm.common.constants;

/**
 * 物料清单批量查询常数信息
 */
public class BomBatchSearchConst {

    /**
     * The forward and backward searches each have their own entity key, and the two strings
     * differ, so comparing a name against one never matches the other.
     */
    public static final String ENTITY_FORWARD = "pdm_batchbomforwardsearch";
    public static final String ENTITY_BACK = "pdm_batchbombacksearch";

    /**
     * Seven filter keys have the same text as their PARAM counterparts: FILTER_SHOWTYPE,
     * FILTER_SEARCHDATE, FILTER_ISSHOWLAST, FILTER_PURCHASEEXPAND, FILTER_JUMPLEVELEXPAND,
     * FILTER_LEVELCOUNT and FILTER_ISSHOWREPLACE. FILTER_ORG (org) and FILTER_BOMEXPANDCONFIG do
     * not match PARAM.ORGID (orgid) or PARAM.BOMEXPANDCONFIGID.
     */
    public static final String FILTER_ORG = "org";
    public static final String FILTER_BOMEXPANDCONFIG = "bomexpandconfig";
    public static final String FILTER_SHOWTYPE = "showtype";
    public static final String FILTER_SEARCHDATE = "searchdate";// 查询日期
    public static final String FILTER_ISSHOWLAST = "isshowlast";//只显示最末层
    public static final String FILTER_PURCHASEEXPAND = "purchaseexpand";//委外展开
    public static final String FILTER_JUMPLEVELEXPAND = "jumplevelexpand";// 跳层展开
    public static final String FILTER_DEFAULTCONFIGCODE = "defaultconfigcode";//默认配置编码
    public static final String FILTER_LEVELCOUNT = "levelcount";// 展开层次
    public static final String FILTER_ISSHOWREPLACE = "isshowreplace"; // 显示替代

    // 正向查询
    public static final String FILTER_QUERYMATERIAL = "querymaterial";
    /**
     * The forward query keys all keep the query prefix in their values, for example
     * queryconfigurecode and queryqty.
     */
    public static final String FILTER_QUERYCONFIGURECODE = "queryconfigurecode";
    public static final String FILTER_QUERYQTY = "queryqty";
    public static final String FILTER_QUERYBOMVERSION = "querybomversion";// 物料清单版本
    // 反向查询
    public static final String FILTER_QUERYINSTEADNUM="queryinsteadnum";// 替代方案;
    public static final String FILTER_QUERYUNIT = "queryunit";// 查询单位
    public static final String FILTER_QUERYFEATURETYPE = "queryfeaturetype";// 特性类别
    public static final String FILTER_QUERYBOMWBS = "querybomwbs";//BOM分配WBS"
    // 替代信息
    public static final String FILTER_REPLACENONUM="queryreplacenonum"; // 替代组号
    public static final String FILTER_REPLACENOID="queryreplacenoid"; // 替代组
    public static final String FILTER_REPLACENONAME="queryreplacenoname"; // 替代组名称
    /**
     * FILTER_REPLACEENTITY is the one replace key whose value ends in entity rather than num, id
     * or name.
     */
    public static final String FILTER_REPLACEENTITY = "queryreplaceentity";

    // 插入headEntity中的实体
    public static final String QUERYENTRY = "queryentry";
    /**
     * REPORTLISTAP and IMPORTEXCELENTRY sit in the same group as QUERYENTRY, and their values
     * carry no query or filter prefix.
     */
    public static final String REPORTLISTAP = "reportlistap";
    public static final String IMPORTEXCELENTRY = "importexcelentry";


    /**
     * Entity identifiers for the base data behind the filters. The bd_, pdm_ and mpdm_ prefixes
     * are part of each stored name and must be kept exactly as written.
     */
    public static final String MATERIAL_ENTITY = "bd_material";
    public static final String CONFIGURECODE_ENTITY = "bd_configuredcode";
    public static final String BOM_ENTITY = "pdm_mftbom";
    public static final String REPLACENO_ENTITY = "mpdm_replaceno";
    public static final String BOMEXPANDCONFIG_ENTITY = "mpdm_bomexpandconfig";

    public static final String FEATURETYPE_ENTITY = "mpdm_featuretype";// 特性类别

    public static final String WBS_ENTITY = "bd_wbs";

    /**
     * KEY_NUMBER and KEY_NAME are bare field names that are not tied to any one entity listed
     * above.
     */
    public static final String KEY_NUMBER = "number";
    public static final String KEY_NAME = "name";


    // 批量查询类型
    public static final String FORWARDTYPE = "bombatchforwardsearch";
    /**
     * BACKTYPE differs from FORWARDTYPE only in back versus forward. BATCHQUERYTYPE shares their
     * bombatch prefix but is a third, separate value.
     */
    public static final String BACKTYPE = "bombatchbacksearch";

    public static final String BATCHQUERYTYPE = "bombatchquerytype";

    /**
     * Forward result column keys. LEVEL, BOMLEVEL, the root and entry material ids,
     * ROOTBOMVERSION, ROOTINSTEADNUM, the feature type pair, the quantity fields,
     * ENTRYAUXPROPERTY, WBS and ROOTWBS all hold the same text as in BACK.
     */
    public static class FORAWRD{
        public static final String LEVEL = "level";
        public static final String BOMLEVEL = "bomlevel";
        /**
         * PARENTMATERIALID holds materialid, the same text as PARAM.MATERIALID.
         */
        public static final String PARENTMATERIALID="materialid";// 父品id
        public static final String ROOTMATERIALID="rootmaterialid";// 使用条件id
        public static final String ROOTCONFIGCODE="rootconfigcode";
        public static final String ROOTBOMVERSION="rootbomversion";
        public static final String ROOTINSTEADNUM="rootinsteadnum";
        public static final String ENTRYMATERIALID = "entrymaterialid";
        public static final String ENTRYMATERIALATTR = "entrymaterialattr";
        public static final String ENTRYVERSION = "entryversion";
        public static final String ENTRYCONFIGCODE = "entryconfigcode";
        public static final String ENTRYUNIT = "entryunit";
        /**
         * The base quantity is kept as a fraction split over two columns, so a numerator of 1 with
         * a denominator of 4 means one quarter.
         */
        public static final String ENTRYQTYNUMERATOR = "entryqtynumerator";// 基本用量分子
        public static final String ENTRYQTYDENOMINATOR = "entryqtydenominator";// 基本用量分母
        /**
         * Use CONNONUSED as spelled; its value is commonused.
         */
        public static final String CONNONUSED = "commonused"; //通用用量
        public static final String ENTRYQTYTYPE = "entryqtytype";// 用量类型
        public static final String FEATURETYPE = "featuretype";
        public static final String FEATURETYPENAME = "featuretypename";
        public static final String ENTRYAUXPROPERTY="entryauxproperty";// 辅助属性
        /**
         * ISAUXBOM exists only in this class and has no counterpart in BACK.
         */
        public static final String ISAUXBOM = "isauxbom"; //是否辅助资料行
        public static final String WBS="wbs";// 组件作业
        public static final String ROOTWBS = "rootwbs";// 使用条件作业

    }

    /**
     * Backward result column keys. Where FORAWRD uses entry-prefixed names (ENTRYMATERIALATTR,
     * ENTRYVERSION, ENTRYCONFIGCODE, ENTRYUNIT), this class has MATERIALATTR, VERSION, PCONFIGCODE
     * and UNIT, whose values also lack the prefix. It also has ROOTFEATURETYPE where FORAWRD has
     * ROOTCONFIGCODE.
     */
    public static class BACK{
        public static final String LEVEL = "level";
        public static final String BOMLEVEL = "bomlevel";
        public static final String PARENTMATERIALID ="materialid";// 父品id
        public static final String ROOTMATERIALID="rootmaterialid";// 使用条件id
        public static final String ROOTFEATURETYPE="rootfeaturetype";
        public static final String ROOTBOMVERSION="rootbomversion";
        public static final String ROOTINSTEADNUM="rootinsteadnum";
        public static final String ENTRYMATERIALID = "entrymaterialid";
        public static final String FEATURETYPE = "featuretype";
        public static final String FEATURETYPENAME = "featuretypename";
        public static final String MATERIALATTR = "materialattr";
        public static final String VERSION = "version";
        public static final String PCONFIGCODE = "pconfigcode";
        public static final String UNIT = "unit";
        public static final String ENTRYQTYNUMERATOR = "entryqtynumerator";// 基本用量分子
        public static final String ENTRYQTYDENOMINATOR = "entryqtydenominator";// 基本用量分母
        public static final String CONNONUSED = "commonused"; //通用用量
        public static final String ENTRYQTYTYPE = "entryqtytype";// 用量类型
        public static final String ENTRYAUXPROPERTY="entryauxproperty";// 辅助属性
        /**
         * WBS has the same value, wbs, as FORAWRD.WBS, even though the two inline notes differ.
         */
        public static final String WBS="wbs";// 指定作业
        public static final String ROOTWBS = "rootwbs";// 使用条件作业
    }

    /**
     * RESULT.UUID and PARAM.UUID hold the same text, uuid.
     */
    public static class RESULT{
        public static final String UUID = "uuid";
        public static final String CACHEID = "cacheid";
        public static final String MESSAGE="message";
        public static final String DATASET ="dataset";
    }

    /**
     * BOMEXPANDCONFIGID is the only mixed-case value in this file, bomexpandConfigId.
     * String.equals compares case, so the value must be written exactly as shown.
     */
    public static class PARAM{
        public static final String QUERYTYPE="querytype";
        public static final String CACHEREDIS="cacheredis";
        public static final String UUID="uuid";
        public static final String ORGID="orgid";
        public static final String SEARCHDATE="searchdate"; // 查询日期
        public static final String BOMEXPANDCONFIGID="bomexpandConfigId";
        public static final String SHOWTYPE="showtype";
        public static final String ISSHOWLAST="isshowlast";
        public static final String PURCHASEEXPAND = "purchaseexpand";
        public static final String MATERIALID="materialid";
        public static final String BOMVERSIONID="bomversionid";
        public static final String INSTEADNUMID="insteadnumid";
        /**
         * INSTEADNUMID and INSTEADNUMNUM hold the id and the number of the same item as two
         * separate keys.
         */
        public static final String INSTEADNUMNUM="insteadnumnum";

        public static final String CONFIGURECODEID="configurecodeid";
        public static final String WBSID = "wbsid"; // 作业id
        public static final String DEMANDCOUNT  = "demandcount"; // 需求数量

        /**
         * From here on, the keys have no FILTER_ counterpart except LEVELCOUNT, JUMPLEVELEXPAND
         * and ISSHOWREPLACE.
         */
        public static final String CONFIGPROPERTIES="configproperties";// 配置属性
        public static final String ISENABLEMATERIALVERSION="isenablematerialversion";// 是否启用物料版本
        public static final String BOMTYPEID="bomtypeid";//物料清单类型id
        public static final String FEATURETYPEID = "featuretypeid";// 特征类别id
        public static final String LEVELCOUNT = "levelcount"; // 展开层级;
        public static final String JUMPLEVELEXPAND = "jumplevelexpand"; // 跳层展开;
        public static final String ISSHOWREPLACE = "isshowreplace"; // 显示替代;
    }
}
