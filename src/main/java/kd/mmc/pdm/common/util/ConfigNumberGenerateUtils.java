/*
 * Generates configuration numbers for one variant row of a product configurator document
 * (pdm_productconfig or pdm_productconfigure) and saves each number as a bd_configuredcode record.
 * autoGenerateConfigNumer first validates the document and its plan's custom rule with
 * checkParamCodeRule. It then calls getSnCodeNumNoRepeat, which repeats getSns and getSnCodeNum
 * until the number is not already stored. getSnCodeNum turns the rule rows into a CodeRuleBean
 * through buildCodeInfo, which reads each attribute value with readDOFiled and getLotPropValue and
 * then fits it with delUseMode and delString2LowUp. When the rule has a serial item,
 * setMaxSerialNum reads and advances a counter in pdm_confcode_maxserial before the number strings
 * are put together.
 */
package kd.mmc.pdm.common.util;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pdm.common.enums.CodeRuleFormatEnum;
import kd.mmc.pdm.common.enums.CodeTypeItemEnum;
import kd.mmc.pdm.common.enums.UseModeEnum;
import kd.mmc.pdm.common.objectbeen.CodeRuleBean;
import kd.mmc.pdm.common.objectbeen.CodeRuleEntryBean;

/**
 * 配置号工具类
 */
public class ConfigNumberGenerateUtils {

    private static final Log log = LogFactory.getLog(ConfigNumberGenerateUtils.class);
    /**
     * 规则实体
     */
    private static final String CODE_RULE_ENTITY = "bd_configcoderule";  // 配置号规则实体
    /**
     * 规则分录
     */
    private static final String RULE_ENTRY = "entryentity";      // 规则分录
    /**
     * 规则编码
     */
    private static final String RULE_NUMBER = "number";      // 编码

    private static String materialKey = "";

    /**
     * 获取规则实体单据
     *
     * @param ruleID         规则单据内码
     * @param ruleEntityName 实体名
     * @return
     */
    public static DynamicObject getRule(long ruleID, String ruleEntityName) {
        // A negative id or a missing entity name returns null without a database call; an id of 0
        // still reaches loadSingle.
        if ((ruleID < 0) || StringUtils.isEmpty(ruleEntityName)) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(ruleID, ruleEntityName);
    }

    /**
     *
     * @param productConfigDO
     *            单据
     * @return 行索引
     */
    private static int getEntryRowNum(DynamicObject productConfigDO, int seqParams) {
        // Returns the 1-based position of the first treeentryentity row whose seq equals
        // seqParams, or -1 when no row matches. For example, rows with seq 3, 5 and 7 and
        // seqParams 5 give 2. Callers index the collection with this position minus one, not with
        // the seq.
        int retNum = -1;
        DynamicObjectCollection productConfigEntryDOC = productConfigDO.getDynamicObjectCollection("treeentryentity");
        for (int i = 0; i < productConfigEntryDOC.size(); i++) {
            DynamicObject entryObj = productConfigEntryDOC.get(i);
            int seq = entryObj.getInt("seq");
            if (seq == seqParams) {
                retNum = (i + 1);
                break;
            }
        }
        return retNum;
    }

    /**
     * @param productConfigDO 业务对象
     * @param sourceBillName  源单实体名称
     * @description: 自动生成配置号。
     */
    public static JSONObject autoGenerateConfigNumer(DynamicObject productConfigDO, String sourceBillName, Map<String, Object> params) {
        // Delegates to the four-argument overload with a null BOM version.
        return autoGenerateConfigNumer(productConfigDO, null, sourceBillName, params);
    }


