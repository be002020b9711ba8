/*
 * Stand-in for the host platform: what is called back when an opened form closes.
 */
package kd.bos.form;

public class CloseCallBack {
}
