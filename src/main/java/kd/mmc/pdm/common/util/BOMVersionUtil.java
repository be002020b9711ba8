/*
 * Finds, creates and looks up material versions of type A (BOM), B (route) or C (formula), driven
 * by version rules whose entry rows give ordered version names. A next-version lookup reads the
 * highest rule-entry sequence already used by a material's versions and picks the first rule entry
 * after it. autoCreateVersion then builds, saves and reloads a version record with that entry. The
 * ECN helpers walk an ECN bill's parent entries, create versions where needed under a per-material
 * distributed lock, and write them back onto the entries. If one creation fails, they delete every
 * version recorded in that run. Other methods read default rules, organization parameters and the
 * newest effective unused version.
 */
package kd.mmc.pdm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.mmc.pdm.common.bom.ecoplatform.PlatformUtils;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BOMVersionUtil {
    private static Log logger = LogFactory.getLog(BOMVersionUtil.class);

    // 关键词 版本
    private static final String KEY_VERSION = "version";
    // 标识：版本规则实体
    private static final String KEY_ENTITY_RULE = "bd_bomversionrule_new";
    // 标识：物料
    private static final String KEY_MATERIAL = "material";
    // 关键词 名称
    private static final String KEY_NAME = "name";
    // 关键词 编码
    private static final String KEY_NUMBER = "number";
    // 关键词 版本规则
    private static final String KEY_BOMVERSIONRULE = "bomversionrule";
    //关键词 类型
    private static final String KEY_TYPE = "type";
    // 标识：BOM版本实体
    private static final String KEY_ENTITY_VERSION = "bd_bomversion_new";

    private static final String APPID = "mmc-pdm-common";

    /**
     * 获取物料materId在规则bomRuleId下的下一版本号，若无则返回null
     *
     * @param pkId 组织id
     * @return 版本号，若无则返回null
     */
    public static String getAutoVersion(Object pkId, Object materId, Object bomRuleId) {
        // Delegates with type A, so only BOM versions count when finding the highest sequence
        // already used.
        DynamicObject dynamicObject = getAutoVersionWithDynamicObject(pkId, materId, bomRuleId, "A");
        return dynamicObject == null ? null : dynamicObject.getString(KEY_VERSION);
    }

    /**
     * 获取物料materId在规则bomRuleId下的下一版本号，若无则返回null
     *
     * @param pkId 组织id
     * @param type 版本类型
     * @return 版本号，若无则返回null
     */
    public static String getAutoVersion(Object pkId, Object materId, Object bomRuleId, String type) {
        DynamicObject dynamicObject = getAutoVersionWithDynamicObject(pkId, materId, bomRuleId, type);
        return dynamicObject == null ? null : dynamicObject.getString(KEY_VERSION);
    }

    /**
     * 获取物料materId在规则bomRuleId下的下一版本，若无则返回null
     *
     * @param pkId 组织id
     * @param type 版本类型
     * @return 版本
     */
    public static DynamicObject getAutoVersionWithDynamicObject(Object pkId, Object materId, Object bomRuleId, String type) {
        // A result of -1 means the material has no versions yet, which makes the rule lookup
        // return the rule's first entry.
        int maxSeq = getExistsVersionMaxSeq(pkId, materId, bomRuleId, type);
        return getNotBomVersionDynamicObject(bomRuleId, maxSeq);
    }

    /**
     * 获取物料materId在规则bomRuleId下的下一版本，若无则返回null
     *
     * @param pkId 组织id
     * @return 版本
     */
    public static DynamicObject getAutoVersionWithDynamicObject(Object pkId, Object materId, Object bomRuleId) {
        int maxSeq = getExistsVersionMaxSeq(pkId, materId, bomRuleId, "A");
        return getNotBomVersionDynamicObject(bomRuleId, maxSeq);
    }

    /**
     * Returns the rule entry row (id, version, seq) with the smallest seq greater than maxSeq, or
     * the lowest-seq entry when maxSeq is negative. Returns null when no entry is left. Example:
     * entries with seq 1, 2, 3 and maxSeq 2 give the seq 3 row; maxSeq 3 gives null, which callers
     * treat as running out of version numbers.
     */
    private static DynamicObject getNotBomVersionDynamicObject(Object bomRuleId, int maxSeq) {
        QFilter qFilterId = new QFilter("id", QCP.equals, bomRuleId);
        // A negative maxSeq skips the seq bound, so every entry of the rule qualifies.
        if (maxSeq >= 0) {
            qFilterId.and(new QFilter("entryentity.seq", QCP.large_than, maxSeq));
        }
        // Ordering by entry seq ascending makes get(0) the next entry in the rule.
        DynamicObjectCollection dyc = QueryServiceHelper.query(KEY_ENTITY_RULE
                , "entryentity.id id,entryentity.version version,entryentity.seq seq"
                , new QFilter[]{qFilterId}
                , "entryentity.seq");
        if (PlatformUtils.isNullCollection(dyc)) {
            return null;
        } else {
            return dyc.get(0);
        }
    }

    /**
     * 获取物料现版本的最大序号
     *
     * @param pkId 组织id
     * @param type 版本类型
     * @return 最大序号，无版本时返回-1
     */
    private static int getExistsVersionMaxSeq(Object pkId, Object materId, Object bomRuleId, String type) {
        // Only versions matching this material, rule and type are counted.
        QFilter qFilterMId = new QFilter(KEY_MATERIAL, QCP.equals, materId);
        QFilter qFilterVRId = new QFilter(KEY_BOMVERSIONRULE, QCP.equals, bomRuleId);
        QFilter qFilterType = new QFilter(KEY_TYPE, QCP.equals, type);
        String selectProperties = "versionname.entryseq entryseq";
        int maxSeq = -1;
        // The dataset is closed by try-with-resources. Although the query sorts descending, every
        // row is scanned and the maximum kept, so the result does not depend on row order.
        try (DataSet ds = QueryServiceHelper.queryDataSet(BOMVersionUtil.class.getName() + "_getExistsVersionNameSet", KEY_ENTITY_VERSION
                , selectProperties, new QFilter[]{qFilterMId, qFilterVRId, qFilterType}, " versionname.entryseq desc ")) {
            for (Row arow : ds) {
                if (maxSeq < arow.getInteger("entryseq")) {
                    maxSeq = arow.getInteger("entryseq");
                }
            }
        }

        // Stays -1 when no matching version exists.
        return maxSeq;
    }

    /**
     * 获取物料materId在规则bomRuleId下的下一版本id，若无则返回null
     *
     * @param pkId 组织id
     * @return bom版本id，若无则返回null
     */
    public static Long getAutoVersionId(Object pkId, Object materId, Object bomRuleId) {
        // Uses type A through the three-argument overload. The id returned is the rule entry id,
        // not the id of a saved version record.
        DynamicObject dynamicObject = getAutoVersionWithDynamicObject(pkId, materId, bomRuleId);
        return dynamicObject == null ? null : dynamicObject.getLong("id");
    }

    /**
     * 校验版本号是否引用过
     *
     * @return 已引用或参数不全时返回true
     */
    public static Boolean isQuoteVersion(Object pkId, Object materId, String verNum) {
        // A missing first or second argument, or a blank version name, all count as referenced, so
        // callers treat incomplete input as not available.
        if (pkId != null && materId != null && StringUtils.isNotBlank(verNum)) {
            QFilter qFilterMId = new QFilter(KEY_MATERIAL, QCP.equals, materId);
            QFilter qFilterVRId = new QFilter(KEY_BOMVERSIONRULE, QCP.equals, pkId);
            QFilter qFilterVerId = new QFilter(KEY_NAME, QCP.equals, verNum);
            // Only type A versions are checked.
            QFilter qFilterType = new QFilter(KEY_TYPE, QCP.equals, "A");
            if (QueryServiceHelper.exists(KEY_ENTITY_VERSION,
                    new QFilter[]{qFilterMId, qFilterVerId, qFilterVRId, qFilterType})) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }


    /**
     * 获取指定物料在ECN单下的版本对象
     *
     * @param org       创建组织
     * @param material  物料对象
     * @param ecnbillno ECN单编号
     * @return
     */
    public static DynamicObject getNextVersionByECN(DynamicObject org, DynamicObject material, String ecnbillno,
                                                    String type) {
        // A null material short-circuits with a log line instead of a query.
        if (material == null) {
            logger.info("---BOMVersionUtil----getNextVersionByECN----material == null ,not find");
            return null;
        }

        //仅以物料为筛选条件进行查询
        Object materId = material.getPkValue();
        // Material, ECN bill number and type together identify a version created earlier for the
        // same bill, which lets reruns reuse it instead of creating another.
        QFilter qFilterMaterial = new QFilter(KEY_MATERIAL, QCP.equals, materId);
        QFilter qFilterEcnId = new QFilter("ecnbillno", QCP.equals, ecnbillno);

        // 区分版本类型
        QFilter qFilterType = new QFilter(KEY_TYPE, QCP.equals, type);

        // Callers treat a null result as no version yet for this bill and then create one.
        return BusinessDataServiceHelper.loadSingle(KEY_ENTITY_VERSION
                , "id,number,name,material,type,ecnbillno"
                , new QFilter[]{qFilterMaterial, qFilterEcnId, qFilterType});

    }

    /**
     * Resolves the ECN bill id from its bill number in pdm_bom_eco. Returns 0 when no bill has
     * that number, so the created version's source bill id becomes 0 rather than null.
     */
    private static Long getEcnIdByBillno(String ecnBillNo) {

        DynamicObject ecoBill = QueryServiceHelper.queryOne("pdm_bom_eco", "id",
                new QFilter[]{new QFilter("billno", QCP.equals, ecnBillNo)});
        return ecoBill == null ? 0L : ecoBill.getLong("id");
    }

    public static DynamicObject autoCreateBOMVersion(DynamicObject combinationOrgDy, DynamicObject materialDy,
                                                     DynamicObject versionRuleDy, Date effecteDate, Date invaliddate, String ecnbillno) {
        // This overload looks up the ECN id from the bill number itself before delegating.
        return autoCreateBOMVersion(combinationOrgDy, materialDy, versionRuleDy, effecteDate, invaliddate, ecnbillno,
                getEcnIdByBillno(ecnbillno));
    }

    /**
     * 根据规则，自动生成物料版本
     *
     * @param combinationOrgDy 组织
     * @param materialDy       物料
     * @param versionRuleDy    版本规则
     * @param validdate        生效日期
     * @param invaliddate      失效日期
     * @param ecnbillno        ECN单编号
     * @return
     */
    public static DynamicObject autoCreateBOMVersion(DynamicObject combinationOrgDy, DynamicObject materialDy,
                                                     DynamicObject versionRuleDy, Date validdate, Date invaliddate, String ecnbillno, Long ecnBillId) {
        // Fixes the type to A.
        return autoCreateVersion(combinationOrgDy, materialDy, versionRuleDy, validdate, invaliddate, ecnbillno,
                ecnBillId, "A");
    }

    public static DynamicObject autoCreateRouteVersion(DynamicObject combinationOrgDy, DynamicObject materialDy,
                                                       DynamicObject versionRuleDy, Date effecteDate, Date invaliddate, String ecnbillno, Long ecnBillId) {
        // Fixes the type to B.
        return autoCreateVersion(combinationOrgDy, materialDy, versionRuleDy, effecteDate, invaliddate, ecnbillno,
                ecnBillId, "B");
    }

    /**
     * Picks the localized display name used in error messages: route for B, formula for C, and BOM
     * for A or any other value, including null.
     */
    public static String getTypeName(String type) {
        String typename = ResManager.loadKDString("BOM", "BOMVersionUtil_0", "mmc-pdm-common", new Object[0]);
        if ("B".equals(type)) {
            typename = ResManager.loadKDString("工艺路线", "BOMVersionUtil_1", "mmc-pdm-common", new Object[0]);
        } else if ("C".equals(type)) {
            typename = ResManager.loadKDString("产品配方", "BOMVersionUtil_2", "mmc-pdm-common", new Object[0]);
        }
        return typename;
    }

    /**
     * 根据规则，自动生成物料版本
     *
     * @param combinationOrgDy 组织
     * @param materialDy       物料
     * @param versionRuleDy    版本规则
     * @param validdate        生效日期
     * @param invaliddate      失效日期
     * @param ecnbillno        ECN单编号
     * @return
     */
    public static DynamicObject autoCreateVersion(DynamicObject combinationOrgDy, DynamicObject materialDy, DynamicObject versionRuleDy,
                                                  Date validdate, Date invaliddate, String ecnbillno, Long ecnBillId, String type) {
        // Org and material are required. Each missing one raises a business exception whose
        // message names the version kind from getTypeName.
        if (combinationOrgDy == null) {
            ErrorCode ec = new ErrorCode("createorg", String
                    .format(ResManager.loadKDString("创建组织为空，无法创建%1$s版本。",
                            "BOMVersionUtil_3", "mmc-pdm-common", new Object[0]), getTypeName(type)));
            throw new KDBizException(ec);
        }
        if (materialDy == null) {
            ErrorCode ec = new ErrorCode("material", String.format(ResManager
                    .loadKDString("物料为空，无法创建%1$s版本。", "BOMVersionUtil_4", "mmc-pdm-common", new Object[0]), getTypeName(type)));
            throw new KDBizException(ec);
        }
        // A missing rule falls back to the type's default rule. If none is configured, creation
        // stops with an exception.
        if (versionRuleDy == null) {
            versionRuleDy = getDefaultVersionRule(type);
            if (versionRuleDy == null) {

                ErrorCode ec = new ErrorCode("rule", String.format(ResManager
                        .loadKDString("未找到默认版本规则，无法创建%1$s版本。", "BOMVersionUtil_5", "mmc-pdm-common", new Object[0])
                        , getTypeName(type)));
                throw new KDBizException(ec);
            }
        }

        // A missing effective date becomes the current time.
        if (validdate == null) {
            validdate = new Date();
        }

        // A missing invalid date gets the fixed default from getInValidDate.
        invaliddate = getInValidDate(invaliddate);

        // 自动生成版本号
        DynamicObject versionDy = getAutoVersionWithDynamicObject(combinationOrgDy.getPkValue(),
                materialDy.getPkValue(), versionRuleDy.getPkValue(), type);

        // Null means the rule has no entry after the highest sequence already used, so there is no
        // version name left to assign.
        if (versionDy == null) {
            ErrorCode ec = new ErrorCode(KEY_VERSION, String.format(ResManager
                    .loadKDString("无可用版本号，不允许创建%1$s版本。", "BOMVersionUtil_6", "mmc-pdm-common", new Object[0]),
                    getTypeName(type)));
            throw new KDBizException(ec);
        }
        // version is the entry's name read as a string, and versionId is the rule entry id, not a
        // version record id.
        String version = versionDy.getString(KEY_VERSION);
        Long versionId = versionDy.getLong("id");
        // 创建新的版本
        DynamicObject bomVersionDy = ORM.create().newDynamicObject(KEY_ENTITY_VERSION);
        String materNum = materialDy.getString(KEY_NUMBER);
        String ruleNum = versionRuleDy.getString(KEY_NUMBER);
        // The same entry is loaded through the cache as a bd_bomversionruleentry_f7 object, so it
        // can be set on the versionname reference and its localized name read.
        DynamicObject versionRuleItmDy = BusinessDataServiceHelper.loadSingleFromCache(versionId,
                "bd_bomversionruleentry_f7");
        ILocaleString verName = versionRuleItmDy.getLocaleString(KEY_VERSION);
        // verNum is the current-locale value of the entry's name and goes into the generated
        // number, while the name field stores the string read from the query.
        String verNum = verName.getLocaleValue();

        // Example: material M001, rule R01, type B and entry name V1 give the number
        // M001-R01-route-V1.
        bomVersionDy.set(KEY_NUMBER, getAutoVersionNumber(materNum, ruleNum, verNum, type));
        bomVersionDy.set(KEY_NAME, version);
        bomVersionDy.set(KEY_TYPE, type);
        bomVersionDy.set("versionname", versionRuleItmDy);
        bomVersionDy.set(KEY_BOMVERSIONRULE, versionRuleDy);
        bomVersionDy.set(KEY_MATERIAL, materialDy);
        bomVersionDy.set("createorg", combinationOrgDy);
        bomVersionDy.set("effectdate", validdate);
        bomVersionDy.set("invaliddate", invaliddate);
        // These fixed control, enable and status values are written into every auto-created
        // version.
        bomVersionDy.set("ctrlstrategy", "5");
        bomVersionDy.set("enable", "1");
        bomVersionDy.set("status", "C");
        bomVersionDy.set("ecnbillno", ecnbillno);
        // Links the version to the ECN bill by both number and id; getNextVersionByECN later
        // matches on the number.
        bomVersionDy.set("srcbillid", ecnBillId);

        // 保存单据
        OperationResult operateResult = OperationServiceHelper.executeOperate("save", KEY_ENTITY_VERSION
                , new DynamicObject[]{bomVersionDy}, OperateOption.create());
        // Collects every error or validation message, one per line. When there are none, the
        // overall result message is used instead, and the failure is raised as a business
        // exception.
        if (!operateResult.isSuccess()) {
            StringBuilder sb = new StringBuilder();
            for (IOperateInfo info : operateResult.getAllErrorOrValidateInfo()) {
                sb.append(info.getMessage()).append('\n');
            }
            if (sb.length() <= 0) {
                sb.append(operateResult.getMessage());
            }
            ErrorCode ec = new ErrorCode("save", sb.toString());
            throw new KDBizException(ec);
        }
        // Reloads the saved record by its new primary key with the standard version fields, so the
        // caller gets the persisted object.
        List<Object> addPkIds = operateResult.getSuccessPkIds();
        return getCurrentVersionByFilter(new QFilter("id", QCP.in, addPkIds));
    }

    /**
     * The patterns are tried in order by DateUtils.parseDate. The array is built once at class
     * initialization, so the localized second pattern is read from resources only once.
     */
    private static String[] parsePatterns = {"yyyy-MM-dd", getDateFormat(), "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm", "yyyy/MM/dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyyMMdd"};

    private static String getDateFormat() {
        return ResManager.loadKDString("yyyy年MM月dd日", "BOMVersionUtil_7", "mmc-pdm-common", new Object[0]);
    }

    /**
     * Returns null for null input. Otherwise the first pattern that parses the string wins, and a
     * ParseException is thrown when none does.
     */
    public static Date parseDate(String str) throws ParseException {
        if (str == null) {
            return null;
        }
        return DateUtils.parseDate(str, parsePatterns);
    }

    /**
     * 获取默认版本规则
     * <p>
     * 根据类型获取对应的默认规则。
     *
     * @return
     */
    public static DynamicObject getDefaultVersionRule(String type) {
        // 根据类型，指定不同的默认规则字段
        String defField = "isdefault";
        // Each type has its own default flag on the rule: isdefault for A and any unlisted type,
        // isdefaultroute for B, isdefaultprograme for C.
        if ("B".equals(type)) {
            defField = "isdefaultroute";
        } else if ("C".equals(type)) {
            defField = "isdefaultprograme";
        }

        QFilter qFilterStatus = new QFilter("status", QCP.equals, "C");
        QFilter qFilterEnable = new QFilter("enable", QCP.equals, "1");
        // 添加版本类型过滤
        QFilter qFilterType = new QFilter("multype", QCP.like, "%" + type + "%");
        QFilter qFilterDefault = new QFilter(defField, QCP.equals, true);
        // Reads through the cache and returns one rule with its id, number and entry versions, or
        // null when none qualifies.
        return BusinessDataServiceHelper.loadSingleFromCache(KEY_ENTITY_RULE, "id,number,entryentity.version"
                , new QFilter[]{qFilterDefault, qFilterStatus, qFilterEnable, qFilterType});
    }

    /**
     * Tells whether a version already referenced by an entry still exists in the database, so a
     * stale reference counts as absent.
     */
    public static boolean isExistsVersionId(Object versionId) {
        QFilter qfilter = new QFilter("id", QCP.equals, versionId);
        return QueryServiceHelper.exists(KEY_ENTITY_VERSION
                , new QFilter[]{qfilter});
    }

    /**
     * Only version control B takes the org from the entry's own route (when the bill's change type
     * is B) or its BOM (otherwise). Every other control value uses the ECN bill's org.
     */
    public static DynamicObject getOrg(DynamicObject pentry, DynamicObject ecnBill) {
        DynamicObject org = ecnBill.getDynamicObject("org");
        String versionCtr = pentry.getString("entryversioncontrol");
        if ("B".equals(versionCtr)) {
            if ("B".equals(ecnBill.getString("changetype"))) {
                DynamicObject route = pentry.getDynamicObject("pentryroute");
                return route.getDynamicObject("createorg");
            } else {
                DynamicObject bom = pentry.getDynamicObject("pentrybom");
                return bom.getDynamicObject("createorg");
            }
        }
        return org;
    }

    /**
     * 获取BOM类型的默认版本规则
     *
     * @param bomtype
     * @return
     */
    public static DynamicObject getBomTypeDefVersionRule(DynamicObject bomtype) {
        if (bomtype != null) {
            DynamicObject bomtypeNew = bomtype;
            // When the passed BOM type lacks either field, it is reloaded from mpdm_bomtype with
            // just those two fields.
            if (!bomtype.containsProperty("isversion") || !bomtype.containsProperty("versionrule")) {
                bomtypeNew = BusinessDataServiceHelper.loadSingleFromCache(bomtype.getPkValue(),
                        "mpdm_bomtype", "isversion,versionrule");
            }
            boolean isversion = bomtypeNew.getBoolean("isversion");
            DynamicObject versionRule = bomtypeNew.getDynamicObject("versionrule");
            // The type's rule counts only when versioning is switched on for that BOM type.
            DynamicObject versionRuleNew = (isversion && versionRule != null) ? versionRule : null;
            if (versionRuleNew != null) {
                // The rule is reloaded so callers get the same fields that getDefaultVersionRule
                // returns.
                return BusinessDataServiceHelper.loadSingleFromCache(KEY_ENTITY_RULE, "id,number,entryentity.version"
                        , new QFilter[]{new QFilter("id", QCP.equals, versionRuleNew.getPkValue())});
            }
        }
        return null;
    }

    /**
     * 判断前一版版本规则是否相同
     */
    public static boolean checkIsSameRule(DynamicObject newrule, DynamicObject oldVersion) {
        // A missing argument on either side counts as the same rule. The check fails only when
        // both are present and the rule ids differ.
        if (newrule != null && oldVersion != null) {
            DynamicObject oldRule = getVersionRule(oldVersion);
            return newrule.getPkValue().equals(oldRule.getPkValue());
        }
        return true;
    }

    /**
     * 根据版本取版本规则
     */
    public static DynamicObject getVersionRule(DynamicObject oldVersion) {
        DynamicObject oldVersionNew = oldVersion;
        // A version loaded without the rule field is reloaded by id through getCurrentVersionById.
        if (!oldVersion.containsProperty(KEY_BOMVERSIONRULE)) {
            oldVersionNew = getCurrentVersionById(oldVersion.getLong("id"));
        }
        return oldVersionNew.getDynamicObject(KEY_BOMVERSIONRULE);
    }

    /**
     * 是否需要生成版本
     */
    public static boolean isNeedVersion(boolean isBomChange, DynamicObject ecnBill, DynamicObject pentry) {

        DynamicObject bomType = pentry.getDynamicObject("bomtype");
        // 优先获取proentrymaterialid字段值，为空时取proentrymaterial的masterid并回写到proentrymaterialid
        DynamicObject pmaterial = pentry.getDynamicObject("proentrymaterialid");
        // proentrymaterial must be set whenever proentrymaterialid is empty. The entry is changed
        // in place, so later readers see the filled field.
        if (null == pmaterial) {
            pmaterial = pentry.getDynamicObject("proentrymaterial").getDynamicObject("masterid");
            pentry.set("proentrymaterialid", pmaterial);
        }
        // 0 marks a missing material, so the positive-id check below fails.
        Long pmaterialPkId = 0L;
        if (pmaterial != null) {
            pmaterialPkId = (Long) pmaterial.getPkValue();
        }

        // getOrg must return an org, and its primary key is cast to Long.
        DynamicObject org = getOrg(pentry, ecnBill);
        Long orgpk = (Long) org.getPkValue();

        // For BOM changes, a version is needed when the material and org ids are positive and
        // either the material or the BOM type has versioning enabled. For route changes, only the
        // org's route-version parameter decides.
        if (isBomChange) {
            // 父项物料启用BOM版本管理或BOM类型启用版本时需要版本
            boolean isVersion = MMCUtils.getDynamicObjectBooleanData(bomType, "isversion");
            boolean isenablematerialversion = MMCUtils.getDynamicObjectBooleanData(pmaterial,
                    "isenablematerialversion");

            return pmaterialPkId > 0 && orgpk > 0 && (isenablematerialversion || isVersion);
        } else {
            // 根据组织参数判断是否启用工艺路线版本
            return isRouteVsersion(orgpk);

        }
    }

    /**
     * @param ecnBill ECN变更单
     * @param pentrys 父项物料集合
     */
    public static String createBomVersionByECN(DynamicObject ecnBill, DynamicObjectCollection pentrys) {
        // flag turns false on the first failure, which stops the loop and triggers the deletion
        // below.
        boolean flag = true;
        String errorMsg = "";
        int size = pentrys.size();
        List<Object> newversionIds = new ArrayList<>(size);
        String ecnbillno = ecnBill.getString("billno");
        Long ecnbillId = (Long) ecnBill.getPkValue();
        for (int k = 0; k < size; k++) {
            DynamicObject pentry = pentrys.get(k);
            DynamicObject mater = pentry.getDynamicObject("proentrymaterialid");
            DynamicObject pentrynewver = pentry.getDynamicObject("pentrynewversion");
            // Entries without a material are skipped. So are entries whose new version still
            // exists in the database, so rerunning over the same bill creates nothing twice.
            if (mater != null && (pentrynewver == null || !isExistsVersionId(pentrynewver.getPkValue()))) {
                String versionCtr = pentry.getString("entryversioncontrol");
                // Only entries with version control B or D that pass isNeedVersion get a version.
                if (("B".equals(versionCtr) || "D".equals(versionCtr))) {
                    if (!isNeedVersion(true, ecnBill, pentry)) {
                        continue;
                    }
                } else {
                    continue;
                }
                DynamicObject org = getOrg(pentry, ecnBill);
                DynamicObject pentrynewversion;
                try {
                    // On success, the version is written back to the entry. Its id is recorded for
                    // deletion if a later entry fails, unless it is a version reused from an
                    // earlier run.
                    boolean isNew = getNextVersionByECN(org, mater, ecnbillno, "A") == null;
                    pentrynewversion = createMaterialVersion(org, mater, pentry.getDynamicObject("bomtype"), ecnbillno, ecnbillId);
                    pentry.set("pentrynewversion", pentrynewversion);
                    if (isNew) {
                        newversionIds.add(pentrynewversion.getPkValue());
                    }
                } catch (KDBizException exp) {
                    flag = false;
                    errorMsg = exp.getMessage();
                    if (kd.bos.util.StringUtils.isEmpty(errorMsg)) {
                        errorMsg = PlatformUtils.getSimpleExceptionString(exp);
                    }
                    logger.error(exp);
                    break;
                }
            }
        }
        if (!flag) {
            //创建失败，删除本次已经创建好的物料版本
            if (!newversionIds.isEmpty()) {
                // Deletes by id every version recorded in this run.
                DeleteServiceHelper.delete(KEY_ENTITY_VERSION, new QFilter[]{new QFilter("id", QCP.in, newversionIds)});
            }
        }
        // An empty string means success; otherwise this is the failure's message.
        return errorMsg;
    }

    /**
     * 根据物料参数，生成物料版本
     *
     * @param org
     * @param mater
     * @param bomType
     * @param ecnbillno
     * @param ecnbillId
     * @return
     */
    private static DynamicObject createMaterialVersion(DynamicObject org, DynamicObject mater, DynamicObject bomType,
                                                       String ecnbillno, Long ecnbillId) {
        // 先校验有没有版本
        // 对物料进行锁的处理
        String lockKey = "mmc_bomversion_" + (mater == null ? 0 : mater.getPkValue());
        // The lock key and name both come from the material id, so concurrent creations for the
        // same material are serialized. A null material uses 0 in the key.
        DLock lock = DLock.create(lockKey, lockKey);
        // lock() waits for the lock, and the finally block releases it even when creation throws.
        lock.lock();
        try {
            // Inside the lock, a type A version already created for this material and ECN number
            // is reused.
            DynamicObject pentrynewversion = getNextVersionByECN(org, mater, ecnbillno, "A");
            if (pentrynewversion == null) {
                // Uses the BOM type's rule. A null rule makes autoCreateVersion fall back to the
                // default type A rule.
                DynamicObject rule = getBomTypeDefVersionRule(bomType);

                pentrynewversion = BOMVersionUtil.autoCreateBOMVersion(org, mater, rule, null, null, ecnbillno,
                        ecnbillId);
            }
            return pentrynewversion;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @param ecnBill ECN变更单
     * @param pentrys 父项物料集合
     */
    public static String createRouteVersionByECN(DynamicObject ecnBill, DynamicObjectCollection pentrys) {
        boolean flag = true;
        String errorMsg = "";
        int size = pentrys.size();
        List<Object> newversionIds = new ArrayList<>(size);
        String ecnbillno = ecnBill.getString("billno");
        Long ecnbillId = (Long) ecnBill.getPkValue();
        for (int k = 0; k < size; k++) {
            DynamicObject pentry = pentrys.get(k);
            String versionCtr = pentry.getString("entryversioncontrol");
            // Unlike the BOM variant, the version control check runs before reading the material.
            if (!("B".equals(versionCtr) || "D".equals(versionCtr))) {
                continue;
            }
            DynamicObject mater = pentry.getDynamicObject("proentrymaterialid");
            // Route versions are kept in pentrynewrtversion, separate from BOM versions.
            DynamicObject pentrynewver = pentry.getDynamicObject("pentrynewrtversion");
            if (mater != null && (pentrynewver == null || !isExistsVersionId(pentrynewver.getPkValue()))) {
                // With false, isNeedVersion consults only the org's route-version parameter.
                if (isNeedVersion(false, ecnBill, pentry)) {
                    DynamicObject org = getOrg(pentry, ecnBill);
                    // An existing type B version for this material and ECN number is reused
                    // without a lock and is not added to the deletion list.
                    DynamicObject pentrynewversion = getNextVersionByECN(org, mater, ecnbillno, "B");
                    if (pentrynewversion != null) {
                        pentry.set("pentrynewrtversion", pentrynewversion);
                    } else {
                        try {
                            // Passes a null rule so the default type B rule is used.
                            pentrynewversion = autoCreateRouteVersion(org, mater, null, null, null, ecnbillno,
                                    ecnbillId);
                            pentry.set("pentrynewrtversion", pentrynewversion);
                        } catch (KDBizException exp) {
                            flag = false;
                            errorMsg = exp.getMessage();
                            if (kd.bos.util.StringUtils.isEmpty(errorMsg)) {
                                errorMsg = PlatformUtils.getSimpleExceptionString(exp);
                            }
                            logger.error(exp);
                            break;
                        }
                        // Only versions created in this loop are recorded for deletion on failure.
                        newversionIds.add(pentrynewversion.getPkValue());
                    }
                }
            }
        }
        if (!flag) {
            //创建失败，删除本次已经创建好的物料版本
            if (!newversionIds.isEmpty()) {
                // Deletes by id every route version recorded in this run.
                DeleteServiceHelper.delete(KEY_ENTITY_VERSION, new QFilter[]{new QFilter("id", QCP.in, newversionIds)});
            }
        }
        return errorMsg;
    }

    /**
     * 产品参数生成新版本
     *
     * @param bom       产品工艺参数对象
     * @param material
     * @param ecnbillId
     * @param ecnbillno
     * @return
     */
    public static DynamicObject createBomEntryVersion(DynamicObject bom, DynamicObject material, Long ecnbillId,
                                                      String ecnbillno) {
        // A null BOM returns null before the material is used.
        if (bom == null) {
            return null;
        }
        DynamicObject createorg = bom.getDynamicObject("createorg");
        DynamicObject rule = getBomTypeDefVersionRule(bom.getDynamicObject("type"));
        if (rule == null) {
            rule = BOMVersionUtil.getDefaultVersionRule("A");
            if (rule == null) {
                throw new KDBizException(new ErrorCode("rule", String.format(ResManager.loadKDString("未找到默认版本规则，无法创建%1$s版本。",
                        "BOMVersionUtil_5", "mmc-pdm-common", new Object[0]), getTypeName("A"))));
            }
        }
        // The new version is effective from now and invalid at the fixed default date.
        Date validdate = new Date();
        Date invaliddate = getInValidDate(null);

        // bomversion部分的处理
        // 加锁，先判断数据库是不是存在，存在不新建
        String lockKey = "mmc_bomversion_" + material.getPkValue();
        // Uses the same lock key as createMaterialVersion, so both paths serialize version
        // creation for one material.
        DLock lock = DLock.create(lockKey, lockKey);
        lock.lock();
        try {
            // Looks for the current type A version with the highest entry sequence under this
            // rule, and creates one only when none is found.
            DynamicObject newBomVersion = getBomVersionByMaterial((Long) createorg.getPkValue(),
                    (Long) material.getPkValue(), (Long) rule.getPkValue());
            if (newBomVersion == null) {
                //不存在可用版本时，才创建新的数据
                newBomVersion = BOMVersionUtil.autoCreateBOMVersion(createorg, material, rule, validdate, invaliddate,
                        ecnbillno, ecnbillId);
            }
            return newBomVersion;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获得单据初次生效版本（主要应用在各类单据单据生成初始BOM版本号时引用）
     *
     * @param org
     * @param material
     * @return
     */
    public static DynamicObject getInitVersion(DynamicObject org, DynamicObject material, String type, DynamicObject versionRule) {
        // A missing org or material gives null.
        if (material == null || org == null) {
            return null;
        }
        if (versionRule == null) {
            versionRule = BOMVersionUtil.getDefaultVersionRule(type);
        }
        // Passing false orders candidates by descending entry sequence.
        return (versionRule == null) ? null : getVersion(org, material, versionRule, type, false);
    }

    /**
     * 获得单据的版本
     *
     * @param org      当前组织
     * @param material 当前物料
     * @param type     类型 A=BOM B=工艺路线
     * @param ascending true=升序 false=降序
     * @return
     */
    public static DynamicObject getVersion(DynamicObject org, DynamicObject material, DynamicObject versionRule,
                                           String type, boolean ascending) {
        // Filters versions of the given material, rule and type with status C and enable 1.
        QFilter qFilter = new QFilter(KEY_MATERIAL, QCP.equals, material.getPkValue());
        qFilter.and(new QFilter(KEY_BOMVERSIONRULE, QCP.equals, versionRule.getPkValue()));
        qFilter.and(new QFilter("status", QCP.equals, "C"));
        qFilter.and(new QFilter("enable", QCP.equals, "1"));
        qFilter.and(new QFilter(KEY_TYPE, QCP.equals, type));

        // Keeps only versions effective now: effectdate at or before now and invaliddate after
        // now.
        Date date = new Date();
        QFilter qFilter_date = new QFilter("effectdate", QCP.less_equals, date);
        qFilter_date.and(new QFilter("invaliddate", QCP.large_than, date));

        // true leaves the default ascending order; false appends desc.
        String orderBy = "versionname.entryseq " + (ascending ? "" : "desc");

        DynamicObjectCollection coll = QueryServiceHelper.query(KEY_ENTITY_VERSION,
                "id,name,versionname.entryseq entryseq", new QFilter[]{qFilter, qFilter_date}, orderBy);
        // The set feeds the usage query, while the list keeps the query order for the scan.
        Set<Long> versionIdSet = coll.stream().map(p -> p.getLong("id")).collect(Collectors.toSet());
        if (versionIdSet == null || versionIdSet.isEmpty()) {
            return null;
        }
        List<Long> versionIdList = coll.stream().map(p -> p.getLong("id")).collect(Collectors.toList());

        Set<Long> usedVersionIdSet = getUsedVersionId((Long) material.getPkValue(), org.getLong("id"),
                versionIdSet, type);

        // Picks the last unused version before the first used one in query order. Example in
        // descending order: ids [30, 20, 10] with 20 used gives 30; with 30 used, the result is 0
        // and so null.
        Long maxVersionId = getNotUsedVersionId(versionIdList, usedVersionIdSet);
        return (maxVersionId == null || maxVersionId.equals(0L)) ? null : getCurrentVersionById(maxVersionId);
    }

    // 按顺序取第一个已使用版本之前的版本id，没有时返回0L
    public static Long getNotUsedVersionId(List<Long> versionIdList, Set<Long> routeVersionIdSet) {
        // maxSeq tracks the index of the last unused id seen. Hitting a used id sets it to the
        // previous index and stops. Example: [5, 6, 7] with none used ends at index 2 and returns
        // 7; with 5 used it ends at -1 and returns 0. An empty list also returns 0.
        int maxSeq = -1;
        int size = versionIdList.size();
        for (int i = 0; i < size; i++) {
            Long id = versionIdList.get(i);
            if (routeVersionIdSet.contains(id)) {
                maxSeq = i - 1;
                break;
            } else {
                maxSeq = i;
            }
        }
        return (maxSeq >= 0) ? versionIdList.get(maxSeq) : Long.valueOf(0L);
    }

    public static Set<Long> getUsedVersionId(Long materialId, Long orgId, Set<Long> versionIdSet, String type) {
        // Type A checks pdm_mftbom by materialid and version; any other type checks pdm_route by
        // material and routeversion.
        String materialIdField = "A".equalsIgnoreCase(type) ? "materialid" : KEY_MATERIAL;
        String versionIdField = "A".equalsIgnoreCase(type) ? "version" : "routeversion";
        String entityNumber = "A".equalsIgnoreCase(type) ? "pdm_mftbom" : "pdm_route";
        QFilter qFilter = new QFilter(materialIdField, QCP.equals, materialId);
        qFilter.and(new QFilter(versionIdField, QCP.in, versionIdSet));

        // The org's base-data filter is added only when the matching parameter says versions are
        // taken per org.
        if ("A".equalsIgnoreCase(type)) {
            if (queryBomVersionByOrg()) {
                qFilter.and(BaseDataServiceHelper.getBaseDataFilter(entityNumber, orgId));
            }
        } else {
            if (queryRouteVersionByOrg()) {
                qFilter.and(BaseDataServiceHelper.getBaseDataFilter(entityNumber, orgId));
            }
        }

        DynamicObjectCollection versionColl = QueryServiceHelper.query(entityNumber, versionIdField,
                new QFilter[]{qFilter}, "");
        // Returns the ids of versions referenced by at least one BOM or route record.
        return versionColl.stream().map(p -> p.getLong(versionIdField)).collect(Collectors.toSet());
    }

    /**
     * 获取当前版本
     *
     * @param id
     * @return
     */
    public static DynamicObject getCurrentVersionById(Long id) {
        QFilter qFilter = new QFilter("id", QCP.equals, id);
        return getCurrentVersionByFilter(qFilter);
    }

    public static DynamicObject getCurrentVersionByFilter(QFilter qfilter) {
        // Loads the first matching version with the standard field list. Every lookup in this
        // class that returns a full version goes through here.
        return BusinessDataServiceHelper.loadSingle(KEY_ENTITY_VERSION, getVersionSelectProperties(),
                new QFilter[]{qfilter});
    }

    /**
     * 获取检索版本需要的数据
     *
     * @return
     */
    private static String getVersionSelectProperties() {
        // Any field a caller reads from a returned version must be in this list; for example,
        // getVersionRule relies on bomversionrule being loaded.
        StringBuilder sb = new StringBuilder();
        sb.append("id");
        sb.append(',');
        sb.append(KEY_NUMBER);
        sb.append(',');
        sb.append(KEY_NAME);
        sb.append(',');
        sb.append(KEY_MATERIAL);
        sb.append(',');
        sb.append("ecnbillno");
        sb.append(',');
        sb.append("srcbillid");
        sb.append(',');
        sb.append(KEY_BOMVERSIONRULE);

        return sb.toString();
    }

    /**
     * Joins the material number, rule number, a type word and the version name with hyphens. Type
     * B gives route, C gives formula, and anything else gives bom.
     */
    private static String getAutoVersionNumber(String materialNumber, String ruleNumber, String version, String type) {
        StringBuilder versionNumber = new StringBuilder();
        versionNumber.append(materialNumber);
        versionNumber.append('-');
        versionNumber.append(ruleNumber);
        versionNumber.append('-');
        versionNumber.append("B".equals(type) ? "route" : "C".equals(type) ? "formula" : "bom");
        versionNumber.append('-');
        versionNumber.append(version);
        return versionNumber.toString();
    }

    public static boolean isRouteVsersion(Long orgId) {
        // Reads the fmm parameter isopenrouteversion for the org.
        return getBizAppParam(orgId, "isopenrouteversion", "fmm");
    }

    public static boolean getBizAppParam(Long orgId, String paramNumber, String bizAppNum) {
        // 获取参数
        AppParam appParam = new AppParam();
        // 所属业务组件
        DynamicObject bizApp = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id,orgfunc",
                new QFilter[]{new QFilter("number", "=", bizAppNum)});
        appParam.setAppId(bizApp.getString("id"));
        // 组织视图及所属组织
        appParam.setViewType(bizApp.getString("orgfunc"));
        appParam.setOrgId(orgId);
        appParam.setActBookId(0L);
        Map<String, Object> appParams = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        // A parameter absent from the map counts as false; the stored value is cast to Boolean.
        return (Boolean) appParams.getOrDefault(paramNumber, false);
    }

    public static boolean isAutoGenEntryVersion(Long orgId) {
        // Reads the fmm parameter bomsubmitautogenvera for the org.
        return getBizAppParam(orgId, "bomsubmitautogenvera", "fmm");
    }

    public static boolean isAutoGenCopEntryVersion(Long orgId) {
        // Reads the fmm parameter bomsubmitautogenverb for the org.
        return getBizAppParam(orgId, "bomsubmitautogenverb", "fmm");
    }

    /** 是否按组织取BOM版本 */
    public static boolean queryBomVersionByOrg() {
        // getUsedVersionId uses this to decide whether the used-BOM-version check is scoped to an
        // org.
        return PdmParamSetHelper.getBooleanParamValue("BOM_Ver_Org_Seq");
    }

    /** 是否按组织取工艺路线版本 */
    public static boolean queryRouteVersionByOrg() {
        // getUsedVersionId uses this to decide whether the used-route-version check is scoped to
        // an org.
        return PdmParamSetHelper.getBooleanParamValue("Route_Ver_Org_Seq");
    }

    /**
     * 处理失效日期
     *
     * @param invaliddate
     * @return
     */
    public static Date getInValidDate(Date invaliddate) {
        // Null becomes the fixed date parsed from the literal, and a non-null date is returned
        // unchanged. If parsing throws, the error is only logged and null is returned.
        if (invaliddate == null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                invaliddate = sdf.parse("2999-12-31");
            } catch (ParseException e) {
                logger.error("SimpleDateFormat ParseException", e);
            }
        }
        return invaliddate;
    }

    /**
     * @param orgID
     * @param materialID
     * @param versionRuleId
     * @return
     */
    private static QFilter[] buildQFilter(Long orgID, Long materialID, Long versionRuleId) {
        // Builds one chained filter for type A versions of the material with enable 1 and status C
        // that are effective now.
        Date date = new Date();
        QFilter qFilterMater = new QFilter(KEY_MATERIAL, QCP.equals, materialID);
        qFilterMater.and(new QFilter("enable", QCP.equals, "1"));
        qFilterMater.and(new QFilter("status", QCP.equals, "C"));
        qFilterMater.and(new QFilter("effectdate", QCP.less_equals, date));
        qFilterMater.and(new QFilter("invaliddate", QCP.large_than, date));
        qFilterMater.and(new QFilter(KEY_TYPE, QCP.equals, "A"));
        // The rule condition is added only for a non-null, non-zero rule id; otherwise versions
        // under any rule match.
        if (versionRuleId != null && !versionRuleId.equals(0L)) {
            qFilterMater.and(new QFilter(KEY_BOMVERSIONRULE, QCP.equals, versionRuleId));
        }

        return new QFilter[]{qFilterMater};
    }

    /**
     * 根据物料获取最新的bom版本对象
     *
     * @return
     */
    public static DynamicObject getBomVersionByMaterial(Long orgID, Long materialID, Long versionRuleId) {
        // The id stays 0 when no row matches, which leads to a null result.
        Long id = 0L;
        // Sorting by rule-entry sequence descending and cutting to one row with top(1) leaves the
        // id of the version with the highest sequence.
        try (DataSet ds = QueryServiceHelper.queryDataSet("mmc-BomversionUtil-getBomVersionByMaterial", KEY_ENTITY_VERSION,
                "id,versionname.entryseq entryseq", buildQFilter(orgID, materialID, versionRuleId),
                "versionname.entryseq desc").top(1)) {
            while (ds.hasNext()) {
                Row arow = ds.next();
                id = arow.getLong("id");
            }
        }
        return id.equals(0L) ? null : getCurrentVersionById(id);
    }
}