    /**
     * @param productConfigDO 业务对象
     * @param sourceBillName  源单实体名称
     * @description: 自动生成配置号。
     */
    public static JSONObject autoGenerateConfigNumer(DynamicObject productConfigDO, DynamicObject bomVersion, String sourceBillName, Map<String, Object> params) {
        // The result maps the requested ventryseq, as a string key, to the pk of the saved
        // bd_configuredcode record. It stays empty whenever no number is generated or saved.
        JSONObject result = new JSONObject();

        if (productConfigDO == null) {
            log.info("RuleResolveUtils->autoGenerateConfigNumer：产品配置对象为空！");
            throw new KDBizException(ResManager.loadKDString("产品配置对象为空。", "ConfigNumberGenerateUtils_0", "mmc-pdm-common"));
        }

        // Only the two configurator entity types are accepted, so any other document fails before
        // any rule lookup.
        if (!StringUtils.equals(productConfigDO.getDataEntityType().getName(), "pdm_productconfig") &&
                !StringUtils.equals(productConfigDO.getDataEntityType().getName(), "pdm_productconfigure")) {
            log.info("RuleResolveUtils->autoGenerateConfigNumer：非产品配置器对象（对象类型不匹配）。");
            throw new KDBizException(ResManager.loadKDString("非产品配置器对象（对象类型不匹配）。", "ConfigNumberGenerateUtils_1", "mmc-pdm-common"));
        }

        // 产品配置方案
        DynamicObject configPlanDO = MMCUtils.getDynamicObjectDynamicObjectData(productConfigDO, "productconfigplan");
        // 自定义编码规则
        DynamicObject customCodeRuleDO = MMCUtils.getDynamicObjectDynamicObjectData(configPlanDO, "customcoderule");

        DynamicObject codeRuleDO = null;
        // The plan's rule reference is reloaded in full from bd_configcoderule so that its entry
        // rows, number and enable flag can be read. With no custom rule, codeRuleDO stays null and
        // checkParamCodeRule throws.
        if (customCodeRuleDO != null) {
            Object pkValue = customCodeRuleDO.getPkValue();
            codeRuleDO = BusinessDataServiceHelper.loadSingle(pkValue, CODE_RULE_ENTITY);
        }

        int vEntrySeq = -1; // 当前分录 - 行号
        int entrySeq = -1;
        // ventryseq carries a seq value and is turned into a 1-based row position. entrySeq keeps
        // the raw seq for the result key. A value that is not an Integer, such as a Long, is
        // ignored and leaves both at -1.
        if (params != null && params.get("ventryseq") instanceof Integer) {
            entrySeq = (int) params.get("ventryseq");
            vEntrySeq = ConfigNumberGenerateUtils.getEntryRowNum(productConfigDO, entrySeq);
        }
        // 当前分录 - 内码
        int vEntryPK = -1;
        if (params != null && params.get("ventrypk") instanceof Integer) {
            vEntryPK = (int) params.get("ventrypk");
        }

        // 变型明细
        DynamicObjectCollection productConfigEntryDOC = productConfigDO.getDynamicObjectCollection("treeentryentity");

        DynamicObject entryMaterialDO = null;
        if (productConfigEntryDOC != null && !productConfigEntryDOC.isEmpty()) {
            // The entry material is read only when the position lies inside the collection. If the
            // seq matched no row, the material stays null and checkParamCodeRule skips its
            // configproperties check.
            if (vEntrySeq > 0 && vEntrySeq <= productConfigEntryDOC.size()) {
                DynamicObject entryDO = productConfigEntryDOC.get(vEntrySeq - 1);
                if (entryDO != null) {
                    entryMaterialDO = entryDO.getDynamicObject("entrymaterial");
                }
            }
            // checkParamCodeRule either throws, returns false (the row's material has
            // configproperties "1"), or returns true. The method returns the empty result on
            // false, when no ventryseq was given, or when there are no variant rows. Generation
            // therefore only continues for one specific row that passed every check.
            boolean checkCodeRuleFlag = checkParamCodeRule(productConfigDO, configPlanDO, codeRuleDO, entryMaterialDO, result);
            if (checkCodeRuleFlag) {
                if (entrySeq == -1) {
                    return result;
                }
            } else {
                return result;
            }
        } else
            return result;

        // 源单主键
        Object sourcebillID = null;
        if (params != null && params.get("sbillid") != null) {
            sourcebillID = params.get("sbillid");
        }
        String sourcebillEntity = "";
        // The source entity is taken from the explicit argument first, then from a String
        // "sbillentityname" in params, and otherwise defaults to pdm_productconfig.
        if (StringUtils.isNotEmpty(sourceBillName)) {
            sourcebillEntity = sourceBillName;
        } else if (params != null && params.get("sbillentityname") instanceof String) {
            sourcebillEntity = String.valueOf(params.get("sbillentityname"));
        } else {
            sourcebillEntity = "pdm_productconfig"; // 默认产品配置器
        }
        // 源单 分录
        int sEntrySeq = -1;
        // Without an explicit sentryseq, only a pdm_productconfig source reuses the current row
        // position. Any other source entity keeps -1, so seq-based lookups in readDOFiled and
        // getLotPropValue find no row.
        if (params != null && params.get("sentryseq") instanceof Integer) {
            sEntrySeq = (int) params.get("sentryseq");
        } else {
            if (StringUtils.equals(sourcebillEntity, "pdm_productconfig")) {
                // 产品配置器存在变型明细，遍历时默认源单分录和当前分录一致
                sEntrySeq = vEntrySeq;
            }
        }
        // 源单分录内码
        Object sentryPK = null;
        if (params != null && params.get("sentrypk") != null) {
            sentryPK = params.get("sentrypk");
        }

        // These keys are read downstream. getSnCodeNum uses snrule and size, and passes sentryseq
        // as the seq for every rule item. buildCodeInfo uses sourcebillentity, sourcebillid,
        // ventrypk and sentrypk. A size of 1 produces exactly one number per call.
        Map<String, Object> param = new HashMap<String, Object>(16);
        param.put("snrule", codeRuleDO);
        param.put("size", 1);
        param.put("sourcebillid", sourcebillID);
        param.put("sourcebillentity", sourcebillEntity);
        param.put("sentryseq", sEntrySeq);// 源单分录
        param.put("sentrypk", sentryPK);// 源单分录内码
        param.put("ventryseq", vEntrySeq);// 当前分录
        param.put("ventrypk", vEntryPK);// 当前分录内码

        // The retry counter starts at 0; getSnCodeNumNoRepeat stops retrying after it reaches 25.
        List<String> sns = ConfigNumberGenerateUtils.getSnCodeNumNoRepeat(productConfigDO, param, 0);
        Long resultPK = -1L;
        // If the seq was not found among the rows, vEntrySeq is -1. A number may still have been
        // generated, and its serial consumed, but nothing is saved and the result stays empty.
        if ((vEntrySeq > 0) && (sns != null && !sns.isEmpty())) {
            String configNumber = sns.get(0);
            // 保存配置号
            DynamicObjectCollection entryDOC = productConfigDO.getDynamicObjectCollection("treeentryentity");
            DynamicObject entryDO = entryDOC.get(vEntrySeq - 1);
            if (entryDO != null) {
                DynamicObject entrymaterial = entryDO.getDynamicObject("entrymaterial");
                // A new record is built with createtype 2, status "C", enable 1, the current user
                // and the current time. It goes through the "save" operation, so the entity's
                // operation validations run instead of a direct write.
                DynamicObject configCodeDO = ORM.create().newDynamicObject("bd_configuredcode");
                configCodeDO.set("material", entrymaterial);
                configCodeDO.set("createtype", 2);
                configCodeDO.set("number", configNumber);
                configCodeDO.set("status", "C");
                configCodeDO.set("enable", 1);
                configCodeDO.set("creator", RequestContext.get().getUserId());
                configCodeDO.set("createtime", new Date());
                OperationResult operationResult = OperationServiceHelper.executeOperate("save", "bd_configuredcode", new DynamicObject[]{configCodeDO}, OperateOption.create());
                boolean success = operationResult.isSuccess();
                if (!success) {
                    // All error and validation messages are joined with newlines into one
                    // exception text. When the failed result carries no messages, a shorter
                    // message naming only the number is thrown.
                    List<IOperateInfo> errorValidateInfos = operationResult.getAllErrorOrValidateInfo();
                    if (errorValidateInfos != null && !errorValidateInfos.isEmpty()) {
                        StringBuilder infoMessage = new StringBuilder();
                        for (int i = 0; i < errorValidateInfos.size(); i++) {
                            IOperateInfo info = errorValidateInfos.get(i);
                            String message = info.getMessage();
                            infoMessage.append(message);
                            if (i < errorValidateInfos.size() - 1) {
                                infoMessage.append("\n");
                            }
                            log.info("RuleResolveUtils->autoGenerateConfigNumer：保存配置号失败，但是没有返回错误提示信息。");
                        }
                        throw new KDBizException(String.format(ResManager.loadKDString("配置号“%1$s”保存失败，原因：%2$s。", "ConfigNumberGenerateUtils_3", "mmc-pdm-common"), configNumber, infoMessage.toString()));
                    } else {
                        log.info("RuleResolveUtils->autoGenerateConfigNumer：保存配置号失败，但是没有返回错误提示信息。");
                        throw new KDBizException(String.format(ResManager.loadKDString("配置号“%s”保存失败。", "ConfigNumberGenerateUtils_2", "mmc-pdm-common"), configNumber));
                    }
                } else {
                    // Only a Long pk is kept. Otherwise resultPK stays -1, and -1 is still written
                    // into the result below.
                    List<Object> successPkIds = operationResult.getSuccessPkIds();
                    if (successPkIds != null && !successPkIds.isEmpty()) {
                        if ((successPkIds.get(0) instanceof Long)) {
                            resultPK = (Long) successPkIds.get(0);
                        }
                    }
                }
            }

        }
        if ((vEntrySeq > 0) && (sns != null && !sns.isEmpty())) {
            // The key is the raw seq, not the position. For example, ventryseq 20 found at
            // position 2 yields {"20": pk}.
            result.put(String.valueOf(entrySeq), resultPK);
        }

        return result;
    }

