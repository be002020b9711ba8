/*
 * Helper routines for batch BOM changes: they normalise the field names a client sends, work out
 * the effective and expiry dates of component rows, and detect duplicate component rows whose date
 * ranges overlap. Duplicate detection runs through repeatAddEcoEntrys, which indexes change rows
 * by their BOM row id and feeds every BOM row and every added change row into
 * repeatEcoEntryValidate. All of these calls share one map that groups rows by a dimension key, so
 * the first row to collide with an earlier overlapping row ends the scan and produces a localised
 * message. Further helpers read tenant parameters for extra uniqueness fields and the batch size,
 * copy and compare those extra fields between rows, release BOM edit locks, and resolve material
 * and BOM-type version settings.
 */
package kd.mmc.pdm.common.util.batchbom;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bd.mpdm.common.utils.DynamicObjDataUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.pdm.common.util.MMCUtils;
import kd.mmc.pdm.common.util.PdmParamSetHelper;

/**
 * 变更批量修改Bom新逻辑工具类<p>
 **/
public class BatchBOMUtils {

	private static final Log logger = LogFactory.getLog(BatchBOMUtils.class);
	
	/**
	 * 参数--配置代码
	 */
	private static final String CONFIG_CODE = "entryconfiguredcode";
	
	/**
	 * 批量变更BOM的自定义唯一性校验字段
	 */
	private static final String BatchModifyBOMAddUniqueField_PARAM = "BatchModifyBOMAddUniqueField";

	/**
	 * 范变批量单据分批次大小
	 */
	private static final String BatchBOM_ECOBATCH_SIZE_PARAM = "BatchBOMEcoBatchSize";
	
	/**
	 * 功能描述: 字段转换逻辑<br>
	 * @Param: [modifyFieldList, properties, bomInfo]
	 * @Return: java.util.List<java.lang.String>
	 */
	public static List<String> getModifyFieldList(List<String> modifyFieldList,
                                                  DataEntityPropertyCollection properties, DynamicObject bomInfo) {
    	// The caller gets the names with client suffixes stripped, the configured-code field
    	// possibly removed, and only those that are properties of the entry, in property order.
    	return fieldTrans(modifyFieldList,properties, bomInfo);
	}
    /**
     * 功能描述: 字段转换逻辑<br>
     * @Param: [modifyFieldList, bomInfo]
     * @Return: java.util.List<java.lang.String>
     */
    public static List<String> getModifyFieldList(List<String> modifyFieldList, DynamicObject bomInfo) {
    	// Property metadata is taken from the type of the "entry" collection, so this overload
    	// suits callers that hold only the BOM header; it goes through getReplaceFieldList and
    	// therefore also gets the two fixed extra fields.
    	DataEntityPropertyCollection properties = bomInfo.getDynamicObjectCollection("entry").getDynamicObjectType().getProperties();
    	return getReplaceFieldList(modifyFieldList, properties, bomInfo);
    }
    
    /**
     * 功能描述: 获取本次需要查询的字段<br>
     * @Param: [modifyField, properties, bomInfo]
     * @Return: java.util.List<java.lang.String>
     */
	public static List<String> getReplaceFieldList(List<String> modifyField, DataEntityPropertyCollection properties,DynamicObject bomInfo) {
    	// The two fields added after normalisation are always part of the query, even when the
    	// client did not ask to change them.
    	List<String> replacePropList = fieldTrans(modifyField,properties,bomInfo);
		replacePropList.add("configproperties");
		replacePropList.add("entryunit");
		return replacePropList;
	}

	/**
	 * 功能描述: 处理前端下发的字段<br>
	 */
	private static List<String> fieldTrans(List<String> modifyField, DataEntityPropertyCollection properties,DynamicObject bomInfo){
		//处理 _ctrl 等前端使用字段，替换成实体字段
		List<String> replaceFieldList = new ArrayList<>(16);
		// Client control names are mapped back to entity fields by cutting at the first
		// underscore, e.g. "entryqty_ctrl" becomes "entryqty"; a name such as "a_b_set" becomes
		// just "a", and the marker may appear anywhere in the name, not only at the end.
		modifyField.forEach(fieldName ->{
			if (StringUtils.contains(fieldName,"_ctrl") || StringUtils.contains(fieldName,"_qty") || StringUtils.contains(fieldName,"_set")) {
				replaceFieldList.add(fieldName.substring(0,fieldName.indexOf("_")));
			}else {
				replaceFieldList.add(fieldName);
			}
		});
		//需要对当前修改的字段是否可编辑进行二次判断。
		DynamicObject bomTypeDO = bomInfo.getDynamicObject("type");
		// The list is changed in place, so a BOM type that is not a sales BOM drops the
		// configured-code field before the result is returned.
		isConfigCodeEdit(replaceFieldList, bomTypeDO);
		
		List<String> replacePropList = new ArrayList<>(32);
		properties.forEach(property ->{
			if (replaceFieldList.contains(property.getName())) {
				replacePropList.add(property.getName());
			}
		});
		return replacePropList;
	}

