/*
 * Collects identifiers for BOM replacement: entity names for a replacement plan, its log, a config
 * record and the BOM, entry names, the field keys of those entries, result keys, and one fixed
 * config id. Field keys fall into families by prefix: unprefixed, rep, qtyentry, and the KEY_BOM_
 * constants whose values mostly begin with entry. Several constants in different families hold one
 * value, so they name the same key. Nothing is computed and no state changes.
 */
package kd.mmc.pdm.common.bom.replace;

public class BomReplaceConsts {
    public static final String ENTITY_REPLACEPLAN = "mpdm_replaceplan";

    public static final String ENTITY_REPLACEPLANLOG = "mpdm_replaceplan_log";

    public static final String ENTITY_BOMREPCONFIG = "mpdm_bomrepconfig";

    public static final String ENTITY_MAINMATERENTRY = "mainmaterentry";

    public static final String ENTITY_REPMATERENTRY = "repmaterentry";

    public static final String ENTITY_QTYENTRY = "qtyentry";

    public static final String ENTITY_BOM = "pdm_mftbom";

    public static final String ENTITY_BOMENTRY = "entry";

    /**
     * Fixed record id kept as a boxed Long; compare it with equals or after unboxing, since == on
     * boxed values this large compares references.
     */
    public static final Long BOMREPCONFIGID = 1742916443785135104L;

    public static final String KEY_ENABLE = "enable";

    public static final String KEY_STATUS = "status";

    public static final String KEY_CREATEORG = "createorg";

    public static final String KEY_ID = "id";

    public static final String KEY_NUMBER = "number";

    public static final String KEY_REPLACESTRA = "replacestra";

    public static final String KEY_REPLACEMETHOD = "replacemethod";

    public static final String KEY_BYRATIO = "byratio";

    public static final String KEY_ISGLOBALREP= "isglobalrep";

    public static final String KEY_PRIORITY = "priority";

    public static final String KEY_MATERIAL = "material";

    public static final String KEY_BOMVERSION = "bomversion";

    public static final String KEY_ISREPLACE = "isreplace";

    public static final String KEY_UNIT = "unit";

    public static final String KEY_MOLE = "mole";

    public static final String KEY_DENO = "deno";

    public static final String KEY_AUXPTY = "auxpty";

    public static final String KEY_REPLACERATIO = "replaceratio";

    /**
     * Holds entryreplacemethod, the same value as KEY_BOM_ENTRYREPLACEMETHOD, just as
     * KEY_ENTRYBYRATIO matches KEY_BOM_ENTRYBYRATIO; changing one of a pair alone makes them
     * address different keys.
     */
    public static final String KEY_ENTRYREPLACEMETHOD = "entryreplacemethod";

    public static final String KEY_ENTRYBYRATIO = "entrybyratio";

    public static final String KEY_ENTRYQTYTYPE = "entryqtytype";

    public static final String KEY_ENTRYEFFECTDATE = "entryeffectdate";

    /**
     * Same value as KEY_BOM_ENTRYINVALIDDATE.
     */
    public static final String KEY_ENTRYINVALIDDATE = "entryinvaliddate";

    public static final String KEY_ENTRYFIXSCRAP = "entryfixscrap";

    /**
     * The value is entryscraprate although the constant name reads SRCAP, so trace usages by the
     * value as well as by the name.
     */
    public static final String KEY_ENTRYSRCAPRATE = "entryscraprate";

    public static final String KEY_REPBYNUM = "repbynum";

    public static final String KEY_GROUPREPCLASS = "grouprepclass";

    public static final String KEY_KITTINGREPCLASS = "kittingrepclass";

    public static final String KEY_SRCENTRYID = "srcentryid";

    public static final String KEY_SRCENTRYSEQ = "srcentryseq";

    /**
     * Same value, reppriority, as KEY_BOM_REPPRIORITY.
     */
    public static final String KEY_REPPRIORITY = "reppriority";

    /**
     * The rep keys mirror the unprefixed keys above one for one, for example material and
     * repmaterial, mole and repmole, deno and repdeno.
     */
    public static final String KEY_REPMATERIAL = "repmaterial";

    public static final String KEY_REPAUXPTY = "repauxpty";

    public static final String KEY_REPBOMVERSION = "repbomversion";

    public static final String KEY_ISREP = "isrep";

    public static final String KEY_REPUNIT = "repunit";

    public static final String KEY_REPMOLE = "repmole";

    public static final String KEY_REPDENO = "repdeno";

    public static final String KEY_REPEFFECTDATE = "repeffectdate";