    /**
     * @param productConfigDO
     * @param param
     * @param icount
     * @return
     * @desc 判断生成的配置号是否重复，若重复，需要重新获取
     */
    public static List<String> getSnCodeNumNoRepeat(DynamicObject productConfigDO, Map<String, Object> param, int icount) {
        // Each attempt generates a fresh number and looks it up in bd_configuredcode by its number
        // field. Because setMaxSerialNum advances the stored counter on every attempt, a rule with
        // a serial item gets a higher serial on each retry. A null list (no rule) or an empty list
        // is returned as is.
        List<String> listSns = ConfigNumberGenerateUtils.getSns(productConfigDO, null, param);
        if (listSns != null && !listSns.isEmpty()) {
            String configNumber = listSns.get(0);
            QFilter qf = new QFilter("number", "=", configNumber);
            DynamicObjectCollection items = QueryServiceHelper.query("bd_configuredcode", "id,number", qf.toArray());
            // Retries happen only while icount is below 25, the number exists and it is not empty.
            // That allows at most 26 attempts, after which the last list is returned even if the
            // number is still a duplicate.
            if (icount < 25 && (items != null && !items.isEmpty()) && !"".equals(configNumber)) {
                listSns = getSnCodeNumNoRepeat(productConfigDO, param, icount + 1);
            }
        }
        return listSns;
    }

    /**
     * @param dataEntity
     * @param updateEntrys
     * @return
     * @throws KDBizException
     * @desc 批量生成配置号
     */
    public static List<String> getSns(DynamicObject dataEntity, List<DynamicObject> updateEntrys, Map<String, Object> param) {
        // Any KDBizException from generation is rethrown under the error code
        // mmc.pdm.configcodeerror, keeping the original as cause and its message as the format
        // argument. Other exception types pass through unchanged.
        List<String> listSns = new ArrayList<>(16);
        try {
            listSns = ConfigNumberGenerateUtils.getSnCodeNum(dataEntity, updateEntrys, param);
        } catch (KDBizException e) {
            ErrorCode errorCode = new ErrorCode("mmc.pdm.configcodeerror", ResManager.loadKDString("配置号生成失败。", "ConfigNumberGenerateUtils_4", "mmc-pdm-common"));
            throw new KDBizException(e, errorCode, new Object[]{e.getMessage()});
        }
        return listSns;
    }