	/**
	 * 功能描述: 判断配置代码是否可编辑<br>
	 */
	private static void isConfigCodeEdit(List<String> propList, DynamicObject bomTypeDO) {
		// A null or empty list is left untouched; when the BOM type is null nothing is removed
		// either.
		if (propList==null || propList.isEmpty()) {
			return;
		}
		if (bomTypeDO != null) {
			boolean issalebom = MMCUtils.getDynamicObjectBooleanData(bomTypeDO, "issalebom");
			if (!issalebom) {
				//非销售bom，不可编辑
				if (propList.contains(CONFIG_CODE)) {
					propList.remove(CONFIG_CODE);
				}
			} else if(!propList.contains(CONFIG_CODE)) {
				//do nothing
			}
		}
	}
	
	/**
	 * 变更失效时间根据生效时间*1000-1000
	 */
	public static Date getInvalidityDateFromChangeEntry(DynamicObject invalidEntry) {
		// The change row's effective date becomes the expiry of the old row, one second earlier,
		// so the old and new rows do not share an instant. A null date makes Calendar.setTime
		// fail.
		Date modifyValidDate = MMCUtils.getDynamicObjectDateData(invalidEntry, "entryvaliddate");
		Calendar calendar = Calendar.getInstance();	
		calendar.setTime(modifyValidDate);
		// Calendar is lenient by default, so at 10:00:00 the second becomes -1 and the result
		// rolls back to 09:59:59.
		int second = calendar.get(Calendar.SECOND) - 1;// 根据生效时间*1000 减
														// 1秒
		calendar.set(Calendar.SECOND, second);
		Date invalidDate = calendar.getTime();
		return invalidDate;
	}
	
	/**
	 * 功能描述: 校验变更的时间是否在BOM子项时间范围内<br>
	 */
	public static boolean checkInvalidDate(DynamicObject bomEntry, Date invalidDate) {
		boolean checkRes = false;
		Date bomEntryEffectuateDate = MMCUtils.getDynamicObjectDateData(bomEntry, "entryvaliddate");
		Date bomEntryInvalidDate = MMCUtils.getDynamicObjectDateData(bomEntry, "entryinvaliddate");
		// Any missing date means the row is treated as not covering the date.
		if (invalidDate == null || bomEntryEffectuateDate == null || bomEntryInvalidDate== null) {
			return checkRes;
		}
		// Both bounds are strict, so a date equal to the row's effective or expiry date returns
		// false.
		if (bomEntryEffectuateDate.before(invalidDate) && bomEntryInvalidDate.after(invalidDate)) {
			checkRes = true;
		}
		return checkRes;
	}
	
	/**
	 * 功能描述: 替代新增时计算新增行生效时间字段<br>
	 */
	public static Date getNewEntryValidDate(Date validTime) {
		// Used to derive the boundary for rows whose mode puts the change time at one end of the
		// range; the result is validTime minus one second, rolling back across minute boundaries
		// as above.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(validTime);
		int second = calendar.get(Calendar.SECOND) - 1;// 根据生效时间*1000 减
														// 1秒
		calendar.set(Calendar.SECOND, second);
		return calendar.getTime();
	}
	
	
	/**
	 * @Description 释放互斥，用于校验不通过的单据
	 * @param modifyBomDOC
	 */
	public static void batchReleaseMutex(DynamicObjectCollection modifyBomDOC) {
		// The collection must not be null; an empty one does nothing and never creates a mutex
		// client.
		if (modifyBomDOC.isEmpty()) {
			return;
		}
		// One request is built per BOM id, all using the same group, entity and operation keys, so
		// they can only release locks taken with those same keys.
		List<Map<String, Object>> mutexRequireList = new ArrayList<>(1);
		String groupId = "default_netctrl";
		for (DynamicObject bom : modifyBomDOC) {
			long bomPk = bom.getLong("id");
        	Map<String, Object> requireParam = new HashMap<>();
        	requireParam.put("dataObjId", bomPk + "");
        	requireParam.put("groupId", groupId);
        	requireParam.put("entityKey", "pdm_mftbom");
        	requireParam.put("operationKey","modify");
        	mutexRequireList.add(requireParam);
        }
		// The mutex client is closed by try-with-resources even when the release throws.
		try (DataMutex dataMutex = DataMutex.create()){
			// 释放锁
			dataMutex.batchRelease(mutexRequireList);
		}catch (Exception e) {
			// Any failure, including one on close, is rethrown as a KDException that carries the
			// original cause.
			throw new KDException(e, new ErrorCode("ReleaseMutexException", e.getMessage()));
		}
	}
	
