/*
 * How a configuration number item's text is fitted to its length (bd_configcoderule
 * entryentity.usemode) and the stored codes.
 */
package kd.mmc.pdm.common.enums;

/**
 * 使用方式
 */
public enum UseModeEnum {
    // 截取
    CUT("A"),
    // 全部
    TOTAL("B");

    private final String value;

    UseModeEnum(String value) {
        this.value = value;
    }

    /**
     * The mode stored as value, null for a code of no mode.
     */
    public static UseModeEnum getUseModeEnumEnumByValue(String value) {
        for (UseModeEnum mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return null;
    }
}
