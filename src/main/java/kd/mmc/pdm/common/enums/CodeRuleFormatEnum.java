/*
 * The letter case of a configuration number item (bd_configcoderule entryentity.formatvalue) and
 * the stored codes.
 */
package kd.mmc.pdm.common.enums;

/**
 * 格式
 */
public enum CodeRuleFormatEnum {
    // 小写
    LOW("A"),
    // 大写
    UP("B");

    private final String value;

    CodeRuleFormatEnum(String value) {
        this.value = value;
    }

    /**
     * The case stored as value, null for any other value.
     */
    public static CodeRuleFormatEnum getCodeRuleFormatEnumByValue(String value) {
        for (CodeRuleFormatEnum format : values()) {
            if (format.value.equals(value)) {
                return format;
            }
        }
        return null;
    }
}