	/**
	 * @Description 本次包含新增的替代行之间，和bom行的重复性校验
	 * @param verifyDimension
	 * @param repeatEntryDataMap
	 * @param entryData
	 * @return
	 */
	public static DynamicObject repeatEcoEntryValidate(String verifyDimension,
                                                       Map<String, List<DynamicObject>> repeatEntryDataMap, DynamicObject entryData) {
		//不做重复性校验
		if (StringUtils.isEmpty(verifyDimension.trim())) {
			// A blank dimension string turns the check off; a null string would fail on trim.
			return null;
		}
		//替代行特殊处理
		boolean entryIsReplace = entryData.getBoolean("entryisreplace");
		// Rows flagged as replacements are neither checked nor recorded in the map, so they can
		// never be reported as duplicates.
		if (entryIsReplace) {
			return null;
		}
		// The key joins the ids (or the operation number for D) of the chosen dimensions, each
		// followed by ":". For "A,B" with material id 101 and no version the key is "101:". A
		// missing value adds nothing, and unknown codes are ignored, so different combinations can
		// collapse onto the same key. The extra uniqueness fields are not part of this key.
		String[] splits = verifyDimension.split(",");
		StringBuilder uniqueBuilder = new StringBuilder();
		for (int i = 0; i < splits.length; i++) {
			switch (splits[i]) {
				case "A":{
					DynamicObject material = entryData.getDynamicObject("entrymaterialid");
					if (material != null) {
						long materialPk = material.getLong("id");
						uniqueBuilder.append(materialPk).append(":");
					}
					break;
				}
				case "B":{
					DynamicObject version = entryData.getDynamicObject("entryversion");
					if (version != null) {
						long versionPk = version.getLong("id");
						uniqueBuilder.append(versionPk).append(":");
					}
					break;
				}
				case "C":{
					DynamicObject auxproperty = entryData.getDynamicObject("entryauxproperty");
					if (auxproperty != null) {
						long auxpropertyPk = auxproperty.getLong("id");
						uniqueBuilder.append(auxpropertyPk).append(":");
					}
					break;
				}
				case "D":{
					String operationNumber = entryData.getString("entryoperationnumber");
					if (StringUtils.isNotEmpty(operationNumber)) {
						uniqueBuilder.append(operationNumber).append(":");
					}
					break;
				}
				case "E":{
					DynamicObject configCode = entryData.getDynamicObject("entryconfiguredcode");
					if (configCode != null) {
						long configCodePk = configCode.getLong("id");
						uniqueBuilder.append(configCodePk).append(":");
					}
					break;
				}
				default:
			}
		}
		// The map is shared across calls and is updated here: a row that overlaps nothing is added
		// to its key's group, while a row that does overlap is left out, so only non-conflicting
		// rows take part in later comparisons.
		List<DynamicObject> repeatEntrys = repeatEntryDataMap.getOrDefault(uniqueBuilder.toString(), new ArrayList<>(2));
		DynamicObject repeatRow = null;
		// Dates come from the change mode when the row carries one; see getEntryValidData and
		// getEntryInValidData.
		if (!repeatEntrys.isEmpty()) {
			Date validate = getEntryValidData(entryData);
			Date invalidate = getEntryInValidData(entryData);
			//验证日期是否有交集
			for (DynamicObject rowData : repeatEntrys) {
				Date repeatValidate = getEntryValidData(rowData);
				Date repeatInvalidate = getEntryInValidData(rowData);
				// The first stored row whose range overlaps is returned as the duplicate, and the
				// search stops there.
				if (valiDateIntersect(validate, invalidate, repeatValidate, repeatInvalidate)) {
					repeatRow = rowData;
					break;
				}
			}
			if (repeatRow == null) {
				repeatEntrys.add(entryData);
			}
		}else {
			repeatEntrys.add(entryData);
		}
		// The key is put back so that a list created by getOrDefault is also stored.
		repeatEntryDataMap.put(uniqueBuilder.toString(), repeatEntrys);
		return repeatRow;
	}

	/**
	 * Start date of a row. Mode A starts at acttime, mode C one second before acttime, and modes B
	 * and D, or any row without a mode, use entryvaliddate.
	 */
	private static Date getEntryValidData(DynamicObject entryData) {
		String entryMode = getEntryMode(entryData);
		Date validate = entryData.getDate("entryvaliddate");
		// getEntryMode returns an empty string for rows whose type lacks acttime or entrymode, for
		// example BOM rows, so those rows keep their own dates.
		if (StringUtils.isNotEmpty(entryMode)) {
			if (StringUtils.equals("A", entryMode)){
				validate = entryData.getDate("acttime");
			} else if (StringUtils.equals("B", entryMode)) {
				validate = entryData.getDate("entryvaliddate");
			} else if (StringUtils.equals("C", entryMode)) {
				validate = getNewEntryValidDate(entryData.getDate("acttime"));
			}else if (StringUtils.equals("D", entryMode)) {
				validate = entryData.getDate("entryvaliddate");
			}
		}
		return validate;
	}

