/*
 * Defines shared constants only: entity identifiers for mrp and pdm records, field keys, key
 * prefixes and a suffix, two parallel sets of record numbers, and SQL with positional parameters
 * over t_mrp and t_pdm tables. The SQL forms three groups: lookups that return a row's fid by
 * number and creating org, updates that stamp modifier and modify time by number, and updates that
 * move a row to another org by fid. The fid a lookup returns is the column the org updates filter
 * on. No state is held and no call order applies.
 */
package kd.mmc.pdm.common.bom.init;

public class InitConsts {
    public static final String APPID_FIELDTYPE = "pdm";
    public static final String ENTITY_BILLFIELDTRANSFER = "mrp_billfieldtransfer";
    public static final String ENTITY_RESOURCEREGISTER = "mrp_resourceregister_cf";
    public static final String ENTITY_DATASOURCE = "mrp_resource_dataconfig";
    public static final String ENTITY_ALGOREGISTER = "mrp_algoregister";
    public static final String ENTITY_BUSINESSPLAN = "mrp_businessplan";
    public static final String ENTITY_CALPLANCONFIG = "mrp_calplanconfig";
    public static final String ENTITY_ECOREQUIREFILTER = "pdm_ecorequirefilter";
    public static final String ENTITY_PLANPROGRAM_ECO = "pdm_planprogram_eco";
    public static final String ENTITY_INITDATA = "pdm_initdata";
    public static final String PERITEMID = "40ANFWHX7BDE";
    /**
     * Kept as a boxed Long, so compare it with equals or after unboxing; 100000 lies outside the
     * small-value cache, so == on two boxed copies compares references.
     */
    public static final Long DEFROOTORGID = 100000L;
    public static final String KEY_ITEM01 = "item01";
    public static final String KEY_ITEM02 = "item02";
    public static final String KEY_ITEM03 = "item03";
    public static final String KEY_ITEM04 = "item04";
    public static final String KEY_ITEM05 = "item05";
    /**
     * Each prefix ends in an underscore and the update suffix begins with one, so a value joined
     * between them stays separated by underscores.
     */
    public static final String BEFORECHAR_BILLFIELDTRANSFER = "billfieldtransfer_";
    public static final String BEFORECHAR_RESOURCEREGISTER = "resourceregister_";
    public static final String BEFORECHAR_ALGOREGISTER = "algoregister_";
    public static final String BEFORECHAR_DATASOURCE = "datasource_";
    public static final String BEFORECHAR_MATCHFILTER = "matchfilter_";
    public static final String AFTERCHAR_UPDATE = "_updatelargetext";
    public static final String KEY_ID = "id";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_NAME = "name";
    public static final String KEY_CREATEORG = "createorg";
    public static final String KEY_ENABLE = "enable";
    public static final String KEY_STATUS = "status";
    public static final String KEY_FIELDTYPE= "fieldtype";
    public static final String KEY_CTRLSTRATEGY= "ctrlstrategy";
    public static final String KEY_CREATOR= "creator";
    public static final String KEY_CREATETIME= "createtime";
    public static final String KEY_MODIFIER= "modifier";
    public static final String KEY_MODIFTTIME= "modifytime";

    /**
     * The first number set ends in _init. It covers business plans, calc plan configs and program
     * plans for estimate and effect range, plus one pending-quantity business plan.
     */
    public static final String KEY_BIZPLAN_NUMBER_ESTIMATE_INIT = "eco_eatimate_bizset_init";
    public static final String KEY_BIZPLAN_NUMBER_EFFECTRANGE_INIT = "eco_effectrange_bizset_init";
    public static final String KEY_BIZPLAN_NUMBER_ESTIMATE_INIT_CALCPENDINGQTY = "eco_calcpendingqty_init";
    public static final String KEY_CALPLANCONFIG_NUMBER_ESTIMATE_INIT = "ecoestimate_init";
    public static final String KEY_CALPLANCONFIG_NUMBER_EFFECTRANGE_INIT = "ecoeffectrange_init";
    public static final String KEY_PROGRAMPLAN_NUMBER_ESTIMATE_INIT = "estimate_programplan_init";
    public static final String KEY_PROGRAMPLAN_NUMBER_EFFECTRANGE_INIT = "effectrange_programplan_init";