    public static final String KEY_REPINVALIDDATE = "repinvaliddate";

    public static final String KEY_REPQTYTYPE = "repqtytype";

    public static final String KEY_REPFIXSCRAP = "repfixscrap";

    public static final String KEY_REPSCRAPRATE = "repscraprate";

    public static final String KEY_REPREPLACERATIO = "repreplaceratio";

    /**
     * The eight qtyentry keys from here to KEY_QTYENTRYKEY are repeated as literals, in this
     * order, in QTYENTRYBOMFIELDS; a rename here must be made there too.
     */
    public static final String KEY_QTYENTRYBATCHSTARTQTY = "qtyentrybatchstartqty";

    public static final String KEY_QTYENTRYBATCHENDQTY = "qtyentrybatchendqty";

    public static final String KEY_QTYENTRYISSTEPFIX = "qtyentryisstepfix";

    public static final String KEY_QTYENTRYQTYNUMERATOR = "qtyentryqtynumerator";

    public static final String KEY_QTYENTRYQTYDENOMINATOR = "qtyentryqtydenominator";

    public static final String KEY_QTYENTRYFIXSCRAP = "qtyentryfixscrap";

    public static final String KEY_QTYENTRYSCRAPRATE = "qtyentryscraprate";

    public static final String KEY_QTYENTRYKEY = "qtyentrykey";

    /**
     * Most KEY_BOM_ values begin with entry; the exceptions are KEY_BOM_REPPRIORITY, KEY_BOM_ID,
     * KEY_BOM_SEQ and KEY_BOM_NUMBER. KEY_BOM_BOMBERSIONID holds entryversion.
     */
    public static final String KEY_BOM_MATERIALID = "entrymaterialid";

    public static final String KEY_BOM_BOMBERSIONID= "entryversion";

    public static final String KEY_BOM_QTYNUMERATOR = "entryqtynumerator";

    public static final String KEY_BOM_QTYDENOMINATOR = "entryqtydenominator";

    public static final String KEY_BOM_ENTRYVALIDDATE = "entryvaliddate";

    public static final String KEY_BOM_ENTRYINVALIDDATE = "entryinvaliddate";

    public static final String KEY_BOM_ENTRYISREPLACE = "entryisreplace";

    public static final String KEY_BOM_ENTRYREPLACEPLAN = "entryreplaceplan";

    public static final String KEY_BOM_ENTRYREPLACEGROUP = "entryreplacegroup";

    public static final String KEY_BOM_ENTRYISREPLACEPLANMM = "entryisreplaceplanmm";

    public static final String KEY_BOM_ENTRYAUXPROPERTY = "entryauxproperty";

    public static final String KEY_BOM_REPPRIORITY = "reppriority";

    public static final String KEY_BOM_ENTRYREPLACESTRA = "entryreplacestra";

    public static final String KEY_BOM_ENTRYREPLACEMETHOD = "entryreplacemethod";

    public static final String KEY_BOM_ENTRYREPBYNUM = "entryrepbynum";

    public static final String KEY_BOM_ENTRYGROUPREPCLASS= "entrygrouprepclass";

    public static final String KEY_BOM_ENTRYKITTINGREPCLASS= "entrykittingrepclass";

    public static final String KEY_BOM_ENTRYREPLACERATIO = "entryreplaceratio";

    public static final String KEY_BOM_ENTRYBYRATIO= "entrybyratio";

    /**
     * KEY_BOM_ID and KEY_BOM_NUMBER hold the same values as KEY_ID and KEY_NUMBER.
     */
    public static final String KEY_BOM_ENTRYID = "entryid";
    public static final String KEY_BOM_ID = "id";
    public static final String KEY_BOM_SEQ = "seq";
    public static final String KEY_BOM_NUMBER = "number";

    /**
     * Apart from this first one, the values carry no result prefix: they are msg and msg_tag.
     */
    public static final String RESULT_RESULT = "result";

    public static final String RESULT_MSG = "msg";

    public static final String RESULT_MSG_TAG = "msg_tag";

    /**
     * Elements are the same strings as the eight KEY_QTYENTRY constants, in declaration order;
     * being literals rather than references, they do not follow a change to those constants.
     */
    public static final String[] QTYENTRYBOMFIELDS= new String[]{"qtyentrybatchstartqty","qtyentrybatchendqty",
            "qtyentryisstepfix","qtyentryqtynumerator","qtyentryqtydenominator","qtyentryfixscrap",
            "qtyentryscraprate","qtyentrykey"};
}
