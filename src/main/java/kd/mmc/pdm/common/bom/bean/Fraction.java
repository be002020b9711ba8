/*
 * A fraction of two decimals, its numerator (mole) and denominator (done), as built by the
 * fraction helpers of MMCUtils.
 */
package kd.mmc.pdm.common.bom.bean;

import java.math.BigDecimal;

public class Fraction {
    /**
     * 分子
     */
    private final BigDecimal mole;
    /**
     * 分母
     */
    private final BigDecimal done;

    public Fraction(BigDecimal mole, BigDecimal done) {
        this.mole = mole;
        this.done = done;
    }

    public BigDecimal getMole() {
        return mole;
    }

    public BigDecimal getDone() {
        return done;
    }
}
