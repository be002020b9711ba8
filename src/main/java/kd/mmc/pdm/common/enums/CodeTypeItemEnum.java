/*
 * The item types of a configuration number attribute (bd_configcodeattr.attrtype) and their
 * stored codes.
 */
package kd.mmc.pdm.common.enums;

/**
 * 配置号编码属性类型
 */
public enum CodeTypeItemEnum {
    // 文本
    TXT("A"),
    // 日期
    DATE("B"),
    // 序号
    SEQ("C"),
    // 流水号
    SERIALNUM("D"),
    // 常量
    CONST("E");

    private final String value;

    CodeTypeItemEnum(String value) {
        this.value = value;
    }

    /**
     * The type stored as value, null for a code of no type.
     */
    public static CodeTypeItemEnum getLotCodeItemTypeEnumByValue(String value) {
        for (CodeTypeItemEnum item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