    /**
     * The second set ends in _S and has no program plan entries; its pending-quantity value is
     * eco_eatimate_calcpendingqty_S, while the _init one is eco_calcpendingqty_init.
     */
    public static final String KEY_BIZPLAN_NUMBER_ESTIMATE_YS = "eco_eatimate_bizset_S";
    public static final String KEY_BIZPLAN_NUMBER_EFFECTRANGE_YS = "eco_effectrange_bizset_S";
    public static final String KEY_BIZPLAN_NUMBER_CALCPENDINGQTY_YS = "eco_eatimate_calcpendingqty_S";
    public static final String KEY_CALPLANCONFIG_NUMBER_ESTIMATE_YS = "ecoestimate_S";
    public static final String KEY_CALPLANCONFIG_NUMBER_EFFECTRANGE_YS = "ecoeffectrange_S";

    /**
     * Carriage return then line feed: two characters, not one.
     */
    public static final String CHAR_NEXT = "\r\n";

    /**
     * Binds four parameters in order: modifier id, modify time, number, creating org id. The org
     * condition leaves rows with the same number in other orgs unchanged.
     */
    public static final String SQL_UPDATEMODIFY_TRANSFERBILL
            = "update t_mrp_bftransfer set FMODIFIERID = ?,FMODIFYTIME = ? where fnumber = ? And FCREATEORGID = ? ";
    public static final String SQL_UPDATEMODIFY_RESOURCEREGISTER
            = "update t_mrp_rsregister set FMODIFIERID = ?,FMODIFYTIME = ? where fnumber = ? And FCREATEORGID = ? ";
    public static final String SQL_UPDATEMODIFY_ALGOREGISTER
            = "update t_mrp_algoregister set FMODIFIERID = ?,FMODIFYTIME = ? where fnumber = ? And FCREATEORGID = ? ";
    /**
     * Unlike the three updates above, this statement and the next match on number alone and take
     * three parameters, so every row with that number is stamped whatever its org.
     */
    public static final String SQL_UPDATEMODIFY_DATASOURCE
            = "update t_mrp_rsdataconfig set FMODIFIERID = ?,FMODIFYTIME = ? where fnumber = ? ";
    public static final String SQL_UPDATEMODIFY_ECOREQUIREFILTER
            = "update t_pdm_ecorequirefillter set FMODIFIERID = ?,FMODIFYTIME = ? where fnumber = ? ";
    /**
     * Yields no row when the number is absent from that creating org; a returned fid is what the
     * UPDATEORG statements bind as their last parameter.
     */
    public static final String SQL_QUERYID_TRANSFERBILL
            = "select fid from t_mrp_bftransfer  where fnumber = ? And FCREATEORGID = ? ";
    public static final String SQL_QUERYID_RESOURCEREGISTER
            = "select fid from t_mrp_rsregister where fnumber = ? And FCREATEORGID = ? ";
    public static final String SQL_QUERYID_ALGOREGISTER
            = "select fid from t_mrp_algoregister  where fnumber = ? And FCREATEORGID = ? ";
    /**
     * Binds five parameters in order: org id, creating org id, modifier id, modify time, fid. Both
     * org columns are written in one statement.
     */
    public static final String SQL_UPDATEORG_TRANSFERBILL
            = "update t_mrp_bftransfer set FORGID = ?,FCREATEORGID = ?,FMODIFIERID = ?,FMODIFYTIME = ? where fid = ?  ";
    public static final String SQL_UPDATEORG_RESOURCEREGISTER
            = "update t_mrp_rsregister set FORGID = ?,FCREATEORGID = ? ,FMODIFIERID = ?,FMODIFYTIME = ? where fid = ? ";
    public static final String SQL_UPDATEORG_ALGOREGISTER
            = "update t_mrp_algoregister set FORGID = ?,FCREATEORGID = ? ,FMODIFIERID = ?,FMODIFYTIME = ?  where fid = ?  ";

}
