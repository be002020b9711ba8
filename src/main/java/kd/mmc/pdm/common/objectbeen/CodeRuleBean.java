/*
 * What ConfigNumberGenerateUtils collects from a configuration number rule for one number: its
 * items in order, the serial settings, the accord values that key the serial counter, and whether
 * every item could be read (right, with the messages of those that could not).
 */
package kd.mmc.pdm.common.objectbeen;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置号规则信息
 */
public class CodeRuleBean {
    // 规则id
    private Object ruleId;
    // 是否正确
    private boolean right = true;
    // 错误信息
    private StringBuilder msg = new StringBuilder();
    // 是否有流水号
    private boolean haveSerial;
    // 规则分录
    private final List<CodeRuleEntryBean> entry = new ArrayList<>();
    // 步长
    private int step;
    // 长度
    private int lenth;
    // 设置值
    private String settingValue;
    // 流水依据属性值组合
    private String propCol;
    // 物料id
    private Object materialId;
    // 是否仅按物料编码流水
    private boolean matNumOnly;
    // 分录行号
    private int seq;

    public Object getRuleId() {
        return ruleId;
    }

    public void setRuleId(Object ruleId) {
        this.ruleId = ruleId;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public String getMsg() {
        return msg.toString();
    }

    public void setMsg(StringBuilder msg) {
        this.msg = msg;
    }

    public void appendMsg(String message) {
        msg.append(message);
    }

    public boolean isHaveSerial() {
        return haveSerial;
    }

    public void setHaveSerial(boolean haveSerial) {
        this.haveSerial = haveSerial;
    }

    public List<CodeRuleEntryBean> getEntry() {
        return entry;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getLenth() {
        return lenth;
    }

    public void setLenth(int lenth) {
        this.lenth = lenth;
    }

    public String getSettingValue() {
        return settingValue;
    }

    public void setSettingValue(String settingValue) {
        this.settingValue = settingValue;
    }

    public String getPropCol() {
        return propCol;
    }

    public void setPropCol(String propCol) {
        this.propCol = propCol;
    }

    public Object getMaterialId() {
        return materialId;
    }

    public boolean isMatNumOnly() {
        return matNumOnly;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