	/**
	 * End date of a row, the mirror of getEntryValidData. Modes B and D end one second before
	 * acttime, while modes A and C, or rows without a mode, keep entryinvaliddate. A mode B row
	 * with entryvaliddate Jan 1 and acttime Mar 1 00:00:00 therefore covers Jan 1 to Feb 28
	 * 23:59:59.
	 */
	private static Date getEntryInValidData(DynamicObject entryData) {
		String entryMode = getEntryMode(entryData);
		Date invalidate = entryData.getDate("entryinvaliddate");
		if (StringUtils.isNotEmpty(entryMode)) {
			if (StringUtils.equals("A", entryMode)){
				invalidate = entryData.getDate("entryinvaliddate");
			} else if (StringUtils.equals("B", entryMode)) {
				invalidate = getNewEntryValidDate(entryData.getDate("acttime"));
			} else if (StringUtils.equals("C", entryMode)) {
				invalidate = entryData.getDate("entryinvaliddate");
			}else if (StringUtils.equals("D", entryMode)) {
				invalidate = getNewEntryValidDate(entryData.getDate("acttime"));
			}
		}
		return invalidate;
	}

	/**
	 * The mode is read only when both acttime and entrymode exist on the row type, so reading
	 * entrymode never fails on types that lack it.
	 */
	private static String getEntryMode(DynamicObject entryData) {
		String entryMode = "";
		DataEntityPropertyCollection properties = entryData.getDynamicObjectType().getProperties();
		if (properties.containsKey("acttime") && properties.containsKey("entrymode")) {
			entryMode = entryData.getString("entrymode");
		}
		return entryMode;
	}
	
	/**
	 * Prefers the master record behind "entrymaterial" and falls back to "entrymaterialid"; it
	 * returns an empty string when neither is set.
	 */
	private static String getMaterialNumber(DynamicObject entry) {
		DynamicObject matInfo = entry.getDynamicObject("entrymaterial");
		DynamicObject material = null;
		if (matInfo != null) {
			material = matInfo.getDynamicObject("masterid");
		}else {
			material = entry.getDynamicObject("entrymaterialid");
		}
		String materialNumber = "";
		if (material != null) {
			materialNumber = material.getString("number");
		}
		return materialNumber;
	}
	
	/**
	 * Builds the message for a detected duplicate from the material number and the names of the
	 * checked dimensions plus the extra fields (keys, not values). checkRepeat "B" and "C" pick
	 * two message texts; any other value gives an empty string.
	 */
	public static String buildErrorMessageInfo(String verifyDimension, DynamicObject entry, MainEntityType dataEntityType,
                                               Map<String, String> extUniqueFields, String checkRepeat, String changeType) {
		String extFieldName = getExtFieldName(dataEntityType, extUniqueFields, false);
		String verifyDimensionStr = getVerifyDimensionStr(verifyDimension, extFieldName);
		String errorInfo = "";
		if ("B".equals(checkRepeat)) {
			String matNumber = getMaterialNumber(entry);
			//组件编码%1$s在同一时间内存在%2$s完全相同的多行分录。
			errorInfo =String.format(ResManager.loadKDString("组件编码%1$s在同一时间内存在%2$s完全相同的多行分录。", "BatchBOMUtils_0",
							"mmc-pdm-common",
							new Object[0]),
					matNumber, verifyDimensionStr);
		}else if ("C".equals(checkRepeat)) {
			//组件”重复性校验”为“严格控制”，不允许存在重复行，组件编码%1$s在同一时间内存在%2$s完全相同的多行分录。
			String matNumber = getMaterialNumber(entry);
			errorInfo = String.format(ResManager.loadKDString("组件”重复性校验”为“严格控制”，不允许存在重复行，组件编码%1$s在同一时间内存在%2$s完全相同的多行分录。", "BatchBOMUtils_1",
					"mmc-pdm-common", new Object[0]), matNumber, verifyDimensionStr);
		}
		return errorInfo;
	}
	
