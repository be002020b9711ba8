/*
 * Loads manufacturing BOM records and turns their data into form values and per-batch quantity
 * objects. queryBOMData loads one pdm_mftbom record with the field list built by
 * getSelectBOMField. setOtherFieldValueByBOM copies that record's product and version dates into
 * an open form, then drops a process route that no longer fits. queryStepEntry and
 * queryChildRowStepEntry each turn the qtyentry rows under one BOM entry row into StepEntryObj
 * items. The first runs a database query and the second reads rows already loaded on the passed
 * row. Each item's final quantity is scaled by the caller's numerator and denominator.
 */
package kd.mmc.pdm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.pdm.common.objectbeen.StepEntryObj;
import kd.mmc.pdm.common.util.ProMaterDTBUtil;

/**
 * @Description 产品物料清单相关帮助类
 */
public class PDMProMaterDTHelper {
    /**
     * INVALIDDATE:物料清单失效日期
     */
    public static final String INVALIDDATE = "invaliddate";
    /**
     * Bom:物料清单字段
     */
    private static final String BOM = "bom";
    /**
     * PDM_BOM:物料清单元数据
     */
    private static final String PDM_BOM = "pdm_mftbom";
    /**
     * MAIN_PRODUCT:主产品
     */
    private static final String MAIN_PRODUCT = "material";
    /**
     * PRODUCT:主产品
     */
    private static final String PRODUCT = "product";
    /**
     * PROCESSROUTE:工艺路线
     */
    private static final String PROCESSROUTE = "processroute";
    /**
     * WORKPROENTRY:产品物料与过程物料工序下料
     */
    private static final String WORKPROENTRY = "workprocedure";

    /**
     * MATERIAL:物料
     */
    private static final String MATERIAL = "material";
    /**
     * MASTERID:主数据
     */
    private static final String MASTERID = "masterid";
    /**
     * QTYENTRY:用量分录
     */
    private static final String QTYENTRY = "qtyentry";
    /**
     * EFFECTDATE:生效日期
     */
    public static final String EFFECTDATE = "effectdate";
    /**
     * ID:主键
     */
    public static final String ID = "id";

    /**
     * 查询物料清单相关数据
     *
     * @param bomPk PK
     * @return 返回 pdm_mftbom DynamicObject
     */
    public static DynamicObject queryBOMData(Object bomPk) {
        // A null key fails right away with a NullPointerException carrying this message, before
        // any load is attempted.
        Objects.requireNonNull(bomPk, "BOM PK is null");
        // Only the properties named by getSelectBOMField are loaded, so anything read from the
        // result must be in that list.
        return BusinessDataServiceHelper.loadSingle(bomPk, PDM_BOM, getSelectBOMField());
    }

    /**
     * 根据物料清单信息填充其他信息
     * @param model DataModel
     * @param view View
     * @param bomDyObj BOM DynamicObject
     */
    public static void setOtherFieldValueByBOM(IDataModel model, IFormView view,DynamicObject bomDyObj) {
        DynamicObject product = bomDyObj.getDynamicObject(MATERIAL);
        DynamicObject pro = (DynamicObject) model.getValue(PRODUCT);
        // The product is written only when the field is empty or holds a different primary key,
        // compared as strings, so an unchanged product is not set again.
        if(Objects.isNull(pro) || !StringUtils.equals(pro.getPkValue().toString(),product.getPkValue().toString())){
            model.setValue(PRODUCT, product.getPkValue());
        }
        // The product comes from the BOM, so the field is locked after it is filled.
        view.setEnable(Boolean.FALSE,PRODUCT);
        // 1、设置生效、失效日期
        Object material = product.get(MASTERID);
        Object materId = product.getPkValue();
        // When the material reference carries a masterid object, its key is used; otherwise the
        // material's own key stands in.
        if (material instanceof DynamicObject) {
            materId = ((DynamicObject) material).getPkValue();
        }
        DynamicObject version = bomDyObj.getDynamicObject("version");
        if(version != null){
            // The full version record is loaded by key and its dates are copied. With no version,
            // the model keeps whatever dates it already had, and the route filter below uses
            // those.
            version = BusinessDataServiceHelper.loadSingle(version.getPkValue(),"bd_bomversion_new");
            // The two date writes are wrapped in beginInit/endInit, so they are made in the
            // model's init mode rather than as ordinary edits.
            model.beginInit();
            model.setValue(EFFECTDATE,version.getDate(EFFECTDATE));
            model.setValue(INVALIDDATE,version.getDate(INVALIDDATE));
            model.endInit();
        }
        // 校验工艺路线
        Set<Long> proIds = ProMaterDTBUtil.getProIds(Long.valueOf(materId.toString()));
        // This works on a copy, so the retainAll below never changes the set returned by
        // getProIds.
        Set<Long> ids = new HashSet<>(proIds.size());
        ids.addAll(proIds);
        Object effectDate = model.getValue(EFFECTDATE);
        Object invalidDate = model.getValue(INVALIDDATE);
        // The date-range narrowing applies only when both dates are present as Date values; if
        // either is missing, every route from getProIds stays allowed.
        if(effectDate instanceof Date && invalidDate instanceof Date){
            Date efDate = (Date) effectDate;
            Date inDate = (Date) invalidDate;
            Set<Long> betweenDatePRouteIds = ProMaterDTBUtil.getBetweenDatePRouteIds(efDate, inDate);
            ids.retainAll(betweenDatePRouteIds);
        }
        DynamicObject processRoute = (DynamicObject) model.getValue(PROCESSROUTE);
        // 工艺路线不在可选范围内时清空工艺路线及工序分录
        if (Objects.nonNull(processRoute)
            && !ids.contains(processRoute.getLong("id"))) {
            model.setValue(PROCESSROUTE,null);
            // The process entry rows belong to the cleared route, so they are removed with it, but
            // only when the model has that entry.
            if (Objects.nonNull(model.getEntryEntity(WORKPROENTRY))) {
                model.deleteEntryData(WORKPROENTRY);
            }
        }
    }

