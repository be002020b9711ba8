/*
 * Stand-in for the host platform: the options of an operation; the stand-in takes none.
 */
package kd.bos.dataentity;

public class OperateOption {
    public static OperateOption create() {
        return new OperateOption();
    }
}
