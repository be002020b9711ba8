/*
 * Static helpers for form and data code: null-tolerant typed readers over IDataModel fields,
 * DynamicObject properties, Lists and Maps; builders for bill and form show parameters; converters
 * between DataSet rows, Map lists, JSON arrays and DynamicObjectCollections; locale-string
 * converters; a duration formatter; and BigDecimal arithmetic that cancels equal factors before
 * multiplying. Every typed reader goes through one raw reader per source (getDataModelData,
 * getDynamicObjectData, getMapData, getListData) and then applies an instanceof check. As a
 * result, a null input, a missing field and a value of the wrong runtime type all end up as the
 * same result: null, FALSE, an empty collection or a supplied default. The DataSet converters read
 * their DataSet to the end and close it, so it cannot be read again afterwards. The fraction
 * helpers chain resetCommonParam, multiply and divide, and any product or quotient these compute
 * is fixed at scale 10 with HALF_UP rounding.
 */
package kd.mmc.pdm.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.form.operate.flowchart.AbstractViewFlowchart;
import kd.mmc.pdm.common.bom.bean.Fraction;

public class MMCUtils {
	/**
	 * Private so the helpers are reached only through their static members.
	 */
	private MMCUtils() {

	}

	/**
	 * Written to only by parseToDataSet, when a row cannot be appended.
	 */
	private static final Log logger = LogFactory.getLog(MMCUtils.class);

	public final Calendar calendar = Calendar.getInstance();
	/**
	 * Both are set once during class initialization, so they hold that moment and not the time of
	 * any later call.
	 */
	protected static final Date currDate = new Date();
	protected static final Timestamp currTime = new Timestamp(System.currentTimeMillis());

	// 时长常量
	public static final long dayTime = 24 * 3600 * 1000;
	public static final String ENTITY_EQUARCHIVES = "eam_equarchives";
	public static final String ENTITY_FUNCTIONPOSITION = "eam_functionposition";
	public static final String ENTITY_FUNCTIONPOSITION_F7 = "eam_functionposition_bd";
	/**
	 * Milliseconds in one hour (3,600,000); timeFormat peels hours off a duration with this, then
	 * minutes with minuteTime and seconds with secondTime.
	 */
	public static final long hourTime = 3600 * 1000;
	/**
	 * Milliseconds in one minute (60,000).
	 */
	public static final long minuteTime = 60 * 1000;
	// 物流数据库
	public static final DBRoute scmDBRoute = new DBRoute("scm");
	/**
	 * Milliseconds in one second (1,000); anything below this is dropped by timeFormat.
	 */
	public static final long secondTime = 1000;
	// 系统数据库
	public static final DBRoute sysDBRoute = new DBRoute("sys");

	/**
	 * Passed by getTreeNode as the second argument of TreeNode.getTreeNode.
	 */
	public static final int treeNodeMaxLevel = 50;
	// 工作流数据库
	public static final DBRoute wfsDBRoute = new DBRoute("wfs");

	/**
	 * Builds a BillShowParameter for opening a bill form. It returns null instead of a parameter
	 * when the form id is blank or no show type is given, so callers must check for null before
	 * showing anything.
	 */
	public static BillShowParameter createBillShowParameter(String formID, ShowType showType,
			OperationStatus operationStatus, long id, Map customParameters, CloseCallBack closeCallBack) {
		if (isEmptyString(formID) || showType == null) {
			return null;
		}

		BillShowParameter billShowParameter = new BillShowParameter();
		billShowParameter.setFormId(formID);

		// The show type is applied only if the parameter already carries an OpenStyle; otherwise
		// showType is silently not used.
		OpenStyle openStyle = billShowParameter.getOpenStyle();
		if (openStyle != null) {
			openStyle.setShowType(showType);
		}

		// The primary key and the operation status are set only for a positive id. With id 0 or
		// -1, for example, operationStatus is ignored along with the id.
		if (id > 0) {
			billShowParameter.setPkId(id);
			if (operationStatus != null) {
				billShowParameter.setStatus(operationStatus);
			}
		}

		if (customParameters != null) {
			billShowParameter.setCustomParams(customParameters);
		}

		if (closeCallBack != null) {
			billShowParameter.setCloseCallBack(closeCallBack);
		}

		return billShowParameter;
	}

	/**
	 * Same construction as createBillShowParameter without a primary key or status, and with the
	 * same null return for a blank form id or a missing show type.
	 */
	public static FormShowParameter createFormShowParameter(String formID, ShowType showType,
			Map customParameters, CloseCallBack closeCallBack) {
		if (isEmptyString(formID) || showType == null) {
			return null;
		}

		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId(formID);

		OpenStyle openStyle = formShowParameter.getOpenStyle();
		if (openStyle != null) {
			openStyle.setShowType(showType);
		}

		if (customParameters != null) {
			formShowParameter.setCustomParams(customParameters);
		}

		if (closeCallBack != null) {
			formShowParameter.setCloseCallBack(closeCallBack);
		}

		return formShowParameter;
	}

	/**
	 * Reads a head field through getDataModelData and keeps it only if it is a BigDecimal. An
	 * undeclared field, a null value or a value of another type all give null.
	 */
	public static BigDecimal getDataModelBigDecimalData(IDataModel dataModel, String param) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDataModelData(dataModel, param);
		if (!(value instanceof BigDecimal)) {
			return null;
		}