	public static String getVerifyDimensionStr(String verifyDimension, String extFieldName) {
		// 不做重复性校验
		if (StringUtils.isEmpty(verifyDimension.trim())) {
			// Null, not an empty string, is returned when the check is off, so callers that format
			// it would print "null".
			return null;
		}
		String[] splits = verifyDimension.split(",");
		StringBuilder messageBuilder = new StringBuilder();
		for (int i = 0; i < splits.length; i++) {
			switch (splits[i]) {
				case "A": {
					messageBuilder.append(
							ResManager.loadKDString("“物料”", "BatchBOMUtils_2", "mmc-pdm-common", new Object[0])).append("、");
					break;
				}
				case "B": {
					messageBuilder.append(
							ResManager.loadKDString("“版本号”", "BatchBOMUtils_3",
									"mmc-pdm-common", new Object[0]))
							.append("、");
					break;
				}
				case "C": {
					messageBuilder.append(
							ResManager.loadKDString("“辅助属性”", "BatchBOMUtils_4", "mmc-pdm-common", new Object[0])).append("、");
					break;
				}
				case "D": {
					messageBuilder.append(
							ResManager.loadKDString("“工序号”", "BatchBOMUtils_5", "mmc-pdm-common", new Object[0])).append("、");
					break;
				}
				case "E": {
					messageBuilder.append(
							ResManager.loadKDString("“配置号”", "BatchBOMUtils_6", "mmc-pdm-common", new Object[0])).append("、");
					break;
				}
				default:
			}
		}
		// The extra field names come from getExtFieldName already joined with "、", so they follow
		// the last dimension label's separator directly.
		if (StringUtils.isNotEmpty(extFieldName)) {
			messageBuilder.append(extFieldName);
		}
		String message = "";
		if (StringUtils.isNotEmpty(messageBuilder.toString())) {
			// Only one trailing "、" is removed, which is left when no extra field names were
			// appended. For "A,D" with no extra fields the result is the material label、operation
			// number label.
			if ('、' == messageBuilder.charAt(messageBuilder.length() - 1)) {
				message = messageBuilder.substring(0, messageBuilder.length() - 1);
			}else {
				message = messageBuilder.toString();
			}
		}
		return message;
	}
	
	/**
	 * @Description 本次包含新增的替代行之间，和bom行的重复性校验
	 * @param ecoBomEntryDoc
	 * @param bomEntryDOC
	 * @param verifyDimension
	 * @return
	 */
    public static String repeatAddEcoEntrys(DynamicObjectCollection ecoBomEntryDoc, DynamicObjectCollection bomEntryDOC, String checkRepeat, String verifyDimension, String changeType) {
		// 维护单据体数据 key：组件1行局部唯一码 ， value：使用组件行集合
		Map<String, List<DynamicObject>> repeatEntryDataMap = new HashMap<>(16);
		// Messages are appended here, but each loop stops at its first duplicate, so the result
		// holds at most two messages.
		StringBuilder errorMsgBuilder = new StringBuilder();
		List<DynamicObject> addEcoBoms = new ArrayList<>(16);
        //按原BOM分录id索引变更行，新增行放入addEcoBoms
        Map<Long, DynamicObject> ecnEntryMap = transFormEcoBomData(ecoBomEntryDoc, addEcoBoms);
		// Parameter lookup and metadata load happen once per call, outside the loops.
		Map<String, String> extUniqueFields = getParamExtUniqueFields();
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("pdm_ecobom");
		// BOM rows go in first so that added rows are checked against them. BOM rows are checked
		// against each other too, since they share the same map.
		for (DynamicObject bomEntry : bomEntryDOC) {
			long bomEntryPk = bomEntry.getLong("id");
			DynamicObject ecnBomEntry = ecnEntryMap.get(bomEntryPk);
			DynamicObject repeatRow = null;
			if (ecnBomEntry != null) {
				String entryMode = ecnBomEntry.getString("entrymode");
				// A BOM row whose change row is in mode B is left out of the map entirely, so
				// added rows are never compared with it. BOM rows with any other indexed mode, or
				// no change row, are checked using the BOM row's own data.
				if (StringUtils.equals("B", entryMode)) {
					continue;
				}else {
					repeatRow = repeatEcoEntryValidate(verifyDimension, repeatEntryDataMap, bomEntry);
				}
			}else {
				repeatRow = repeatEcoEntryValidate(verifyDimension, repeatEntryDataMap, bomEntry);
			}
			if (repeatRow != null) {
				errorMsgBuilder.append(buildErrorMessageInfo(verifyDimension, bomEntry, mainEntityType, extUniqueFields, checkRepeat, changeType));
				// The first duplicate among the existing rows ends this loop; the added rows are
				// still checked afterwards.
				break;
			}
		}
		// Added rows are checked against the surviving BOM rows and against each other in their
		// collection order.
		for (DynamicObject ecoBomEntry : addEcoBoms) {
			DynamicObject repeatRow = repeatEcoEntryValidate(verifyDimension, repeatEntryDataMap, ecoBomEntry);
			if (repeatRow != null) {
				String errorMsg = buildErrorMessageInfo(verifyDimension, ecoBomEntry, mainEntityType, extUniqueFields, checkRepeat, changeType);
				// The same text is not appended twice when an added row's message matches the one
				// already found for a BOM row.
				if (!errorMsgBuilder.toString().contains(errorMsg)) {
					errorMsgBuilder.append(errorMsg);
				}
				break;
			}
		}
		return errorMsgBuilder.toString();
	}
    
