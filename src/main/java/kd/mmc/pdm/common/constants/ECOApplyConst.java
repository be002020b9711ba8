/*
 * Holds the field and operation keys of the engineering change application entity: header fields
 * first, then the pentryentity entry with its columns and row operations. Each value is a
 * compile-time String constant, so any class reading it keeps a copy and must be recompiled after
 * the value changes.
 */
package kd.mmc.pdm.common.constants;

/**
* 工程变更申请单常量
*/
public class ECOApplyConst {
  public static final String ENTITY = "pdm_ecnapply";
  public static final String HEADER_ID = "id";
  public static final String HEADER_BILLNO = "billno";
  public static final String HEADER_ORG = "org";
  public static final String HEADER_APPLYDEPT = "applydept";
  public static final String HEADER_APPLYUSER = "applyuser";
  public static final String HEADER_APPLYDATE = "applydate";
  public static final String HEADER_CHANGETYPE = "changetype";
  public static final String HEADER_CHANGEDESC = "changedesc";
  public static final String HEADER_BILLSTATUS = "billstatus";

  /**
   * Every column key of this entry has pentry at the start of its value and P_ at the start of its
   * constant name. The OP_ keys next to them are operation names, not columns.
   */
  public static final String PENTRYENTITY = "pentryentity";
  public static final String OP_NEWENTRY = "newentry";
  public static final String OP_INSERTENTRY = "insertentry";
  public static final String OP_DELETEENTRY = "deleteentry";
  public static final String P_CHANGEORG = "pentrychangeorg";
  public static final String P_MATERIALID = "pentrymaterialid";
  public static final String P_MATERIAL = "pentrymaterial";
  public static final String P_BOMTYPE = "pentrybomtype";
  public static final String P_BOMID = "pentrybomid";
  public static final String P_ROUTE = "pentryroute";
  public static final String P_AUXPROPERTY = "pentryauxproperty";
  public static final String P_BOMVERSION = "pentrybomversion";
  public static final String P_ECOTYPE = "pentryecotype";
  public static final String P_ECOREASON = "pentryecoreason";
  public static final String P_ECOBILLNO = "pentryecobillno";
  public static final String P_REMARK = "pentryremark";
  public static final String P_ROWSTATUS = "pentryrowstatus";

  /**
   * OP_CLOSE is the only operation key here that does not concern entry rows.
   */
  public static final String OP_CLOSE = "close";
}