    /**
     * @param dataEntity
     * @param updateEntrys
     * @param returnParam
     * @return
     * @throws KDBizException
     * @desc 生成配置号
     */
    public static List<String> getSnCodeNum(DynamicObject dataEntity, List<DynamicObject> updateEntrys, Map<String, Object> returnParam) {
        // 源单分录行号
        int sEntrySeq = (int) returnParam.get("sentryseq");
        // sEntrySeq, the source row position, becomes the seq passed to every rule item. A missing
        // snrule makes the method return null, which getSnCodeNumNoRepeat hands back unchanged.
        DynamicObject snRule = null;
        if (returnParam != null && returnParam.get("snrule") != null) {
            snRule = (DynamicObject) returnParam.get("snrule");
        }
        int size = (int) returnParam.get("size");
        if (snRule == null) {
            log.info("RuleResolveUtils->getSnCodeNum：无法找到规则");
            return null;
        }
        // Rule rows are keyed by their codeattr pk, and the ids keep the rule's row order. If one
        // attribute appears on two rows, the map keeps the later row while the id list holds the
        // id twice.
        Map<Long, DynamicObject> ruleEntryMap = new HashMap<>();
        DynamicObjectCollection lotCodeRuleEntry = snRule.getDynamicObjectCollection(RULE_ENTRY);
        List<Object> lotItemIds = new ArrayList<>();
        for (DynamicObject row : lotCodeRuleEntry) {
            DynamicObject codeAttrDO = MMCUtils.getDynamicObjectDynamicObjectData(row, "codeattr");
            Long codeAttrPK = MMCUtils.getDynamicObjectPK(codeAttrDO);
            lotItemIds.add(codeAttrPK);
            ruleEntryMap.put(codeAttrPK, row);
        }
        // No material is passed, so CodeRuleBean materialId stays unset when setMaxSerialNum
        // creates a counter row.
        CodeRuleBean codeInfo = buildCodeInfo(sEntrySeq, lotItemIds, ruleEntryMap, dataEntity, returnParam, null, snRule);
        codeInfo.setRuleId(snRule.get("id"));
        Map<Integer, CodeRuleBean> codeRuleMap = new HashMap<>();
        // A single bean is stored under key 0. setMaxSerialNum looks it up by the first element of
        // seqs, which is 0.
        codeRuleMap.put(0, codeInfo);

        Map<String, List<Integer>> propSeqMap = new HashMap<>();
        // A bean that is not right aborts with its collected message. The seqs list holds a single
        // entry, so setMaxSerialNum advances the counter by one step regardless of size.
        if (codeInfo.isRight()) {
            List<Integer> seqs = new ArrayList<>(size);
            seqs.add(0);
            propSeqMap.put(snRule.getString("id"), seqs);
        } else {
            throw new KDBizException(codeInfo.getMsg());
        }

        Integer serialNum = 0;
        // The serial base is fetched once, before assembly. Any failure, including a non-numeric
        // setting value, is rethrown as a KDBizException carrying the original message.
        if (codeInfo.isHaveSerial()) {// 判断流水号
            // One lock per rule, so generations for the same rule read and move its counter in turn.
            String lockKey = "pdm_confcode_maxserial_" + snRule.get("id");
            DLock lock = DLock.create(lockKey, lockKey);
            try {
                lock.lock();
                try {
                    // 流水号设置最大值
                    serialNum = ConfigNumberGenerateUtils.setMaxSerialNum(codeRuleMap, propSeqMap.values().iterator().next());
                } catch (Exception e) {
                    throw new KDBizException(e, new ErrorCode("", e.getMessage()));
                }
            } finally {
                if (lock != null) {
                    lock.unlock();
                }
            }
        }
        // Each number joins the non-empty items in rule order. The separator placed before an item
        // is the entryseparator of the previously appended item. The serial item adds step first
        // and then left-pads with zeros to the configured length. For example, base 41, step 1 and
        // length 5 give "00042". A serial longer than the length is not shortened, because max
        // turns negative and the padding loop is skipped.
        List<String> snNums = new ArrayList<>(size);
        StringBuilder numsb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            numsb.setLength(0);
            String preSplitSign = "";
            for (CodeRuleEntryBean row : codeInfo.getEntry()) {
                // An item with an empty value is skipped and does not change the pending
                // separator. The serial item's value is its setvalue, so a serial row without a
                // setting value drops out of the number.
                if (StringUtils.isEmpty(row.getPropValue())) {
                    continue;
                }
                if (numsb.length() > 0) {
                    numsb.append(preSplitSign);
                }
                if (row.getPropType() == CodeTypeItemEnum.SERIALNUM) {
                    serialNum = serialNum + codeInfo.getStep();
                    String seNum = serialNum.toString();
                    int max = codeInfo.getLenth() - seNum.length();
                    for (int j = 0; j < max; j++) {
                        numsb.append('0');
                    }
                    numsb.append(seNum);
                } else {
                    numsb.append(row.getPropValue());
                }
                preSplitSign = row.getSplitsign();
            }
            snNums.add(numsb.toString());
        }
        return snNums;
    }

    /**
     * @param lotCodeRuleMap
     * @param seqs
     * @return
     * @desc 取配置号最大流水号
     */
    public static Integer setMaxSerialNum(Map<Integer, CodeRuleBean> lotCodeRuleMap, List<Integer> seqs) {
        // Returns the last serial already consumed; getSnCodeNum adds step before each use. The
        // counter row is matched by rule id and, when the concatenated accord values are
        // non-empty, also by them, so each distinct combination keeps its own counter.
        Integer serialNum = 0;
        if (seqs == null || seqs.isEmpty()) {
            return serialNum;
        }
        CodeRuleBean info = lotCodeRuleMap.get(seqs.get(0));
        List<QFilter> qfilters = new ArrayList<>();
        qfilters.add(new QFilter("confcoderuleid", "=", info.getRuleId()));
        if (info.isMatNumOnly()) {
        }
        if (StringUtils.isNotEmpty(info.getPropCol())) {
            qfilters.add(new QFilter("accordpropnumber", "=", info.getPropCol()));
        }
        DynamicObject maxSerialEntity = BusinessDataServiceHelper.loadSingle("pdm_confcode_maxserial", "id,maxserial", qfilters.toArray(new QFilter[qfilters.size()]));
        if (maxSerialEntity == null) {
            maxSerialEntity = new DynamicObject(MetadataServiceHelper.getDataEntityType("pdm_confcode_maxserial"));
            // A new counter starts one step below the setting value. For example, setvalue "1"
            // with step 1 gives 0, so the first number uses serial 1.
            serialNum = Integer.parseInt(info.getSettingValue()) - info.getStep();
            maxSerialEntity.set("confcoderuleid", info.getRuleId());
            maxSerialEntity.set("materialid", info.getMaterialId());
            maxSerialEntity.set("accordpropnumber", info.getPropCol());
        } else {
            int setValue = Integer.parseInt(info.getSettingValue()) - info.getStep();
            // An existing counter continues from the larger of the stored value and setvalue minus
            // step. Raising setvalue above the stored value therefore makes numbering jump
            // forward.
            serialNum = Math.max(maxSerialEntity.getInt("maxserial"), setValue);
        }
        // The stored value moves ahead by step per reserved number. For example, stored 41 with
        // step 2 and one seq returns 41 and saves 43, and the caller then uses 43.
        int maxSerialNum = serialNum + (info.getStep() * seqs.size());
        maxSerialEntity.set("maxserial", maxSerialNum);
        // The counter is saved here, before the configuration number itself is checked or saved. A
        // number that is later discarded or fails to save still consumes its serial.
        SaveServiceHelper.save(new DynamicObject[]{maxSerialEntity});
        return serialNum;
    }

    /**
     * @param seq
     * @param codeItemIds
     * @param ruleEntryMap
     * @param dataEntity
     * @param params
     * @param material
     * @param lotCodeRule
     * @return
     * @desc 组装规则引擎信息
     */
    public static CodeRuleBean buildCodeInfo(int seq, List<Object> codeItemIds, Map<Long, DynamicObject> ruleEntryMap, DynamicObject dataEntity, Map<String, Object> params, DynamicObject material, DynamicObject lotCodeRule) {
        // Builds one CodeRuleEntryBean per attribute id that has a rule row, in id order, using
        // the attribute definitions loaded from bd_configcodeattr. TXT and DATE read document
        // values, SEQ uses the row seq, SERIALNUM records the serial settings, and CONST uses the
        // row's setting value. Finally it concatenates the accord values into propCol for the
        // serial counter key.
        CodeRuleBean codeInfo = new CodeRuleBean();
        // 当前单据实体名
        String entityType = dataEntity.getDataEntityType().getName();
        StringBuilder buildMsg = new StringBuilder();
        Map<Object, DynamicObject> items = BusinessDataServiceHelper.loadFromCache(codeItemIds.toArray(), "bd_configcodeattr");
        // When no attributes load, only a message is set and the entry list stays empty.
        if (items == null || items.isEmpty()) {
            log.info("RuleResolveUtils->buildCodeInfo：规则无属性");
            buildMsg.append(ResManager.loadKDString("规则无属性", "ConfigNumberGenerateUtils_5", "mmc-pdm-common"));
            codeInfo.setMsg(buildMsg);
        } else {
            for (Object id : codeItemIds) {
                DynamicObject item = items.get(id);
                String type = item.getString("attrtype");
                Object pvalue = "";
                String endValue = "";
                DynamicObject ruleRow = ruleEntryMap.get(id);
                if (ruleRow == null) {
                    continue;
                } else {
                    CodeTypeItemEnum iEnum = CodeTypeItemEnum.getLotCodeItemTypeEnumByValue(type);
                    switch (iEnum) {
                        case TXT:
                        case DATE:
                            String sourceBillEntity = "";
                            if (params != null && (params.get("sourcebillentity") instanceof String)) {
                                sourceBillEntity = String.valueOf(params.get("sourcebillentity"));
                            }
                            DynamicObjectCollection itemEntry = item.getDynamicObjectCollection("entryentity");
                            if (itemEntry != null) {
                                // The attribute's source rows are tried in order, and the first
                                // row that matches one of the two branches supplies the value
                                // through break. If none matches, pvalue stays "".
                                for (DynamicObject irow : itemEntry) {
                                    DynamicObject sourceEntityTypeDO = MMCUtils.getDynamicObjectDynamicObjectData(irow, "sourceobject");
                                    String sourceEntityNumber = MMCUtils.getDynamicObjectStringData(sourceEntityTypeDO, "id", "");
                                    Object vEntryPk = params.get("ventrypk"); // 当前分录内码

                                    Set<String> entityNameSet = new HashSet<>(2);
                                    entityNameSet.add("pdm_productconfigure");
                                    entityNameSet.add("pdm_productconfig");
                                    // 源单分录存在【产品配置】或【产品配置器】属性时，不区分分录序号直接匹配
                                    if ((entityNameSet.contains(sourceEntityNumber)) && entityNameSet.contains(entityType)) {
                                        String sourceProp = irow.getString("sourcefield");
                                        Object sEntryPk = params.get("sentrypk"); // 源单分录内码
                                        DynamicObject valueObj = readDOFiled(irow, dataEntity, sourceProp, seq, sEntryPk);
                                        String valueProp = irow.getString("valuefield");
                                        // 根据配置在vDataObj中的行号（seq）获取分录对象，进行非分录、取分录属性自动区分取值处理
                                        try {
                                            pvalue = getLotPropValue(valueObj, vEntryPk, seq, valueProp, irow);
                                            break;
                                        } catch (KDBizException e) {
                                            // A resolution error marks the bean as not right and
                                            // records the message. The entry is still added with
                                            // an empty value, and getSnCodeNum throws with the
                                            // collected message.
                                            codeInfo.setRight(false);
                                            codeInfo.appendMsg(e.getMessage());
                                            break;
                                        }
                                    } else if (StringUtils.isNotEmpty(sourceBillEntity) && sourceBillEntity.equals(sourceEntityNumber)) {
                                        Object sourceBillPK = -1L;
                                        if (params != null && params.get("sourcebillid") != null) {
                                            sourceBillPK = params.get("sourcebillid");
                                        }
                                        // 直接根据配置在源单中对应属性取值
                                        DynamicObject sourceDataDO = BusinessDataServiceHelper.loadSingle(sourceBillPK, sourceEntityNumber);
                                        String valueProp = irow.getString("valuefield");
                                        pvalue = getLotPropValue(sourceDataDO, vEntryPk, seq, valueProp, irow);
                                        break;
                                    }
                                }
                            } else {
                                log.info("无属性分录");
                            }

                            // A blank value becomes "" and is later left out of the number. A DATE
                            // value is formatted with the rule row's format pattern only when it
                            // is a Date; any other value type leaves "".
                            if (pvalue == null || StringUtils.isEmpty(pvalue.toString().trim())) {
                                endValue = "";
                            } else {
                                if (iEnum == CodeTypeItemEnum.DATE) {
                                    DynamicObject entryDO = ruleEntryMap.get(id);
                                    String format = MMCUtils.getDynamicObjectStringData(entryDO, "format", "");
                                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                                    if (pvalue instanceof Date) {
                                        endValue = sdf.format(pvalue);
                                    }
                                } else {
                                    // TXT values are fitted to the row length by delUseMode.
                                    endValue = ConfigNumberGenerateUtils.delUseMode(pvalue.toString(), ruleRow);
                                }
                            }
                            break;
                        case SEQ:
                            // The seq is fitted like text. For example, seq 7 with length 3, fill
                            // "0" and a non-"B" fill mode gives "007".
                            endValue = ConfigNumberGenerateUtils.delUseMode(String.valueOf(seq), ruleRow);
                            break;
                        case SERIALNUM:
                            // A missing setting value appends a message and breaks out of the
                            // switch with endValue "". Otherwise the length, step and setting
                            // value are stored on the bean. Control then falls through to CONST,
                            // so the item's text is the setting value, which getSnCodeNum replaces
                            // with the counter.
                            codeInfo.setHaveSerial(true);
                            String setValueStr = ruleRow.getString("setvalue");
                            if (StringUtils.isEmpty(setValueStr)) {
                                buildMsg.append(ResManager.loadKDString("未找到流水号“设置值”。", "ConfigNumberGenerateUtils_6", "mmc-pdm-common"));
                                codeInfo.setMsg(buildMsg);
                                break;
                            } else {
                                codeInfo.setSettingValue(ruleRow.getString("setvalue"));
                                codeInfo.setLenth(ruleRow.getInt("entrylength"));
                                codeInfo.setStep(ruleRow.getInt("steplength"));
                            }
                            // 继续执行常量分支，以设置值作为流水号条目的取值
                        case CONST:
                            endValue = ruleRow.getString("setvalue");
                            break;
                    }
                    // 特殊格式化
                    endValue = ConfigNumberGenerateUtils.delString2LowUp(endValue, iEnum, ruleRow.getString("formatvalue"));
                    // The runnumberjudge flag becomes the entry's numAccord, which selects the
                    // values that form the serial counter key.
                    CodeRuleEntryBean entryInfo = new CodeRuleEntryBean(seq, ruleRow.getString("entryseparator"), iEnum, endValue, ruleRow.getBoolean("runnumberjudge"));
                    codeInfo.getEntry().add(entryInfo);
                    codeInfo.setSeq(seq);
                }
            }
            // 拼接作为流水号依据的属性值组合
            if (codeInfo.isRight()) {
                // For example, accord values "A1" and "X" give propCol "A1X", which
                // setMaxSerialNum uses to pick the counter row.
                StringBuilder sb = new StringBuilder();

                for (CodeRuleEntryBean entry : codeInfo.getEntry()) {
                    if (entry.isNumAccord()) {
                        sb.append(entry.getPropValue());
                    }
                }
                codeInfo.setPropCol(sb.toString());
            }
            return codeInfo;
        }
        return codeInfo;
    }

    /**
     * @param irow
     * @param dataEntity
     * @param sourceProp
     * @return
     * @desc 智能读取单据中的属性值
     */
    public static DynamicObject readDOFiled(DynamicObject irow, DynamicObject dataEntity, String sourceProp, int seq, Object entryPk) {
        // Finds the object that holds an attribute value. A header property resolves to the
        // referenced record when it is a matching basedata reference, and to dataEntity itself
        // otherwise. A property found only in an entry resolves to that entry row or its
        // referenced record. Returns null when the document or the property path is missing.
        if (dataEntity == null || StringUtils.isEmpty(sourceProp)) {
            log.info("");
        } else {
            DynamicObject resultDO = null;
            // Only the first dotted segment is used to locate the field; getLotPropValue later
            // reads the full path.
            String[] splits = sourceProp.split("\\.");
            String preSourceProp = splits[0];
            // 属性是否在主单中存在
            DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
            IDataEntityProperty property = null;
            if (properties.containsKey(preSourceProp)) {
                property = properties.get(preSourceProp);
            } else {
                //如果不在主单集合中存在，则扩展到单据体中
                List<ICollectionProperty> collProperties = properties.getCollectionProperties(false);
                for (IDataEntityProperty idProperty : collProperties) {
                    DynamicObjectCollection doc = (DynamicObjectCollection) dataEntity.get(idProperty);
                    DataEntityPropertyCollection docProperties = doc.getDynamicObjectType().getProperties();
                    DynamicObject entryDO = null;
                    // 有源单内码，直接根据源单内码取源单属性值
                    if (docProperties.containsKey(preSourceProp)) {
                        // Pks are compared as strings, so a Long pk and an Integer argument still
                        // match. Without a break, the last matching row wins.
                        if (entryPk != null) {
                            for (DynamicObject entryDObj : doc) {
                                Object pkValue = entryDObj.getPkValue();
                                if (pkValue != null && String.valueOf(pkValue).equals(String.valueOf(entryPk))) {
                                    entryDO = entryDObj;
                                }
                            }
                        }
                    }
                    // 没有源单内码，查询已处理过的单据根据序号取源单对应属性值
                    if (entryDO == null && docProperties.containsKey(preSourceProp)) {
                        // Without a pk match, the row is taken by its 1-based seq position when it
                        // is in range.
                        if (seq > 0 && doc.size() >= seq) {
                            entryDO = doc.get(seq - 1);
                        }
                    }
                    // 取到分录后返回对应值，基础资料类型不匹配时继续查找下一个单据体
                    if (entryDO != null) {
                        DynamicObject preSourceDO = null;
                        // For a basedata field, the record is loaded only when its entity matches
                        // the attribute's valueobject; otherwise the search moves to the next
                        // collection. Collection and plain-value fields return the entry row
                        // itself, so getLotPropValue reads from it.
                        if (entryDO.get(preSourceProp) instanceof DynamicObject) {
                            preSourceDO = MMCUtils.getDynamicObjectDynamicObjectData(entryDO, preSourceProp);
                            DynamicObject valueObj = MMCUtils.getDynamicObjectDynamicObjectData(irow, "valueobject");
                            String valueObjStr = MMCUtils.getDynamicObjectStringData(valueObj, "id");
                            if (StringUtils.isNotEmpty(valueObjStr) && preSourceDO != null && preSourceDO.getDataEntityType().getName().equals(valueObjStr)) {
                                Object pkValue = preSourceDO.getPkValue();
                                resultDO = BusinessDataServiceHelper.loadSingle(pkValue, valueObjStr);
                                return resultDO;
                            }
                        } else if (entryDO.get(preSourceProp) instanceof DynamicObjectCollection) {
                            return entryDO;
                        } else {
                            return entryDO;
                        }
                    }
                }
            }
            // If the field exists neither on the header nor in any entry, the type name stays ""
            // and dataEntity itself is returned.
            Class<?> propertyType = null;
            if (property != null) {
                propertyType = property.getPropertyType();
            }
            String typeName = "";
            if (propertyType == null) {
                typeName = "";
            } else {
                typeName = propertyType.getTypeName();
            }
            if ("kd.bos.dataentity.entity.DynamicObject".equals(typeName)) {
                DynamicObject valueObj = MMCUtils.getDynamicObjectDynamicObjectData(irow, "valueobject");

                Object pkValue = getSourcePropDynamicObject(dataEntity, preSourceProp);
                String entityNumber = getSourcePropEntityNumber(dataEntity, preSourceProp);
                String valueObjStr = MMCUtils.getDynamicObjectStringData(valueObj, "id");
                // The record is loaded only when the attribute's valueobject names the same entity
                // as the field. Otherwise null is returned, and getLotPropValue turns that into
                // "".
                if (StringUtils.isNotEmpty(valueObjStr) && pkValue != null && valueObjStr.equals(entityNumber)) {
                    resultDO = BusinessDataServiceHelper.loadSingle(pkValue, valueObjStr);
                }
            } else {
                resultDO = dataEntity;
            }
            return resultDO;
        }
        return null;
    }

    /**
     * Takes the entity name from the value's own type. For a null or non-object value, it falls
     * back to the base entity id declared on a BasedataProp field, and otherwise returns "".
     */
    private static String getSourcePropEntityNumber(DynamicObject dataEntity, String preSourceProp) {
        Object propValueObj = dataEntity.get(preSourceProp);
        String entityNumber = "";
        // 兼容多基础资料字段
        if (propValueObj instanceof DynamicObject) {
            entityNumber = ((DynamicObject) propValueObj).getDataEntityType().getName();
        } else {
            DynamicProperty property = dataEntity.getDynamicObjectType().getProperty(preSourceProp);
            if (property instanceof BasedataProp) {
                entityNumber = ((BasedataProp) property).getBaseEntityId();
            }
        }
        return entityNumber;
    }

    /**
     * Yields the referenced record's pk, or the raw value when the field holds a Long id, and
     * otherwise null.
     */
    private static Object getSourcePropDynamicObject(DynamicObject dataEntity, String preSourceProp) {
        Object propValueObj = dataEntity.get(preSourceProp);
        Object pkValue = null;
        if (propValueObj instanceof DynamicObject) {
            pkValue = ((DynamicObject) propValueObj).getPkValue();
        } else if (propValueObj instanceof Long) {
            pkValue = propValueObj;
        }
        return pkValue;
    }

    /**
     * @param endValue
     * @param iEnum
     * @param formatvalue
     * @return
     * @desc 格式化成大小写
     */
    public static String delString2LowUp(String endValue, CodeTypeItemEnum iEnum, String formatvalue) {
        // A blank formatvalue, a DATE item or an unrecognised format value leaves the text
        // unchanged.
        if (StringUtils.isNotEmpty(formatvalue)) {
            switch (iEnum) {
                case DATE:
                    break;
                default:
                    CodeRuleFormatEnum key = CodeRuleFormatEnum.getCodeRuleFormatEnumByValue(formatvalue);
                    if (key ==null) {
                        break;
                    } else
                        switch (key) {
                            case LOW:
                                endValue = endValue.toLowerCase();
                                break;
                            case UP:
                                endValue = endValue.toUpperCase();
                                break;
                        }
            }
        }
        return endValue;
    }


    /**
     * @param valueObj 分录对象
     * @param vEntryPk 当前分录内码
     * @param seq      源单分录行号
     * @param valueProp
     * @param irow
     * @return
     * @desc 根据配置在vDataObj中的行号（seq）获取分录对象，进行非分录、取分录属性自动区分取值处理
     */
    public static Object getLotPropValue(DynamicObject valueObj, Object vEntryPk, int seq, String valueProp, DynamicObject irow) {
        // Reads the full dotted valueProp from valueObj. If its first segment is not a header
        // property, the entries are searched by ventrypk first and then by the 1-based seq. A
        // missing object, path or row yields "". A failed header read is wrapped as
        // config-prop-resolve-error, which the first branch of buildCodeInfo catches.
        if (valueObj == null || StringUtils.isEmpty(valueProp)) {
            return "";
        } else {
            //拆分符合查询属性和不完全ORM属性
            String[] props = valueProp.split("\\.");
            String objProp = props[0];
            //判断传入的vEntryDO中是否存在相关属性
            DataEntityPropertyCollection properties = valueObj.getDataEntityType().getProperties();
            if (!properties.containsKey(objProp)) {
                Object obj = null;
                List<ICollectionProperty> collProperties = properties.getCollectionProperties(false);
                for (IDataEntityProperty collProperty : collProperties) {
                    DynamicObjectCollection doc = (DynamicObjectCollection) valueObj.get(collProperty);
                    DataEntityPropertyCollection docProperties = doc.getDynamicObjectType().getProperties();
                    // 有当前分录Id，直接根据当前分录Id取源单属性值
                    if (docProperties.containsKey(objProp)) {
                        if (vEntryPk != null) {
                            for (DynamicObject vEntryDO : doc) {
                                Object pkValue = vEntryDO.getPkValue();
                                // Pks are compared as strings, and the last matching row in a
                                // collection wins.
                                if (pkValue != null && String.valueOf(pkValue).equals(String.valueOf(vEntryPk))) {
                                    obj = vEntryDO.get(valueProp);
                                }
                            }
                        }
                    }
                    // 没有当前分录Id，根据序号取源单属性值
                    if (obj == null && docProperties.containsKey(objProp)) {
                        // Fallback when no pk matched: take the row at the 1-based seq position if
                        // it exists.
                        if (seq > 0 && doc.size() >= seq) {
                            obj = doc.get(seq - 1).get(valueProp);
                        }
                    }
                }
                if (obj == null) {
                    return "";
                } else {
                    return obj;
                }
            } else {
                try {
                    return valueObj.get(valueProp);
                } catch (Exception e) {
                    throw new KDBizException(e, new ErrorCode("config-prop-resolve-error", String.format(ResManager.loadKDString("配置号属性解析错误，请检查配置属性%1$s字段设置是否正确。", "ConfigNumberGenerateUtils_7", "mmc-pdm-common"),valueProp)), new Object[0]);
                }
            }
        }
    }

    /**
     * @param entryDOC
     * @param prop
     * @return
     * @desc 判断分录是否存在某个属性
     */
    public static boolean checkEntryExistProp(DynamicObjectCollection entryDOC, String prop) {
        // Only the type of the first row is checked, so an empty or null collection or a blank
        // property gives false.
        boolean flag = false;
        if (entryDOC == null || entryDOC.isEmpty() || StringUtils.isEmpty(prop)) {
            return flag;
        }
        DynamicObject entryDO = entryDOC.get(0);
        if (entryDO != null && entryDO.getDataEntityType().getProperties().containsKey(prop)) {
            flag = true;
        }
        return flag;
    }

    /**
     * 根据使用模式处理长度
     *
     * @param value
     * @param ruleRow
     * @return
     */
    public static String delUseMode(String value, DynamicObject ruleRow) {
        // CUT fits the value to entrylength. An equal length is kept. A longer value keeps its
        // first characters when sparamode is "A" and its last characters otherwise; for example,
        // "12345" with length 3 gives "123" or "345". A shorter value is padded with fillsysmbol
        // repeated (length minus value length) times, after the value when fillmode is "B" and
        // before it otherwise. A multi-character fill symbol can make the result longer than the
        // length. TOTAL keeps the value, and a mode matched by neither case yields "".
        String result = "";
        int ruleLength = ruleRow.getInt("entrylength");
        switch (UseModeEnum.getUseModeEnumEnumByValue(ruleRow.getString("usemode"))) {
            case CUT:
                if (value.length() == ruleLength) {
                    result = value;
                } else if (value.length() > ruleRow.getInt("entrylength")) {
                    String sparaMode = ruleRow.getString("sparamode");
                    if (StringUtils.equals("A", sparaMode)) {
                        result = value.substring(0, ruleLength);
                    } else {
                        result = value.substring(value.length() - ruleLength, value.length());
                    }
                } else {
                    StringBuilder endString = new StringBuilder();
                    String fillSymbol = ruleRow.getString("fillsysmbol");
                    for (int i = 0; i < ruleLength - value.length(); i++) {
                        endString.append(fillSymbol);
                    }
                    String fillMode = ruleRow.getString("fillmode");
                    if (StringUtils.equals("B", fillMode)) {
                        StringBuilder re = new StringBuilder();
                        result = re.append(value).append(endString).toString();
                    } else {
                        StringBuilder re = new StringBuilder();
                        result = re.append(endString).append(value).toString();
                    }
                }
                break;
            case TOTAL:
                result = value;
                break;
        }

        return result;
    }

    /**
     * 1.判断是否维护配置号编码规则
     * 2.判断配置号规则是否启用
     * 3.判断配置号规则是否维护单据配置号属性
     * 4.判断配置号规则属性是否启用
     *
     * @param productConfigDO 产品配置器
     * @param configPlanDO    产品配置方案
     * @param codeRuleDO      配置号编码规则
     * @param entryMaterialDO 配置器分录中的物料
     * @param result
     * @return
     */
    public static boolean checkParamCodeRule(DynamicObject productConfigDO, DynamicObject configPlanDO, DynamicObject codeRuleDO, DynamicObject entryMaterialDO, JSONObject result) {
        // Checks run in this order: material configproperties, plan, rule, rule enable flag, rule
        // rows, then attribute enable flags. Only the material check returns false, and it runs
        // before the plan check. Every other failure throws, and a disabled rule also writes
        // errorInfo into result first. Returns true when all checks pass.
        boolean resultFlag = false;
        DynamicObject materielNoDO = MMCUtils.getDynamicObjectDynamicObjectData(productConfigDO, "materielno");
        String materialNumber = MMCUtils.getDynamicObjectStringData(materielNoDO, "number", "");
        DynamicObject materialInfoDO = null;
        if (entryMaterialDO != null) {
            // The row material is queried again to read its configproperties.
            materialInfoDO = QueryServiceHelper.queryOne("bd_material", "id,number,configproperties", new QFilter[]{new QFilter("id", "=", entryMaterialDO.getPkValue())});
        }
        if (materialInfoDO != null) {
            String configPropStr = materialInfoDO.getString("configproperties");
            if (StringUtils.equals(configPropStr, "1")) {
                return resultFlag;
            }
        }

        if (configPlanDO == null) {
            log.info("RuleResolveUtils->autoGenerateConfigNumer：未找到产品配置方案。");
            throw new KDBizException(ResManager.loadKDString("未找到产品配置方案。", "ConfigNumberGenerateUtils_8", "mmc-pdm-common"));
        }
        if (codeRuleDO == null) {
            log.info("RuleResolveUtils->autoGenerateConfigNumer：产品配置方案未维护配置号规则，请修改。");
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s产品配置方案未维护配置号规则，请修改。", "ConfigNumberGenerateUtils_9", "mmc-pdm-common"), materialNumber));
        }
        String ruleNumber = codeRuleDO.getString("number");
        String enable = codeRuleDO.getString("enable");

        if (!StringUtils.equals(enable, "1")) {
            log.info("RuleResolveUtils->autoGenerateConfigNumer：产品配置方案的配置号编码规则已被禁用。\"。");
            result.put("errorInfo", String.format(ResManager.loadKDString("%1$s产品配置方案的配置号编码规则%2$s已被禁用。", "ConfigNumberGenerateUtils_10", "mmc-pdm-common"), materialNumber, ruleNumber));
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s产品配置方案的配置号编码规则%2$s已被禁用。", "ConfigNumberGenerateUtils_10", "mmc-pdm-common"), materialNumber, ruleNumber));
        }
        DynamicObjectCollection codeRuleAttrDOC = codeRuleDO.getDynamicObjectCollection("entryentity");
        if (codeRuleAttrDOC != null && !codeRuleAttrDOC.isEmpty()) {
            List<Long> ruleAttrPKList = new ArrayList<Long>(8);
            for (DynamicObject ruleAttrDO : codeRuleAttrDOC) {
                if (ruleAttrDO == null) {
                    continue;
                }
                DynamicObject codeAttr = ruleAttrDO.getDynamicObject("codeattr");
                // Only Long pks are collected, so attributes with other pk types escape the enable
                // check.
                if (codeAttr != null && codeAttr.getPkValue() instanceof Long) {
                    ruleAttrPKList.add((Long) codeAttr.getPkValue());
                }
            }
            QFilter qFilter = new QFilter("id", "in", ruleAttrPKList);
            // The DataSet is closed by try-with-resources. The first disabled attribute found
            // aborts with its number in the message.
            try (DataSet queryDataSet = QueryServiceHelper.queryDataSet("kd.mmc.pdm.common.util.ConfigNumberGenerateUtils", "bd_configcodeattr", "id,number,enable", new QFilter[]{qFilter}, null);) {
                if (queryDataSet != null) {
                    for (; queryDataSet.hasNext(); ) {
                        Row row = queryDataSet.next();
                        String attrEnable = row.getString("enable");

                        if (!StringUtils.equals("1", attrEnable)) {
                            String attrNumber = row.getString("number");
                            log.info("RuleResolveUtils->autoGenerateConfigNumer：配置号规则【%s】未维护配置号属性，请修改。");
                            throw new KDBizException(String.format(ResManager.loadKDString("%1$s产品配置方案的配置号编码规则%2$s所使用的编码属性%3$s已被禁用。", "ConfigNumberGenerateUtils_12", "mmc-pdm-common"), materialNumber, ruleNumber, attrNumber));
                        }
                    }
                }
                // True is also returned when the query yields no DataSet.
                resultFlag = true;
            }
        } else {
            log.info("RuleResolveUtils->autoGenerateConfigNumer：配置号规则【%s】未维护配置号属性，请修改。");
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s产品配置方案的配置号编码规则%2$s未维护配置号属性，请修改。", "ConfigNumberGenerateUtils_11", "mmc-pdm-common"), materialNumber, ruleNumber));
        }
        return resultFlag;
    }

}