	/**
	 * @Description 初始化变更单据局部唯一码和变更新增替代原始数据
	 * @param ecoBomEntryDoc 变更bom单据
	 * @param addEcoBoms 初始变更后新增数据
	 * @return
	 */
	private static Map<Long, DynamicObject> transFormEcoBomData(DynamicObjectCollection ecoBomEntryDoc,
														 List<DynamicObject> addEcoBoms) {
		// Only rows with a positive BOM row id in mode B, C or E are indexed, keyed by that id; a
		// later row with the same id replaces the earlier one. Mode A rows are collected as
		// additions, and all other rows are ignored.
		Map<Long, DynamicObject> ecnEntryMap = new HashMap<>(16);
		for (DynamicObject ecoBomEntry : ecoBomEntryDoc) {
			long entryBomEntryId = ecoBomEntry.getLong("entrybomentryid");
			String entryMode = ecoBomEntry.getString("entrymode");
			if (entryBomEntryId > 0 && (StringUtils.equals("B", entryMode) || StringUtils.equals("C", entryMode) || StringUtils.equals("E", entryMode))) {
				ecnEntryMap.put(entryBomEntryId, ecoBomEntry);
			}else if(StringUtils.equals("A", entryMode)) {
				addEcoBoms.add(ecoBomEntry);
			}
		}
		return ecnEntryMap;
	}
	
	/**
	 * @Description 验证两个日期区间是否有交集
	 * @param validate 目标验证日期
	 * @param invalidate 目标验证日期
	 * @param repeatValidate 聚合此集合的日期
	 * @param repeatInvalidate 聚合此集合的日期
	 * @return
	 */
	public static boolean valiDateIntersect(Date validate, Date invalidate, Date repeatValidate,
			Date repeatInvalidate) {
		// Treats both ranges as closed. Ranges overlap when any endpoint of one lies within the
		// other, e.g. [Jan 1, Jan 5] and [Jan 5, Jan 9] overlap because they share Jan 5. All four
		// dates must be non-null.
		boolean dateFlag = false;
		// The four endpoint tests together cover partial overlap and either range containing the
		// other.
		if (!validate.before(repeatValidate) && !validate.after(repeatInvalidate)) {
			dateFlag = true;
		}else if (!invalidate.before(repeatValidate) && !invalidate.after(repeatInvalidate)) {
			dateFlag = true;
		}else if (!repeatValidate.before(validate) && !repeatValidate.after(invalidate)) {
			dateFlag = true;
		}else if (!repeatInvalidate.before(validate) && !repeatInvalidate.after(invalidate)) {
			dateFlag = true;
		}
		return dateFlag;
	}
	
	/**
	 * The parameter is read as a JSON object whose keys are field names on the row being checked
	 * and whose values are the matching field names on the other row type, as used by
	 * setExtFieldValue.
	 */
	public static Map<String, String> getParamExtUniqueFields() {
		Map<String, String> extUniqueFields = new HashMap<>();
        String uniqueFields = PdmParamSetHelper.getStringParamValue(BatchModifyBOMAddUniqueField_PARAM);
        if (StringUtils.isNotEmpty(uniqueFields)) {
        	try {
        		// Malformed JSON is only logged; entries already copied stay in the map, otherwise
        		// the map is empty.
        		JSONObject uniqueFieldJSONs = JSONArray.parseObject(uniqueFields);
            	for (String field : uniqueFieldJSONs.keySet()) {
            		String newField = uniqueFieldJSONs.getString(field);
            		extUniqueFields.put(field, newField);
            	}
			} catch (Exception e) {
				logger.info("batch unique field config format error.");
			}
        }
		return extUniqueFields;
	}
	
	/**
	 * Appends ":" and the value of every key field, in the map's iteration order, so keys built
	 * from the same map line up. Fields the row lacks add ":" with an empty value.
	 */
	public static void appendUniqueStr(Map<String, String> extUniqueFields, StringBuilder entryEntryStr,
			DynamicObject entry) {
		for (Entry<String, String> uniqueFields : extUniqueFields.entrySet()) {
    		String uniqueFieldKey = uniqueFields.getKey();
    		String entryValue = getEntryFieldValue(entry, uniqueFieldKey);
    		entryEntryStr.append(":").append(entryValue);
    		logger.info("ext field : " + uniqueFieldKey + ",entryValue : " + entryValue);
    	}
	}
	