    /**
     * 查询步骤分录数据，组装数据
     *
     * @param row  分录行
     * @param mole 分子
     * @param deno 分母
     * @return 返回 StepEntryObj List
     */
    public static List<StepEntryObj> queryStepEntry(DynamicObject row, BigDecimal mole, BigDecimal deno) {
        List<StepEntryObj> objLs = new ArrayList<>(16);
        // A null row returns the empty list, never null; mole and deno must be non-null, since
        // both are multiplied.
        if (Objects.nonNull(row)) {
            Long parentEntryId = row.getLong("id");
            // The query selects the qtyentry rows of just the BOM entry whose id matches the
            // passed row.
            QFilter[] qf = {new QFilter("entry.id", "=", parentEntryId)};
            StringBuilder sel = new StringBuilder();
            sel.append("entry.qtyentry.qtyentrybatchstartqty qtyentrybatchstartqty");
            sel.append(",entry.qtyentry.id qtyentryid");
            sel.append(",entry.qtyentry.qtyentrybatchendqty qtyentrybatchendqty");
            sel.append(",entry.qtyentry.qtyentryisstepfix qtyentryisstepfix");
            sel.append(",entry.qtyentry.qtyentryqtynumerator qtyentryqtynumerator");
            sel.append(",entry.qtyentry.qtyentryqtydenominator qtyentryqtydenominator");
            sel.append(",entry.qtyentry.qtyentryfixscrap qtyentryfixscrap");
            sel.append(",entry.qtyentry.qtyentryscraprate qtyentryscraprate");
            // Each returned row is flattened, one per qtyentry row, with its fields read by the
            // aliases given in sel.
            DynamicObjectCollection qtyEntry = QueryServiceHelper.query(PDM_BOM, sel.toString(), qf);
            for (DynamicObject entry : qtyEntry) {
                StepEntryObj stepEntry = new StepEntryObj();
                stepEntry.setId(entry.getLong("qtyentryid"));
                stepEntry.setParentEntryId(parentEntryId);
                stepEntry.setBatchStartQty(entry.getBigDecimal("qtyentrybatchstartqty"));
                stepEntry.setBatchEndQty(entry.getBigDecimal("qtyentrybatchendqty"));
                stepEntry.setStepFix(entry.getBoolean("qtyentryisstepfix"));
                // 最终用量分子
                BigDecimal qtyMole = BigDecimal.ZERO;
                if (entry.getBigDecimal("qtyentryqtynumerator") != null) {
                    qtyMole = entry.getBigDecimal("qtyentryqtynumerator");
                }
                // A null numerator counts as zero here, so the final numerator becomes zero rather
                // than failing. Example: mole 2 with numerator 5 gives 10.
                qtyMole = mole.multiply(qtyMole);
                stepEntry.setQtyMole(qtyMole);
                // 最终用量分母
                BigDecimal qtyDeno = BigDecimal.ZERO;
                if (entry.getBigDecimal("qtyentryqtydenominator") != null) {
                    qtyDeno = entry.getBigDecimal("qtyentryqtydenominator");
                }
                // The same zero default applies to the denominator. Example: deno 3 with
                // denominator 4 gives 12, so 2·5 over 3·4 is 10/12.
                stepEntry.setQtyDeno(deno.multiply(qtyDeno));
                // 分子
                stepEntry.setMole(entry.getBigDecimal("qtyentryqtynumerator"));
                // 分母
                stepEntry.setDeno(entry.getBigDecimal("qtyentryqtydenominator"));
                // 固定损耗
                stepEntry.setFixScrap(entry.getBigDecimal("qtyentryfixscrap"));
                // 损耗率
                stepEntry.setScrapRate(entry.getBigDecimal("qtyentryscraprate"));
                objLs.add(stepEntry);
            }
        }
        return objLs;

    }

