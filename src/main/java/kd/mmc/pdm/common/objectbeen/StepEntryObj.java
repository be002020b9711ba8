/*
 * One batch step of a BOM entry row's quantity: the qtyentry row's batch range, step flag, its own
 * numerator and denominator, the final ones scaled by the caller's, and its scrap, as
 * PDMProMaterDTHelper builds them.
 */
package kd.mmc.pdm.common.objectbeen;

import java.math.BigDecimal;

/**
 * @Description 阶梯用量
 */
public class StepEntryObj {
    private Long id;
    // 父分录id
    private Long parentEntryId;
    // 批量起始数量
    private BigDecimal batchStartQty;
    // 批量截止数量
    private BigDecimal batchEndQty;
    // 是否阶梯固定
    private boolean stepFix;
    // 最终用量分子
    private BigDecimal qtyMole;
    // 最终用量分母
    private BigDecimal qtyDeno;
    // 分子
    private BigDecimal mole;
    // 分母
    private BigDecimal deno;
    // 固定损耗
    private BigDecimal fixScrap;
    // 损耗率
    private BigDecimal scrapRate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentEntryId() {
        return parentEntryId;
    }

    public void setParentEntryId(Long parentEntryId) {
        this.parentEntryId = parentEntryId;
    }

    public BigDecimal getBatchStartQty() {
        return batchStartQty;
    }

    public void setBatchStartQty(BigDecimal batchStartQty) {
        this.batchStartQty = batchStartQty;
    }

    public BigDecimal getBatchEndQty() {
        return batchEndQty;
    }

    public void setBatchEndQty(BigDecimal batchEndQty) {
        this.batchEndQty = batchEndQty;
    }

    public boolean isStepFix() {
        return stepFix;
    }

    public void setStepFix(boolean stepFix) {
        this.stepFix = stepFix;
    }

    public BigDecimal getQtyMole() {
        return qtyMole;
    }

    public void setQtyMole(BigDecimal qtyMole) {
        this.qtyMole = qtyMole;
    }

    public BigDecimal getQtyDeno() {
        return qtyDeno;
    }

    public void setQtyDeno(BigDecimal qtyDeno) {
        this.qtyDeno = qtyDeno;
    }

    public BigDecimal getMole() {
        return mole;
    }

    public void setMole(BigDecimal mole) {
        this.mole = mole;
    }

    public BigDecimal getDeno() {
        return deno;
    }

    public void setDeno(BigDecimal deno) {
        this.deno = deno;
    }

    public BigDecimal getFixScrap() {
        return fixScrap;
    }

    public void setFixScrap(BigDecimal fixScrap) {
        this.fixScrap = fixScrap;
    }

    public BigDecimal getScrapRate() {
        return scrapRate;
    }

    public void setScrapRate(BigDecimal scrapRate) {
        this.scrapRate = scrapRate;
    }
}
