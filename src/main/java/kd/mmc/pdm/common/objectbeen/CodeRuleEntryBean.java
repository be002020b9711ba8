/*
 * One item of a configuration number as ConfigNumberGenerateUtils.buildCodeInfo builds it: its
 * type, its text, the separator that follows it and whether it takes part in the serial counter's
 * key.
 */
package kd.mmc.pdm.common.objectbeen;

import kd.mmc.pdm.common.enums.CodeTypeItemEnum;

/**
 * 配置号规则分录信息
 */
public class CodeRuleEntryBean {
    // 分录行号
    private final int seq;
    // 分隔符
    private final String splitsign;
    // 属性类型
    private final CodeTypeItemEnum propType;
    // 属性值
    private final String propValue;
    // 是否流水依据
    private final boolean numAccord;

    public CodeRuleEntryBean(int seq, String splitsign, CodeTypeItemEnum propType, String propValue, boolean numAccord) {
        this.seq = seq;
        this.splitsign = splitsign;
        this.propType = propType;
        this.propValue = propValue;
        this.numAccord = numAccord;
    }

    public String getSplitsign() {
        return splitsign;
    }

    public CodeTypeItemEnum getPropType() {
        return propType;
    }

    public String getPropValue() {
        return propValue;
    }

    public boolean isNumAccord() {
        return numAccord;
    }
}