		return (BigDecimal) value;
	}

	/**
	 * Falls back to defaultValue whenever the plain lookup yields null, which includes a wrong
	 * value type as well as null inputs.
	 */
	public static BigDecimal getDataModelBigDecimalData(IDataModel dataModel, String param,
			BigDecimal defaultValue) {
		if (dataModel == null) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		BigDecimal value = getDataModelBigDecimalData(dataModel, param);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Entry-row variant: reads the field at rowIndex and gives null for a negative index or a
	 * non-BigDecimal value.
	 */
	public static BigDecimal getDataModelBigDecimalData(IDataModel dataModel, String param, int rowIndex) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		if (rowIndex < 0) {
			return null;
		}

		Object value = getDataModelData(dataModel, param, rowIndex);
		if (!(value instanceof BigDecimal)) {
			return null;
		}

		return (BigDecimal) value;
	}

	/**
	 * Row variant with a fallback; defaultValue replaces every null outcome, including a negative
	 * rowIndex.
	 */
	public static BigDecimal getDataModelBigDecimalData(IDataModel dataModel, String param, int rowIndex,
			BigDecimal defaultValue) {
		if (dataModel == null) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		if (rowIndex < 0) {
			return defaultValue;
		}

		BigDecimal value = getDataModelBigDecimalData(dataModel, param, rowIndex);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Never returns null: a null model, null name, undeclared field or non-Boolean value all give
	 * Boolean.FALSE, so a caller cannot tell false apart from missing.
	 */
	public static Boolean getDataModelBooleanData(IDataModel dataModel, String param) {
		if (dataModel == null) {
			return Boolean.FALSE;
		}

		if (param == null) {
			return Boolean.FALSE;
		}

		Object value = getDataModelData(dataModel, param);
		if (!(value instanceof Boolean)) {
			return Boolean.FALSE;
		}

		return (Boolean) value;
	}

	/**
	 * Row variant with the same FALSE-for-anything-unusable rule.
	 */
	public static Boolean getDataModelBooleanData(IDataModel dataModel, String param, int rowIndex) {
		if (dataModel == null) {
			return Boolean.FALSE;
		}

		if (param == null) {
			return Boolean.FALSE;
		}

		if (rowIndex < 0) {
			return Boolean.FALSE;
		}

		Object value = getDataModelData(dataModel, param, rowIndex);
		if (!(value instanceof Boolean)) {
			return Boolean.FALSE;
		}

		return (Boolean) value;
	}

	/**
	 * Raw head-field reader that all typed model readers build on. It asks the model for the
	 * property first, so getValue is called only for a field the model declares.
	 */
	public static Object getDataModelData(IDataModel dataModel, String param) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		IDataEntityProperty dep = dataModel.getProperty(param);
		Object value = dep == null ? null : dataModel.getValue(param);
		return value;
	}

	/**
	 * Row-indexed raw reader. A negative rowIndex returns null here, but an index past the last
	 * row is passed on to getValue unchecked.
	 */
	public static Object getDataModelData(IDataModel dataModel, String param, int rowIndex) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		if (rowIndex < 0) {
			return null;
		}

		IDataEntityProperty dep = dataModel.getProperty(param);
		Object value = dep == null ? null : dataModel.getValue(param, rowIndex);
		return value;
	}

	/**
	 * Because java.sql.Timestamp extends Date, a Timestamp field also passes this check and is
	 * returned as a Date.
	 */
	public static Date getDataModelDateData(IDataModel dataModel, String param) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDataModelData(dataModel, param);
		if (!(value instanceof Date)) {
			return null;
		}

		return (Date) value;
	}

	public static Date getDataModelDateData(IDataModel dataModel, String param, int rowIndex) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		if (rowIndex < 0) {
			return null;
		}

		Object value = getDataModelData(dataModel, param, rowIndex);
		if (!(value instanceof Date)) {
			return null;
		}

		return (Date) value;
	}

	/**
	 * Returns the referenced object of a reference-type field. A plain value field such as a
	 * number gives null because of the instanceof check.
	 */
	public static DynamicObject getDataModelDynamicObjectData(IDataModel dataModel, String param) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDataModelData(dataModel, param);
		if (!(value instanceof DynamicObject)) {
			return null;
		}

		return (DynamicObject) value;
	}

	public static DynamicObject getDataModelDynamicObjectData(IDataModel dataModel, String param,
			int rowIndex) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		if (rowIndex < 0) {
			return null;
		}

		Object value = getDataModelData(dataModel, param, rowIndex);
		if (!(value instanceof DynamicObject)) {
			return null;
		}

		return (DynamicObject) value;
	}

	/**
	 * The check is exact: a field whose value is a Long, for example 5L, fails instanceof Integer
	 * and gives null, not 5.
	 */
	public static Integer getDataModelIntegerData(IDataModel dataModel, String param) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDataModelData(dataModel, param);
		if (!(value instanceof Integer)) {
			return null;
		}

		return (Integer) value;
	}

	public static Integer getDataModelIntegerData(IDataModel dataModel, String param, int rowIndex) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		if (rowIndex < 0) {
			return null;
		}

		Object value = getDataModelData(dataModel, param, rowIndex);
		if (!(value instanceof Integer)) {
			return null;
		}

		return (Integer) value;
	}

	/**
	 * Row variant with a fallback; a Long value, being no Integer, also yields defaultValue.
	 */
	public static Integer getDataModelIntegerData(IDataModel dataModel, String param, int rowIndex,
			Integer defaultValue) {
		if (dataModel == null) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		if (rowIndex < 0) {
			return defaultValue;
		}

		Integer value = getDataModelIntegerData(dataModel, param, rowIndex);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Head-field variant with a fallback used for every null outcome of the plain lookup.
	 */
	public static Integer getDataModelIntegerData(IDataModel dataModel, String param, Integer defaultValue) {
		if (dataModel == null) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		Integer value = getDataModelIntegerData(dataModel, param);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Returns the multi-language value of a field; a plain String value is not an ILocaleString
	 * and gives null.
	 */
	public static ILocaleString getDataModelLocaleStringData(IDataModel dataModel, String param) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDataModelData(dataModel, param);
		if (!(value instanceof ILocaleString)) {
			return null;
		}

		return (ILocaleString) value;
	}

	public static ILocaleString getDataModelLocaleStringData(IDataModel dataModel, String param,
			int rowIndex) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		if (rowIndex < 0) {
			return null;
		}

		Object value = getDataModelData(dataModel, param, rowIndex);
		if (!(value instanceof ILocaleString)) {
			return null;
		}

		return (ILocaleString) value;
	}

	/**
	 * Converts whatever value is stored with toString, so any type is accepted. For example, a
	 * BigDecimal 1.50 becomes "1.50"; only a null value stays null.
	 */
	public static String getDataModelStringData(IDataModel dataModel, String param) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDataModelData(dataModel, param);
		return value == null ? null : value.toString();
	}

	public static String getDataModelStringData(IDataModel dataModel, String param, int rowIndex) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		if (rowIndex < 0) {
			return null;
		}

		Object value = getDataModelData(dataModel, param, rowIndex);
		return value == null ? null : value.toString();
	}

	/**
	 * Row variant with a fallback. An empty string stored in the field is returned as is, because
	 * only null triggers defaultValue.
	 */
	public static String getDataModelStringData(IDataModel dataModel, String param, int rowIndex,
			String defaultValue) {
		if (dataModel == null) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		if (rowIndex < 0) {
			return defaultValue;
		}

		String value = getDataModelStringData(dataModel, param, rowIndex);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Head-field variant with a fallback used only when the lookup yields null.
	 */
	public static String getDataModelStringData(IDataModel dataModel, String param, String defaultValue) {
		if (dataModel == null) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		String value = getDataModelStringData(dataModel, param);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Requires a Timestamp exactly. A plain java.util.Date value fails the check and gives null,
	 * unlike getDataModelDateData.
	 */
	public static Timestamp getDataModelTimestampData(IDataModel dataModel, String param) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDataModelData(dataModel, param);
		if (!(value instanceof Timestamp)) {
			return null;
		}

		return (Timestamp) value;
	}

	public static Timestamp getDataModelTimestampData(IDataModel dataModel, String param, int rowIndex) {
		if (dataModel == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		if (rowIndex < 0) {
			return null;
		}

		Object value = getDataModelData(dataModel, param, rowIndex);
		if (!(value instanceof Timestamp)) {
			return null;
		}

		return (Timestamp) value;
	}

	/**
	 * DynamicObject counterpart of getDataModelBigDecimalData: it reads via getDynamicObjectData
	 * and keeps only BigDecimal values.
	 */
	public static BigDecimal getDynamicObjectBigDecimalData(DynamicObject dynObj, String param) {
		if (dynObj == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDynamicObjectData(dynObj, param);
		if (!(value instanceof BigDecimal)) {
			return null;
		}

		return (BigDecimal) value;
	}

	public static BigDecimal getDynamicObjectBigDecimalData(DynamicObject dynObj, String param,
			BigDecimal defaultValue) {
		if (dynObj == null) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		BigDecimal value = getDynamicObjectBigDecimalData(dynObj, param);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Returns Boolean.FALSE rather than null for every unusable input or value.
	 */
	public static Boolean getDynamicObjectBooleanData(DynamicObject dynObj, String param) {
		if (dynObj == null) {
			return Boolean.FALSE;
		}

		if (param == null) {
			return Boolean.FALSE;
		}

		Object value = getDynamicObjectData(dynObj, param);
		if (!(value instanceof Boolean)) {
			return Boolean.FALSE;
		}

		return (Boolean) value;
	}

	/**
	 * Raw property reader that all typed DynamicObject readers build on. dynObj.get is called only
	 * after the property is found in the object's type.
	 */
	public static Object getDynamicObjectData(DynamicObject dynObj, String param) {
		if (dynObj == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		IDataEntityType det = dynObj.getDataEntityType();
		if (det == null) {
			return null;
		}

		// An entity type with no properties at all ends the lookup with null.
		DataEntityPropertyCollection depc = det.getProperties();
		if (isEmptyList(depc)) {
			return null;
		}

		// Unknown property names return null here instead of reaching dynObj.get.
		if (!depc.containsKey(param)) {
			return null;
		}

		Object value = dynObj.get(param);
		return value;
	}

	/**
	 * A Timestamp value also passes, since it is a subclass of Date.
	 */
	public static Date getDynamicObjectDateData(DynamicObject dynObj, String param) {
		if (dynObj == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDynamicObjectData(dynObj, param);
		if (!(value instanceof Date)) {
			return null;
		}

		return (Date) value;
	}

	/**
	 * Used for reference properties; a property holding a plain value gives null.
	 */
	public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject dynObj, String param) {
		if (dynObj == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDynamicObjectData(dynObj, param);
		if (!(value instanceof DynamicObject)) {
			return null;
		}

		return (DynamicObject) value;
	}

	/**
	 * Exact-type check: a Long property value gives null.
	 */
	public static Integer getDynamicObjectIntegerData(DynamicObject dynObj, String param) {
		if (dynObj == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDynamicObjectData(dynObj, param);
		if (!(value instanceof Integer)) {
			return null;
		}

		return (Integer) value;
	}

	public static Integer getDynamicObjectIntegerData(DynamicObject dynObj, String param,
			Integer defaultValue) {
		if (dynObj == null) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		Integer value = getDynamicObjectIntegerData(dynObj, param);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Multi-language properties only; other value types give null.
	 */
	public static ILocaleString getDynamicObjectLocaleStringData(DynamicObject dynObj, String param) {
		if (dynObj == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDynamicObjectData(dynObj, param);
		if (!(value instanceof ILocaleString)) {
			return null;
		}

		return (ILocaleString) value;
	}

	/**
	 * Normalizes a primary key to a positive Long or -1. For example, a null object or null key
	 * gives -1, a key of 0 gives -1, and a key of 1001 gives 1001.
	 */
	public static Long getDynamicObjectPK(DynamicObject dynObj) {
		Object pkObj = dynObj == null ? null : dynObj.getPkValue();
		// The key is parsed from its text, so a key whose toString is not a decimal long makes
		// Long.parseLong throw NumberFormatException.
		Long pk = pkObj == null ? Long.valueOf(-1L) : Long.parseLong(pkObj.toString());
		return Long.valueOf(pk.longValue() > 0L ? pk.longValue() : -1L);
	}

	/**
	 * Any property value is turned into text with toString; only null stays null.
	 */
	public static String getDynamicObjectStringData(DynamicObject dynObj, String param) {
		if (dynObj == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDynamicObjectData(dynObj, param);
		return value == null ? null : value.toString();
	}

	/**
	 * An empty string is kept; only a null result switches to defaultValue.
	 */
	public static String getDynamicObjectStringData(DynamicObject dynObj, String param,
			String defaultValue) {
		if (dynObj == null) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		String value = getDynamicObjectStringData(dynObj, param);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Requires a Timestamp exactly; a plain Date property gives null.
	 */
	public static Timestamp getDynamicObjectTimestampData(DynamicObject dynObj, String param) {
		if (dynObj == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getDynamicObjectData(dynObj, param);
		if (!(value instanceof Timestamp)) {
			return null;
		}

		return (Timestamp) value;
	}

	/**
	 * Bounds-checked list access that returns null rather than throwing. For example, with a list
	 * of size 3, index 2 returns the last element and index 3 returns null.
	 */
	public static Object getListData(List list, int index) {
		if (isEmptyList(list)) {
			return null;
		}

		if (index < 0) {
			return null;
		}

		int size = list.size();
		if (index + 1 > size) {
			return null;
		}

		return list.get(index);
	}

	/**
	 * Returns the element at index only if it is a Map, otherwise null.
	 */
	public static Map getListMapData(List list, int index) {
		if (isEmptyList(list)) {
			return null;
		}

		if (index < 0) {
			return null;
		}

		Object value = getListData(list, index);
		if (!(value instanceof Map)) {
			return null;
		}

		return (Map) value;
	}

	/**
	 * defaultValue covers an empty list, a bad index and a non-Map element alike.
	 */
	public static Map getListMapData(List list, int index, Map defaultValue) {
		if (isEmptyList(list)) {
			return defaultValue;
		}

		if (index < 0) {
			return defaultValue;
		}

		Map value = getListMapData(list, index);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Builds a language_country id from the current request's locale, for example "zh_CN" for a
	 * Chinese, China locale. It returns null when there is no request context, no language or no
	 * locale.
	 */
	public static String getLocaleID() {
		RequestContext requestContext = RequestContext.get();
		if (requestContext == null) {
			return null;
		}

		Lang lang = requestContext.getLang();
		if (lang == null) {
			return null;
		}

		Locale locale = lang.getLocale();
		if (locale == null) {
			return null;
		}

		String language = locale.getLanguage();
		String country = locale.getCountry();
		// A locale that has a language but no country, for example plain English, gives null
		// rather than a partial id.
		if (isEmptyString(language) || isEmptyString(country)) {
			return null;
		}

		String localeID = language + "_" + country;
		return localeID;
	}

	/**
	 * Map counterpart of the typed readers: it goes through getMapData and keeps only BigDecimal
	 * values.
	 */
	public static BigDecimal getMapBigDecimalData(Map map, Object param) {
		if (isEmptyMap(map)) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getMapData(map, param);
		if (!(value instanceof BigDecimal)) {
			return null;
		}

		return (BigDecimal) value;
	}

	public static BigDecimal getMapBigDecimalData(Map map, Object param, BigDecimal defaultValue) {
		if (isEmptyMap(map)) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		BigDecimal value = getMapBigDecimalData(map, param);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Unlike the Boolean readers for models and objects, this one returns null rather than FALSE
	 * for missing or mistyped values.
	 */
	public static Boolean getMapBooleanData(Map map, Object param) {
		if (isEmptyMap(map)) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getMapData(map, param);
		if (!(value instanceof Boolean)) {
			return null;
		}

		return (Boolean) value;
	}

	public static Boolean getMapBooleanData(Map map, Object param, Boolean defaultValue) {
		if (isEmptyMap(map)) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		Boolean value = getMapBooleanData(map, param);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Raw map reader. A key that is absent and a key mapped to null both give null, and an empty
	 * map returns null without being queried.
	 */
	public static Object getMapData(Map map, Object param) {
		if (isEmptyMap(map)) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = null;
		if (map.get(param) != null) {
			value = map.get(param);
		}

		return value;
	}

	public static Date getMapDateData(Map map, Object param) {
		if (isEmptyMap(map)) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getMapData(map, param);
		if (!(value instanceof Date)) {
			return null;
		}

		return (Date) value;
	}

	/**
	 * Exact-type check, so a stored Long, for example 7L, gives null.
	 */
	public static Integer getMapIntegerData(Map map, Object param) {
		if (isEmptyMap(map)) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getMapData(map, param);
		if (!(value instanceof Integer)) {
			return null;
		}

		return (Integer) value;
	}

	public static Integer getMapIntegerData(Map map, Object param, Integer defaultValue) {
		if (isEmptyMap(map)) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		Integer value = getMapIntegerData(map, param);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Never returns null: every miss gives a new empty ArrayList, so changes to that list are not
	 * stored back into the map. A hit returns the same List instance that is held in the map.
	 */
	public static List getMapListData(Map map, Object param) {
		if (isEmptyMap(map)) {
			return new ArrayList<>();
		}

		if (param == null) {
			return new ArrayList<>();
		}

		Object value = getMapData(map, param);
		if (!(value instanceof List)) {
			return new ArrayList<>();
		}

		return (List) value;
	}

	/**
	 * Because the plain lookup never returns null, the fallback rule here is emptiness. A stored
	 * list with no elements is replaced by defaultValue just as a missing one is.
	 */
	public static List getMapListData(Map map, Object param, List defaultValue) {
		if (isEmptyMap(map)) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		List value = getMapListData(map, param);

		if (value.isEmpty()) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Exact-type check: an Integer value such as 7 is no Long and gives null.
	 */
	public static Long getMapLongData(Map map, Object param) {
		if (isEmptyMap(map)) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getMapData(map, param);
		if (!(value instanceof Long)) {
			return null;
		}

		return (Long) value;
	}

	/**
	 * Returns a nested map stored under param, or null for a missing or non-Map value.
	 */
	public static Map getMapMapData(Map map, Object param) {
		if (isEmptyMap(map)) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getMapData(map, param);
		if (!(value instanceof Map)) {
			return null;
		}

		return (Map) value;
	}

	public static Map getMapMapData(Map map, Object param, Map defaultValue) {
		if (isEmptyMap(map)) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		Map value = getMapMapData(map, param);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Never returns null: every miss gives a new empty HashSet, and a hit returns the stored Set
	 * itself.
	 */
	public static Set getMapSetData(Map map, Object param) {
		if (isEmptyMap(map)) {
			return new HashSet<>();
		}

		if (param == null) {
			return new HashSet<>();
		}

		Object value = getMapData(map, param);
		if (!(value instanceof Set)) {
			return new HashSet<>();
		}

		return (Set) value;
	}

	/**
	 * An empty stored set is replaced by defaultValue, the same as a missing one.
	 */
	public static Set getMapSetData(Map map, Object param, Set defaultValue) {
		if (isEmptyMap(map)) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		Set value = getMapSetData(map, param);

		if (value.isEmpty()) {
			return defaultValue;
		}

		return value;
	}

	/**
	 * Any stored value is returned through toString.
	 */
	public static String getMapStringData(Map map, Object param) {
		if (isEmptyMap(map)) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getMapData(map, param);
		return value == null ? null : value.toString();
	}

	/**
	 * Reads the raw value directly; only a missing or null value gives defaultValue, so a stored
	 * empty string is returned as is.
	 */
	public static String getMapStringData(Map map, Object param, String defaultValue) {
		if (isEmptyMap(map)) {
			return defaultValue;
		}

		if (param == null) {
			return defaultValue;
		}

		Object value = getMapData(map, param);
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * Requires java.sql.Time; other Date subclasses give null.
	 */
	public static Time getMapTimeData(Map map, Object param) {
		if (isEmptyMap(map)) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getMapData(map, param);
		if (!(value instanceof Time)) {
			return null;
		}

		return (Time) value;
	}

	/**
	 * Requires java.sql.Timestamp; a plain Date gives null.
	 */
	public static Timestamp getMapTimestampData(Map map, Object param) {
		if (isEmptyMap(map)) {
			return null;
		}

		if (param == null) {
			return null;
		}

		Object value = getMapData(map, param);
		if (!(value instanceof Timestamp)) {
			return null;
		}

		return (Timestamp) value;
	}

	/**
	 * Looks up a descendant by id, passing treeNodeMaxLevel as the level argument; a null root or
	 * a blank id gives null.
	 */
	public static TreeNode getTreeNode(TreeNode tn, String treeNodeID) {
		if (tn == null) {
			return null;
		}

		if (isEmptyString(treeNodeID)) {
			return null;
		}

		return tn.getTreeNode(treeNodeID, treeNodeMaxLevel);
	}

	/**
	 * Null and zero-length arrays are both treated as empty.
	 */
	public static boolean isEmptyArray(Object[] array) {
		if (array == null) {
			return true;
		}

		if (array.length == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Null and zero-size lists are both treated as empty.
	 */
	public static boolean isEmptyList(List list) {
		if (list == null) {
			return true;
		}

		if (list.size() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Null and zero-size maps are both treated as empty; the map readers rely on this to skip
	 * lookups.
	 */
	public static boolean isEmptyMap(Map map) {
		if (map == null) {
			return true;
		}

		if (map.size() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Null and zero-size sets are both treated as empty.
	 */
	public static boolean isEmptySet(Set set) {
		if (set == null) {
			return true;
		}

		if (set.size() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Text made only of whitespace, for example "  ", counts as empty because it is trimmed before
	 * the length check.
	 */
	public static boolean isEmptyString(String string) {
		if (string == null) {
			return true;
		}
		if (string.trim().length() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true for null, zero-length or whitespace-only text, the same outcome as
	 * isEmptyString.
	 */
	public static boolean isEmptyStringBuilder(String sb) {
		if (sb == null) {
			return true;
		}

		if (sb.length() == 0) {
			return true;
		}

		if (sb.trim().length() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Null counts as zero. compareTo ignores scale, so 0.00 and 0 both count as zero, whereas
	 * equals would see them as different.
	 */
	public static boolean isZeroBigDecimal(BigDecimal bigDecimal) {
		if (bigDecimal == null) {
			return true;
		}

		if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Null counts as zero as well as the value 0.
	 */
	public static boolean isZeroInteger(Integer integer) {
		if (integer == null) {
			return true;
		}

		if (integer.compareTo(Integer.valueOf(0)) == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Collects one text per locale from a multi-language row collection into a LocaleString. Each
	 * row gives its locale id and the value of propName. The result is null when the input is not
	 * a LocaleDynamicObjectCollection, propName is blank, the current locale value is blank, or no
	 * row gives a usable locale id.
	 */
	public static LocaleString LocaleDynamicObjectCollectionToLocaleString(Object ldocObj, String propName) {
		if (ldocObj == null) {
			return null;
		}

		if (isEmptyString(propName)) {
			return null;
		}

		LocaleString ls = new LocaleString();
		LocaleDynamicObjectCollection ldoc = ldocObj instanceof LocaleDynamicObjectCollection
				? (LocaleDynamicObjectCollection) ldocObj
				: null;
		// Each step tolerates a null from the step before, so a wrong input type ends up as a null
		// localeID and is rejected just below.
		IDataEntityProperty localeDEP = ldoc == null ? null : ldoc.getLocaleIdProperty();
		String localeDEPName = localeDEP == null ? null : localeDEP.getName();
		int ldocSize = ldoc == null ? 0 : ldoc.size();
		Object localeIDObj = ldoc == null || localeDEP == null ? null : ldoc.getCurrentLocaleValue(localeDEP);
		String localeID = localeIDObj == null ? null : localeIDObj.toString();

		// The current locale value only acts as a gate here: rows for every locale are copied, not
		// just the current one.
		if (isEmptyString(localeID)) {
			return null;
		}

		for (int ldocIndex = 0; (ldocIndex < ldocSize) && (ldoc != null) && (!ldoc.isEmpty()); ldocIndex++) {
			DynamicObject ldo;
			if ((ldo = ldoc.get(ldocIndex)) == null) {
				continue;
			}
			// Without a locale-id property name no row can be keyed, so every row is skipped and
			// the method returns null.
			if (isEmptyString(localeDEPName)) {
				continue;
			}

			String tmpLocaleID = getDynamicObjectStringData(ldo, localeDEPName);
			if (isEmptyString(tmpLocaleID)) {
				continue;
			}

			// A row with no value for propName still gets an entry, mapping its locale id to null.
			String localeText = getDynamicObjectStringData(ldo, propName);
			ls.setItem(tmpLocaleID, localeText);
		}

		// Returning null instead of an empty LocaleString lets callers treat "nothing copied" the
		// same as bad input.
		if (ls.size() == 0) {
			return null;
		}

		return ls;
	}

	/**
	 * Copies every non-blank key of an OrmLocaleValue and its text into a new LocaleString. Input
	 * of any other type, or a value with no usable keys, gives null.
	 */
	public static LocaleString OrmLocaleValueToLocaleString(Object olvObj) {
		if (olvObj == null) {
			return null;
		}

		LocaleString ls = new LocaleString();
		OrmLocaleValue olv = olvObj instanceof OrmLocaleValue ? (OrmLocaleValue) olvObj : null;
		Set olvKeySet = olv == null ? null : olv.keySet();
		Iterator olvIterator = olvKeySet == null ? null : olvKeySet.iterator();
		if (olvIterator == null) {
			return null;
		}

		while (olvIterator.hasNext()) {
			Object olvKeyObj = olvIterator.next();
			String olvKey = olvKeyObj == null ? null : olvKeyObj.toString();
			// Keys that are null or whitespace-only are dropped; their texts are not copied.
			if (isEmptyString(olvKey)) {
				continue;
			}

			String olvValue = olv.get(olvKey);
			ls.setItem(olvKey, olvValue);
		}

		if (ls.size() == 0) {
			return null;
		}

		return ls;
	}

	/**
	 * Opens the workflow chart of the given bill on formView; a null view or a blank bill id makes
	 * this do nothing.
	 */
	public static void showWorkFlowChart(IFormView formView, String billID) {
		if (formView == null) {
			return;
		}

		if (isEmptyString(billID)) {
			return;
		}

		AbstractViewFlowchart abstractViewFlow = new AbstractViewFlowchart();
		abstractViewFlow.setBillId(billID);
		abstractViewFlow.showFlowchart(formView);
	}

	/**
	 * Formats a millisecond duration as hours, minutes and seconds. The units shown depend on
	 * which of the letters H, M and S appear anywhere in format, case-insensitively, and leftover
	 * milliseconds are dropped. For example, 3,725,000 ms with "HMS" gives 1 hour, 02 minutes, 05
	 * seconds, each number followed by its localized unit word.
	 */
	public static String timeFormat(long time, String format) {
		if (isEmptyString(format)) {
			return null;
		}

		StringBuilder sb = new StringBuilder();

		long newTime = time;
		String formatStr = format;
		// Only letter presence matters: separators or repeated letters in format never reach the
		// output, and a format with none of H, M or S gives an empty string.
		String transStr = formatStr.toUpperCase().trim();

		boolean formatH = transStr.indexOf('H') >= 0;
		boolean formatM = transStr.indexOf('M') >= 0;
		boolean formatS = transStr.indexOf('S') >= 0;
		long mod, h, m, s;

		// Hours are never padded and can exceed 23, since there is no day unit. Below one hour the
		// text shows 0.
		if (formatH) {
			if (newTime >= hourTime) {
				mod = newTime % hourTime;
				newTime -= mod;
				h = newTime / hourTime;
				sb.append(h);
				newTime = mod;
			} else {
				sb.append('0');
			}
			sb.append(ResManager.loadKDString("时", "MMCUtils_0", "mmc-pdm-common", new Object[0]));
		}

		// A unit that is skipped leaves its time in newTime. With "HS", for example, 3,725,000 ms
		// gives 1 hour and then 125 seconds, because the two minutes fall through to the seconds
		// step.
		if (formatM) {
			if (newTime >= minuteTime) {
				mod = newTime % minuteTime;
				newTime -= mod;
				m = newTime / minuteTime;
				// Minutes get a leading zero only when hours are shown. With "M" alone, 125,000 ms
				// prints as 2, not 02.
				if ((formatH) && (m < 10L)) {
					sb.append('0');
				}
				sb.append(m);
				newTime = mod;
			} else {
				sb.append("00");
			}
			sb.append(ResManager.loadKDString("分", "MMCUtils_1", "mmc-pdm-common", new Object[0]));
		}

		if (formatS) {
			if (newTime >= secondTime) {
				mod = newTime % secondTime;
				newTime -= mod;
				s = newTime / secondTime;
				// Seconds are zero-padded only when minutes are also shown.
				if ((formatM) && (s < 10L)) {
					sb.append('0');
				}
				sb.append(s);
				newTime = mod;
			} else {
				sb.append("00");
			}
			sb.append(ResManager.loadKDString("秒", "MMCUtils_2", "mmc-pdm-common", new Object[0]));
		}

		return sb.toString();
	}

	/**
	 * Turns each DataSet row into a plain HashMap keyed by field name, using no synchronized
	 * wrappers, and always closes the DataSet. A null DataSet gives an empty list.
	 */
	public static List<Map<String, Object>> parseNonSyncronizedToList(DataSet dataSet) {
		List<Map<String, Object>> list = new ArrayList<>(7);
		try {
			if (dataSet == null) {
				return list;
			}
			// Field names are read once from the row meta, so every map carries the same keys,
			// with null values kept.
			String[] fieldNames = dataSet.getRowMeta().getFieldNames();
			int size = fieldNames.length;
			while (dataSet.hasNext()) {
				Row row = dataSet.next();
				Map<String, Object> map = new HashMap<>(7);
				for (int i = 0; i < size; i++) {
					String key = fieldNames[i];
					Object value = row.get(key);
					map.put(key, value);
				}
				// A map is empty only when the row meta has no fields, and then no rows are added.
				if (!map.isEmpty()) {
					list.add(map);
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			// Closing in finally releases the DataSet whether the rows are read fully or an
			// exception is rethrown.
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return list;
	}

	/**
	 * Same row walk as parseToList, but each row becomes a JSONObject in a JSONArray.
	 */
	public static JSONArray parseToJSONArray(DataSet dataSet) {
		JSONArray retArray = new JSONArray();
		try {
			if (dataSet == null) {
				return retArray;
			}
			String[] fieldNames = dataSet.getRowMeta().getFieldNames();
			int size = fieldNames.length;
			while (dataSet.hasNext()) {
				Row row = dataSet.next();
				JSONObject obj = new JSONObject();
				for (int i = 0; i < size; i++) {
					String key = fieldNames[i];
					Object value = row.get(key);
					obj.put(key, value);
				}
				if (!obj.isEmpty()) {
					retArray.add(obj);
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			if (dataSet != null) {
				dataSet.close();
			}
		}

		return retArray;
	}

	/**
	 * Same row walk as parseNonSyncronizedToList, but the list and each row map are wrapped with
	 * Collections.synchronized wrappers.
	 */
	public static List<Map<String, Object>> parseToList(DataSet dataSet) {
		List<Map<String, Object>> list = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
		try {
			if (dataSet == null) {
				return list;
			}
			String[] fieldNames = dataSet.getRowMeta().getFieldNames();
			int size = fieldNames.length;
			while (dataSet.hasNext()) {
				Row row = dataSet.next();
				Map<String, Object> map = Collections.synchronizedMap(new HashMap<String, Object>());
				for (int i = 0; i < size; i++) {
					String key = fieldNames[i];
					Object value = row.get(key);
					map.put(key, value);
				}
				if (!map.isEmpty()) {
					list.add(map);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return list;
	}

	/**
	 * Rows become maps in a HashSet. Two rows with identical field values give equal maps, so only
	 * one of them is kept and row order is lost.
	 */
	public static Set<Map<String, Object>> parseToSet(DataSet dataSet) {
		Set<Map<String, Object>> retSet = new HashSet<>();
		try {
			if (dataSet == null) {
				return retSet;
			}
			String[] fieldNames = dataSet.getRowMeta().getFieldNames();
			int size = fieldNames.length;
			while (dataSet.hasNext()) {
				Row row = dataSet.next();
				Map<String, Object> map = Collections.synchronizedMap(new HashMap<String, Object>());
				for (int i = 0; i < size; i++) {
					String key = fieldNames[i];
					Object value = row.get(key);
					map.put(key, value);
				}
				if (!map.isEmpty()) {
					retSet.add(map);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return retSet;
	}

	/**
	 * Builds a DataSet shaped by rowMeta from a list of maps. plugin is used only for its class
	 * name to create the Algo instance, and plugin, list and rowMeta must all be non-null.
	 */
	public static DataSet parseToDataSet(Object plugin, List<Map<String, Object>> list, RowMeta rowMeta) {
		Algo algo = Algo.create(plugin.getClass().getName());
		DataSetBuilder builder = algo.createDataSetBuilder(rowMeta);
		// Map entries whose key is not a row-meta field are ignored, and fields missing from a map
		// become null in that row.
		String[] names = rowMeta.getFieldNames();

		int size = list.size();
		int namesSize = names.length;

		for (int i = 0; i < size; i++) {
			Map<String, Object> map = list.get(i);

			// one slot per row meta field, filled in field order
			Object[] objArray = new Object[namesSize];
			for (int k = 0; k < namesSize; k++) {
				String fieldName = names[k];
				Object value = map.get(fieldName);
				objArray[k] = value;
			}
			// If append rejects a row, the whole build stops on that row; rows before it are not
			// returned.
			try {
				builder.append(objArray);
			} catch (Exception e) {
				// Logs every field of the failing row as name:[value]; so the offending value can
				// be found, then rethrows the message as a KDBizException.
				StringBuilder logText = new StringBuilder();
				logText.append("parseToDataSet error:");
				for (int k = 0; k < namesSize; k++) {
					String fieldName = names[k];
					Object value = map.get(fieldName);
					logText.append(fieldName).append(":[").append(value).append("];");
				}
				logText.append(e.getMessage());
				logger.error(e.getMessage());
				logger.error(logText.toString());
				throw new KDBizException(e.getMessage());
			}
		}

		return builder.build();
	}

	/**
	 * Turns each DynamicObject in a collection into a synchronized map holding every property of
	 * that row's own entity type. col must be non-null, and every element must be a DynamicObject.
	 */
	public static List<Map<String, Object>> dyColToList(DynamicObjectCollection col) {
		List<Map<String, Object>> list = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
		if (col.isEmpty()) {
			return list;
		}
		int size = col.size();
		for (int i = 0; i < size; i++) {
			Map<String, Object> map = Collections.synchronizedMap(new HashMap<String, Object>());
			DynamicObject obj = col.get(i);
			// Properties are read per row from that row's type, so the rows may have different key
			// sets.
			DataEntityPropertyCollection dataEntityCol = obj.getDataEntityType().getProperties();
			int colSize = dataEntityCol.size();
			for (int k = 0; k < colSize; k++) {
				String fieldName = dataEntityCol.get(k).getName();
				Object value = obj.get(fieldName);
				map.put(fieldName, value);
			}
			if (!map.isEmpty()) {
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * Shallow copy into a synchronized HashMap; the values are shared with dataMap, not cloned. A
	 * null or empty source gives an empty, non-null map.
	 */
	public static Map<String, Object> mapCopy(Map<String, Object> dataMap) {
		Map<String, Object> retMap = Collections.synchronizedMap(new HashMap<String, Object>(100));
		if (dataMap == null || dataMap.isEmpty()) {
			return retMap;
		}

		Set<Map.Entry<String, Object>> set = dataMap.entrySet();
		for (Map.Entry<String, Object> entry : set) {
			retMap.put(entry.getKey(), entry.getValue());
		}
		return retMap;
	}

	/**
	 * Always returns false.
	 */
	public static boolean isNewWsMode() {
		return false;
	}

	/**
	 * Compares by value ignoring scale, so 1.00 counts as one. A null value throws
	 * NullPointerException.
	 */
	public static boolean isOne(BigDecimal value) {
		return value.compareTo(BigDecimal.ONE) == 0;
	}

	/**
	 * Skips division when divisor is one and returns dividend with its own scale; otherwise the
	 * result has 10 decimals, HALF_UP. For example, 1 / 3 gives 0.3333333333. A zero divisor
	 * throws ArithmeticException.
	 */
	public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
		return isOne(divisor) ? dividend : dividend.divide(divisor, 10, RoundingMode.HALF_UP);
	}

	/**
	 * If either factor is one, the other factor is returned unchanged. Otherwise the product is
	 * set to 10 decimals: 1.5 * 2.25 gives 3.3750000000.
	 */
	public static BigDecimal multiply(BigDecimal factor1, BigDecimal factor2) {
		return isOne(factor1) ? factor2 : (isOne(factor2) ? factor1 : factor1.multiply(factor2).setScale(10, RoundingMode.HALF_UP));
	}

	/**
	 * Computes factor * multiplier / divisor, but returns an input directly when two of them
	 * cancel. For example, (3, 4, 4) gives 3 and (4, 5, 4) gives 5. Without cancellation, (3, 4,
	 * 2) gives 12 / 2 = 6.0000000000.
	 */
	public static BigDecimal multiplyAndDivide(BigDecimal factor, BigDecimal multiplier, BigDecimal divisor) {
		if (isEquals(multiplier, divisor)) {
			return factor;
		} else if (isEquals(factor, divisor)) {
			return multiplier;
		} else {
			BigDecimal mulValue = multiply(factor, multiplier);
			return divide(mulValue, divisor);
		}
	}

	/**
	 * Equality by value ignoring scale, so 2.0 equals 2.00; both arguments must be non-null.
	 */
	public static boolean isEquals(BigDecimal x, BigDecimal y) {
		return x.compareTo(y) == 0;
	}

	/**
	 * Builds a fraction from three num-side and three den-side factors. Each den factor that is
	 * not one is first cancelled against the first equal num factor, then both sides are
	 * multiplied. For example, nums (2, 3, 4) and dens (3, 5, 1): den 3 cancels num 3, den 5 finds
	 * no match and den 1 is skipped, so the Fraction gets 8 and 5.
	 */
	public static Fraction replaceMultiply(BigDecimal numFactor1, BigDecimal numFactor2, BigDecimal numFactor3, BigDecimal denFactor1, BigDecimal denFactor2, BigDecimal denFactor3) {
		// The den factors are handled in order 1, 2, 3, each working on num factors already cut by
		// the steps before it, so one num factor can cancel at most one den factor.
		if (!isOne(denFactor1)) {
			BigDecimal[] result = resetCommonParam(numFactor1, numFactor2, numFactor3, denFactor1);
			numFactor1 = result[0];
			numFactor2 = result[1];
			numFactor3 = result[2];
			denFactor1 = result[3];
		}

		if (!isOne(denFactor2)) {
			BigDecimal[] result = resetCommonParam(numFactor1, numFactor2, numFactor3, denFactor2);
			numFactor1 = result[0];
			numFactor2 = result[1];
			numFactor3 = result[2];
			denFactor2 = result[3];
		}

		if (!isOne(denFactor3)) {
			BigDecimal[] result = resetCommonParam(numFactor1, numFactor2, numFactor3, denFactor3);
			numFactor1 = result[0];
			numFactor2 = result[1];
			numFactor3 = result[2];
			denFactor3 = result[3];
		}

		// The num-side product goes first and the den-side product second, each through multiply,
		// so ones are passed through without rescaling.
		return new Fraction(multiply(multiply(numFactor1, numFactor2), numFactor3), multiply(multiply(denFactor1, denFactor2), denFactor3));
	}

	/**
	 * Builds the fraction (numFactor1 * numFactor2 / numDivisor) over (denFactor1 * denFactor2 /
	 * denDivisor), cancelling equal values before any multiplying or dividing. For example, nums
	 * (6, 4), numDivisor 4, dens (6, 10), denDivisor 5: 4 cancels, then 6 cancels across in
	 * replaceMultiply, leaving 1 and 10; dividing gives 1 and 2.0000000000.
	 */
	public static Fraction replaceMultiplyAndDivide(BigDecimal numFactor1, BigDecimal numFactor2, BigDecimal numDivisor, BigDecimal denFactor1, BigDecimal denFactor2, BigDecimal denDivisor) {
		// A divisor only cancels factors on its own side; cross-side cancellation happens later
		// inside replaceMultiply.
		if (!isOne(numDivisor)) {
			BigDecimal[] result = resetCommonParam(numFactor1, numFactor2, BigDecimal.ONE, numDivisor);
			numFactor1 = result[0];
			numFactor2 = result[1];
			numDivisor = result[3];
		}

		if (!isOne(denDivisor)) {
			BigDecimal[] result = resetCommonParam(denFactor1, denFactor2, BigDecimal.ONE, denDivisor);
			denFactor1 = result[0];
			denFactor2 = result[1];
			denDivisor = result[3];
		}

		// The third factor on each side is one, so only the two remaining factors per side take
		// part.
		Fraction resultFraction = replaceMultiply(numFactor1, numFactor2, BigDecimal.ONE, denFactor1, denFactor2, BigDecimal.ONE);
		BigDecimal newMole = resultFraction.getMole();
		BigDecimal newDone = resultFraction.getDone();
		// The divisors that were not cancelled are applied last, by divide at scale 10.
		return new Fraction(divide(newMole, numDivisor), divide(newDone, denDivisor));
	}

	/**
	 * Cancels target against the first of the three factors equal to it, setting both to one. For
	 * example, (2, 3, 5) with target 3 gives (2, 1, 5, 1). When no factor matches, or target is
	 * already one, all four come back unchanged.
	 */
	private static BigDecimal[] resetCommonParam(BigDecimal factor1, BigDecimal factor2, BigDecimal factor3, BigDecimal target) {
		if (!isOne(target)) {
			// The checks run in order factor1, factor2, factor3, so when several factors equal
			// target only the first match is cancelled.
			if (isEquals(factor1, target)) {
				factor1 = BigDecimal.ONE;
				target = BigDecimal.ONE;
			} else if (isEquals(factor2, target)) {
				factor2 = BigDecimal.ONE;
				target = BigDecimal.ONE;
			} else if (isEquals(factor3, target)) {
				factor3 = BigDecimal.ONE;
				target = BigDecimal.ONE;
			}
		}

		// Callers read the results by position: 0 to 2 are the factors and 3 is the target.
		return new BigDecimal[]{factor1, factor2, factor3, target};
	}
}