    /**
     * 查询子级用量数据
     *
     * @param row  分录行
     * @param mole 分子
     * @param deno 分母
     * @return List
     */
    public static List<StepEntryObj> queryChildRowStepEntry(DynamicObject row, BigDecimal mole, BigDecimal deno) {
        List<StepEntryObj> objLs = new ArrayList<>(16);
        if (Objects.nonNull(row)) {
            Long parentEntryId = row.getLong(ID);
            // This reads the qtyentry collection already loaded on the row, so the row must have
            // been loaded with that entry.
            DynamicObjectCollection qtyEntry = row.getDynamicObjectCollection(QTYENTRY);
            for (DynamicObject entry : qtyEntry) {
                StepEntryObj stepEntry = new StepEntryObj();
                stepEntry.setId(entry.getLong(ID));
                stepEntry.setParentEntryId(parentEntryId);
                stepEntry.setBatchStartQty(entry.getBigDecimal("qtyentrybatchstartqty"));
                stepEntry.setBatchEndQty(entry.getBigDecimal("qtyentrybatchendqty"));
                stepEntry.setStepFix(entry.getBoolean("qtyentryisstepfix"));
                // 最终用量分子
                BigDecimal qtyMole = mole.divide(deno, 10, RoundingMode.HALF_UP)
                        .multiply(entry.getBigDecimal("qtyentryqtynumerator"));
                // mole/deno is rounded to 10 decimals HALF_UP and then multiplied by the row
                // numerator. Example: 1/3 gives 0.3333333333, times 6 is 1.9999999998. deno must
                // be non-zero and the numerator non-null, or divide and multiply throw. The
                // denominator below is stored unscaled.
                stepEntry.setQtyMole(qtyMole);
                // 最终用量分母
                stepEntry.setQtyDeno(entry.getBigDecimal("qtyentryqtydenominator"));
                // 分子
                stepEntry.setMole(entry.getBigDecimal("qtyentryqtynumerator"));
                // 分母
                stepEntry.setDeno(entry.getBigDecimal("qtyentryqtydenominator"));
                // 固定损耗
                stepEntry.setFixScrap(entry.getBigDecimal("qtyentryfixscrap"));
                // 损耗率
                stepEntry.setScrapRate(entry.getBigDecimal("qtyentryscraprate"));
                objLs.add(stepEntry);
            }
        }
        return objLs;
    }

    /**
     * 获取物料清单字段
     *
     * @return 返回 物料清单字段
     */
    public static String getSelectBOMField() {
        // Builds one comma-separated property list for BusinessDataServiceHelper.loadSingle,
        // starting with the primary key.
        StringBuilder sb = new StringBuilder();
        sb.append(ID);
        sb.append(",number");
        sb.append(",type");
        sb.append(",group");
        sb.append(",createorg");
        sb.append(",status");
        sb.append(",enable");
        sb.append(",version");
        // Dotted names pick properties of a referenced object or of an entry/sub-entry row, such
        // as the version's dates and each entry's quantity fields.
        sb.append(",version.effectdate");
        sb.append(",version.invaliddate");
        sb.append(",replaceno");
        sb.append(",").append("newreplaceno");
        sb.append(",entry");
        sb.append(",entry.qtyentry");
        sb.append(",entry.dateentry");
        sb.append(",material.masterid");
        sb.append(",material.materialattr");
        sb.append(",entry.entrymaterial");
        sb.append(",entry.entryvaliddate");
        sb.append(",entry.entryinvaliddate");
        sb.append(",entry.entrymaterialattr");
        sb.append(",entry.entryunit");
        sb.append(",entry.entryversion");
        sb.append(",entry.entryqtytype");
        sb.append(",entry.entryqtynumerator");
        sb.append(",entry.entryqtydenominator");
        sb.append(",entry.entryqty");
        sb.append(",entry.entryfixscrap");
        sb.append(",entry.entryscraprate");
        sb.append(",entry.entryremark");
        sb.append(",entry.entryauxproperty");
        sb.append(",entry.entryisjumplevel");
        sb.append(",entry.entryisreplace");
        sb.append(",entry.entryreplaceplan");
        // Any property read from a record loaded by queryBOMData must appear in this list.
        return sb.toString();
    }

}