	/**
	 * Compares the key fields by their string form from getEntryFieldValue, and the field name is
	 * the same key on both rows. A field missing on both rows gives "" twice and counts as equal.
	 * A null map returns true.
	 */
	public static boolean checkExtUniqueFieldValue(Map<String, String> extUniqueFields, DynamicObject entry,
												   DynamicObject changeEntry) {
		boolean extFieldCheck = true;
		if (extUniqueFields != null) {
			for (Entry<String, String> uniqueFields : extUniqueFields.entrySet()) {
	    		String uniqueFieldKey = uniqueFields.getKey();
	    		String entryValue = getEntryFieldValue(entry, uniqueFieldKey);
	    		String changeEntryValue = getEntryFieldValue(changeEntry, uniqueFieldKey);
	    		// The loop does not stop at the first mismatch, so every field's values get
	    		// logged.
	    		if (!StringUtils.equals(entryValue, changeEntryValue)) {
					extFieldCheck = false;
				}
	    		logger.info("ext field : " + uniqueFieldKey + ",entryValue : " + entryValue + " ， changeEntryValue : " + changeEntryValue);
	    	}
		}
		return extFieldCheck;
	}
	
	/**
	 * Reduces a field value to a comparable string. Reference fields give their id, e.g. "1024".
	 * Other non-null values give their toString, and a null value or an absent field gives "".
	 */
	public static String getEntryFieldValue(DynamicObject changeEntry, String uniqueFieldKey) {
		DataEntityPropertyCollection properties = changeEntry.getDynamicObjectType().getProperties();
		// Checking the property first avoids a failure when the row type does not define the
		// configured field.
		if (!properties.containsKey(uniqueFieldKey)) {
			return "";
		}
		Object uniqueFieldValue = changeEntry.get(uniqueFieldKey);
		String res = "";
		if (uniqueFieldValue instanceof DynamicObject) {
			long fieldVPk = ((DynamicObject) uniqueFieldValue).getLong("id");
			res = fieldVPk + "";
		}else if (uniqueFieldValue != null){
			res = uniqueFieldValue.toString();
		}
		return res;
	}
	
	/**
	 * Copies values from newEntry into opEntry, reading each map value as the source field and
	 * writing to the map key as the target. A pair is skipped unless both fields exist on their
	 * rows.
	 */
	public static void setExtFieldValue(Map<String, String> extUniqueFields, DynamicObject opEntry,
			DynamicObject newEntry) {
		DataEntityPropertyCollection properties = opEntry.getDataEntityType().getProperties();
		DataEntityPropertyCollection changeProperties = newEntry.getDataEntityType().getProperties();
		for (Entry<String, String> uniqueFields : extUniqueFields.entrySet()) {
			String uniqueFieldKey = uniqueFields.getKey();
			String uniqueFieldValue = uniqueFields.getValue();
    		if (properties.containsKey(uniqueFieldKey) && changeProperties.containsKey(uniqueFieldValue)) {
    			opEntry.set(uniqueFieldKey, newEntry.get(uniqueFieldValue));
			}
    	}
	}
	
	/**
	 * Returns only the non-empty key names, that is, the fields on the row being checked.
	 */
	public static Set<String> getExtFields(Map<String, String> extUniqueFields) {
		Set<String> extFields = new HashSet<String>(2);
		for (Entry<String, String> uniqueFields : extUniqueFields.entrySet()) {
    		String uniqueFieldKey = uniqueFields.getKey();
    		if (StringUtils.isNotEmpty(uniqueFieldKey)) {
    			extFields.add(uniqueFieldKey);
    		}
    	}
		return extFields;
	}

	/**
	* @Desc 物料或BOM类型 是否启用版本
	* @param materialMft
	* @param bomType
	* @return boolean
	*/
	public static boolean isEntryMaterialVersion(DynamicObject materialMft, DynamicObject bomType) {
		// Either a version-enabled material or a BOM type with version control switched on makes
		// the row versionable.
		Boolean isenablematerialversion = isEnableMaterialVersion(materialMft);
		Boolean isVersion = DynamicObjDataUtil.getDynamicObjectBooleanData(bomType, "isversion"); //版本控制勾选后 标准bom 也允许定义新版本
		return isenablematerialversion || isVersion;
	}

	/**
	 * 取得物料是否启用版本号
	 * @param material
	 * @return
	 */
	public static Boolean isEnableMaterialVersion(DynamicObject material) {
		// A null material, or one whose type has no properties, counts as not version-enabled.
		if (material == null) {
			return Boolean.FALSE;
		}
		// 是否启物料版本
		Object masterid = DynamicObjDataUtil.getDynamicObjectData(material, "masterid");
		DynamicObject mater = material;
		// When "masterid" holds a loaded record, the flag is read from that record instead of the
		// one passed in.
		if (masterid instanceof DynamicObject) {
			mater = (DynamicObject) masterid;
		}
		DynamicObjectType type = mater.getDynamicObjectType();
		if (type == null) {
			return Boolean.FALSE;
		}
		DataEntityPropertyCollection properties = type.getProperties();
		if (properties == null || properties.isEmpty()) {
			return Boolean.FALSE;
		}
		// The properties are searched through the collection's string form; if the flag is not
		// found, the record is reloaded by primary key from bd_material with just that field.
		if (!properties.toString().contains("isenablematerialversion")) {
			mater = BusinessDataServiceHelper.loadSingle(mater.getPkValue(), "bd_material", "isenablematerialversion");
		}
		return DynamicObjDataUtil.getDynamicObjectBooleanData(mater, "isenablematerialversion");
	}

	/**
	 * @Desc  获取 bom类型上的 版本规则 id
	 * @param bomType
	 * @return long
	 */
	public static Long getBomTypeRuleId(DynamicObject bomType){
		// Returns 0 when there is no BOM type or no rule applies, so callers cannot tell those two
		// cases apart.
		if(bomType != null){
			DynamicObject rule = getBomTypeDefVersionRule(bomType);
			return rule == null ? 0L : rule.getLong("id");
		}
		 return 0L;
	}

	/**
	 * 获取BOM类型上定义的版本规则
	 * <li>没有必须返回null</li>
	 * @param bomType
	 * @return
	 */
	public static DynamicObject getBomTypeDefVersionRule(DynamicObject bomType) {
		if(bomType != null) {
			DynamicObject bomTypeNew = bomType;
			// A BOM type loaded without the version fields is reread from cache with only
			// "isversion" and "versionrule".
			if(!bomType.containsProperty("isversion") || !bomType.containsProperty("versionrule")) {
				bomTypeNew = BusinessDataServiceHelper.loadSingleFromCache(bomType.getPkValue(),"mpdm_bomtype","isversion,versionrule");
			}
			boolean isversion = bomTypeNew.getBoolean("isversion");
			DynamicObject versionRule = bomTypeNew.getDynamicObject("versionrule");
			// A rule is used only while version control is on; a rule left on a type with the
			// switch off is ignored.
			DynamicObject versionRuleNew = (isversion && versionRule != null) ? versionRule : null;
			if (versionRuleNew != null) {
				// The rule is reloaded with its number and version entries rather than returned as
				// found on the BOM type.
				return BusinessDataServiceHelper.loadSingleFromCache("bd_bomversionrule_new","id,number,entryentity.version",new QFilter[] {new QFilter("id","=",versionRuleNew.getPkValue())});
			}
		}
		return null;
	}
	
	/**
	 * Joins the localized display names of the extra uniqueness fields for the request language.
	 * isNewExt picks whether map values or keys are looked up on the entity. Fields not found, or
	 * with no name in that language, are skipped.
	 */
	public static String getExtFieldName(MainEntityType dataEntityType, Map<String, String> extUniqueFields, boolean isNewExt) {
		Lang lang = RequestContext.get().getLang();
		if (dataEntityType == null) {
			return "";
		}
		Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
		StringBuilder fieldNames = new StringBuilder();
		for (Entry<String, String> entryField : extUniqueFields.entrySet()) {
			String fieldKey = entryField.getKey();
			String newFieldKey = entryField.getValue();
			IDataEntityProperty property = null;
			if (isNewExt) {
				property = allFields.get(newFieldKey);
			}else {
				property = allFields.get(fieldKey);
			}
			if (property != null) {
				LocaleString displayName = property.getDisplayName();
				String name = displayName.get(lang.toString());
				if (StringUtils.isNotEmpty(name)) {
					fieldNames.append("、").append(name);
				}
			}
		}
		String res = "";
		if (StringUtils.isNotEmpty(fieldNames.toString())) {
			// Every name was prefixed with "、", so dropping the first character removes the
			// leading separator only.
			res = fieldNames.substring(1, fieldNames.length());
		}
		return res;
	}

	/**
	 * 获取批量变更单据分批次的size
	 * @return
	 */
	public static int getParamBatchBOMEcoBatchSize() {
		// Falls back to 10 when the parameter is empty, contains anything but digits, or is too
		// large for an int, which parseInt rejects. A value of "0" passes and returns 0.
		String batchSizeValue = PdmParamSetHelper.getStringParamValue(BatchBOMUtils.BatchBOM_ECOBATCH_SIZE_PARAM);
		int batchSize = 10;
		if (StringUtils.isNotEmpty(batchSizeValue) && Pattern.matches("^[0-9]*$", batchSizeValue)) {
			try {
				batchSize = Integer.parseInt(batchSizeValue);
			} catch (Exception e) {
				logger.info("batch bom eco batch size format error.");
			}
		}
		return batchSize;
	}
}
