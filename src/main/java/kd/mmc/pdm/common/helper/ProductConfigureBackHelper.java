/*
 * Copies product configuration records (pdm_productconfigure) into backup records
 * (pdm_productconfigurebk) and deletes those backups by source id. The set-based
 * backProductConfigure loads the full records, tree entry and entry rows included, and passes them
 * (with checkIsSame, those whose feature entries differ from their latest backup) to the array
 * overload. That overload skips unsaved rows, and may also skip rows already backed
 * up or rows whose feature entries match the stored record (checkIsSame). It clones each remaining
 * row and copies it with copyDynamicObject into a new backup object with a fresh id and its source
 * bill id. All of these are saved in one batch.
 */
package kd.mmc.pdm.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.productConfig.ProductConfigUtils;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 产品模型备份
 */
public class ProductConfigureBackHelper {
	/**
	 * Field names on entryentity rows that checkIsSame compares.
	 */
	public static final String FEATUREID = "featurenumberid";
	public static final String FEATUREVALUEID = "featurevalueid";
	public static final String FEATUREVALUE = "featurevalue";
	
	private static final Log logger = LogFactory.getLog(ProductConfigureBackHelper.class.getName());
	//删除备份记录
	public static void deleteProductConfigureBack(Set<Long> billids) {
		// An empty set does nothing; a null set throws.
		if(!billids.isEmpty()) {
			// Every backup pointing to any of the given source bills is deleted, however many
			// exist per bill.
			DeleteServiceHelper.delete("pdm_productconfigurebk", new QFilter[] { new QFilter("sourcebillid","in",billids)});
		}
	}
	
	//产品配置模型数据迁移到历史记录
	public static void backProductConfigure(Set<Long> billids) {
		// Backs up without checking for unchanged data, so each call adds another backup for each
		// loaded record.
		backProductConfigure(billids,false);
	}
	
	public static void backProductConfigure(Set<Long> billids,boolean checkIsSame) {
		if(billids.isEmpty()) {
			return;
		}
		// The tree entry and entry rows are requested with the header fields, so the backups can
		// copy those rows too.
		String allProperties = ProductConfigUtils.getAllProperties("pdm_productconfigure", new String[] { "treeentryentity","entryentity"});
		DynamicObject[] load = BusinessDataServiceHelper.load("pdm_productconfigure",allProperties , 
				new QFilter[] { new QFilter("id","in",billids)});
		// Ids with no record are just left out; if none load, nothing is saved.
		if(load==null || load.length==0) {
			return;
		}
		// Records just loaded always equal their stored copy, so the check compares each with its
		// latest backup instead, and only the changed ones are backed up.
		if(checkIsSame) {
			load = Arrays.stream(load).filter(t->!checkIsSameAsBack(t)).toArray(DynamicObject[]::new);
		}
		backProductConfigure(load, false,false);
	}

	//对比产品模型与最近一次备份是否一致，一致为true；无备份时为false
	private static boolean checkIsSameAsBack(DynamicObject item) {
		long sid = item.getLong("id");
		DynamicObjectCollection backs = QueryServiceHelper.query("pdm_productconfigurebk", "id",
				new QFilter[] { new QFilter("sourcebillid","=",sid)}, "id desc");
		if(backs.isEmpty()) {
			return false;
		}
		// checkIsSame compares with the stored record of the given id, so the backup goes in under
		// its source bill's id.
		DynamicObject back = BusinessDataServiceHelper.loadSingle(backs.get(0).get("id"), "pdm_productconfigurebk");
		back.set("id", sid);
		return checkIsSame(back);
	}

	/**
	 * isfirst backs up only records that have no backup yet. checkIsSame instead skips records
	 * whose feature entries equal the stored version.
	 */
	public static void backProductConfigure(DynamicObject[] dataEntities,boolean checkIsSame,boolean isfirst) {
		CloneUtils cloneUtils = new CloneUtils(false, true);
		List<DynamicObject> newobjects = new ArrayList<>(dataEntities.length);
		
		// Existing backups are looked up for all input ids at once, instead of once per record.
		Set<Long> id = Arrays.stream(dataEntities).map(t->t.getLong("id")).collect(Collectors.toSet());
		DynamicObjectCollection query = QueryServiceHelper.query("pdm_productconfigurebk", "sourcebillid", new QFilter[] {new QFilter("sourcebillid","in",id)});
		Set<Long> existsIds = query.stream().map(t->t.getLong("sourcebillid")).collect(Collectors.toSet());
		
		ORM orm = ORM.create();
		// One id is reserved per input record and used by index, so skipped records leave their
		// ids unused.
		long[] ids = orm.genLongIds("pdm_productconfigurebk", dataEntities.length);
		for(int i=0;i<dataEntities.length;i++) {
			DynamicObject obj = dataEntities[i];
			long sid = obj.getLong("id");
			// Records with no positive id are never backed up.
			if(Long.compare(sid, 0)<=0) {
				continue;
			}
			if(isfirst) {
				if(existsIds.contains(sid)) {
					continue;
				}
				// Resetting the parameter here turns the check off for this record and for all
				// later records in the loop, not just this one.
				checkIsSame = false;
			}
			if (checkIsSame && checkIsSame(obj)) {
				continue;
			}
			// Works on a clone, so the copy below never shares state with the caller's object.
			Object newitem = cloneUtils.clone(obj);
			if(newitem instanceof DynamicObject) {
				DynamicObject fromobj = (DynamicObject)newitem;
				DynamicObject toobj = orm.newDynamicObject("pdm_productconfigurebk");
				// Entry rows are copied as well; multi-select basedata is not rebuilt, and primary
				// keys are cleared on the header and every row.
				copyDynamicObject(fromobj, toobj, true, false, true);
				// The id is set after copyDynamicObject reset the primary key, so the reserved id
				// is what gets saved.
				toobj.set("id", ids[i]);
				toobj.set("sourcebillid", sid);
				toobj.set("status","C");
				newobjects.add(toobj);
			}
		}
		if(!newobjects.isEmpty()) {
			// All backups go to the database in one save; nothing is saved if every record was
			// skipped.
			SaveServiceHelper.save(newobjects.toArray(new DynamicObject[] {}));
		}
	}
	
	//对比新旧产品模型数据是否一致，一致为true
	public static boolean checkIsSame(DynamicObject newitem) {
		// Stays true when newitem is null or no stored record is returned, so both cases count as
		// unchanged.
		boolean res = true;
		if(newitem != null) {
			long id = newitem.getLong("id");
			DynamicObject olditem ;
			try {
				// A failed load is treated as no stored record, so the record counts as changed.
				olditem = BusinessDataServiceHelper.loadSingle(id, "pdm_productconfigure");
			} catch (Exception ex) {
				//无旧产品数据时
				return false;
			}
			if(olditem != null) {
				DynamicObjectCollection entry1 = newitem.getDynamicObjectCollection("entryentity");
				DynamicObjectCollection entry2 = olditem.getDynamicObjectCollection("entryentity");
				// First pass: each new feature row must match some stored row. Second pass: the
				// reverse. A match only needs to exist, so duplicate rows are not counted; with
				// both sides empty the result is true.
				if(entry1 != null&& !entry1.isEmpty()) {
					for (DynamicObject item : entry1) {
		            	boolean isfind = false;
		            	// Ids that are missing or not numeric parse to -1.
		            	Long featid = stringParseLong(item.getString(FEATUREID));
		            	Long valueid = stringParseLong(item.getString(FEATUREVALUEID));
		            	String val1 = item.getString(FEATUREVALUE);
		            	if(entry2 != null&& !entry2.isEmpty()) {
		            		for (DynamicObject item2 : entry2) {
		            			Long featid2 = stringParseLong(item2.getString(FEATUREID));
		            			Long valueid2 = stringParseLong(item2.getString(FEATUREVALUEID));
		            			String val2 = item2.getString(FEATUREVALUE);
		            			// A match needs the same positive feature id and the same value
		            			// id. If the value id is positive that is enough; if not, the
		            			// value texts are compared ignoring case. Example: feature "12" on
		            			// both sides with empty value ids (-1 each) matches "Red" with
		            			// "red".
		            			if(featid2.equals(featid) && featid2.compareTo(0L) >0 && valueid2.equals(valueid)){
		            				if(valueid2.compareTo(0L) >0) {
		            					isfind = true;
		            					break;
		            				}
		            				else if(val1.equalsIgnoreCase(val2)){
		            					isfind = true;
		            					break;
		            				}
		            			}
							}
		            	}
		            	if(!isfind) {
		            		return false;
		            	}
		            }
				}
				// Same rule with the roles swapped, so a stored row missing from the new data also
				// counts as a change.
				if(entry2 != null&& !entry2.isEmpty()) {
					for (DynamicObject item : entry2) {
		            	boolean isfind = false;
		            	Long featid = stringParseLong(item.getString(FEATUREID));
		            	Long valueid = stringParseLong(item.getString(FEATUREVALUEID));
		            	String val1 = item.getString(FEATUREVALUE);
		            	if(entry1 != null&& !entry1.isEmpty()) {
		            		for (DynamicObject item2 : entry1) {
		            			Long featid2 = stringParseLong(item2.getString(FEATUREID));
		            			Long valueid2 = stringParseLong(item2.getString(FEATUREVALUEID));
		            			String val2 = item2.getString(FEATUREVALUE);
		            			if(featid2.equals(featid) && featid2.compareTo(0L) >0 && valueid2.equals(valueid)){
		            				if(valueid2.compareTo(0L) >0) {
		            					isfind = true;
		            					break;
		            				}
		            				else if(val1.equalsIgnoreCase(val2)){
		            					isfind = true;
		            					break;
		            				}
		            			}
							}
		            	}
		            	if(!isfind) {
		            		return false;
		            	}
		            }
				}
			}
		}
		return res;
	}
	
	
	/**
     * 复制动态实体from将其中的属性复制到to
     * 
     * @param from
     * @param to
     * @param isCopyEntry 复制分录,true表示复制分录
     * @param isMulReset 是否重置多选基础资料属性
     * @param clearPrimarykeyValue 是否重置主键
     * 
     */
    public static void copyDynamicObject(DynamicObject from, DynamicObject to, boolean isCopyEntry, boolean isMulReset, boolean clearPrimarykeyValue) {

        // Only properties of the target type are visited, and a property is copied only if the
        // source type has one with the same name.
        DynamicObjectType dynamicObjectType = to.getDynamicObjectType();
        DataEntityPropertyCollection properties = dynamicObjectType.getProperties();

        DynamicObjectType dataFromDynamicObjectType = from.getDynamicObjectType();
        DataEntityPropertyCollection dataFromProperties = dataFromDynamicObjectType.getProperties();
        String name;
        for (IDataEntityProperty property : properties) {
            name = property.getName();
            if (!dataFromProperties.containsKey(name)) {
                continue;
            }

            if (property instanceof EntryProp) {
                // With isCopyEntry, the target rows are cleared and rebuilt from the source rows
                // in order. Each row is copied recursively into a new object of the target row
                // type, its own entries included.
                if (isCopyEntry) {
                    DynamicObjectCollection toDynamicObjectCollection = to.getDynamicObjectCollection(name);
                    toDynamicObjectCollection.clear();

                    DynamicObjectCollection dataFromDynamicObjectCollection = from.getDynamicObjectCollection(name);

                    for (DynamicObject dataFromDynamicObject : dataFromDynamicObjectCollection) {
                        DynamicObject dynamicObject = new DynamicObject(toDynamicObjectCollection.getDynamicObjectType());
                        copyDynamicObject(dataFromDynamicObject, dynamicObject, true, isMulReset, clearPrimarykeyValue);
                        toDynamicObjectCollection.add(dynamicObject);
                    }
                }

            } else if (property instanceof MulBasedataProp) {
                // Multi-select basedata is copied only when isMulReset is set; otherwise the
                // target collection is left unchanged.
                if (isMulReset) {
                    DynamicObjectCollection toColls = to.getDynamicObjectCollection(name);
                    toColls.clear();
                    DynamicObjectType toDynamicObjectType = toColls.getDynamicObjectType();

                    DynamicObjectCollection fromColls = (DynamicObjectCollection) from.get(name);
                    DynamicObject mulBaseData;
                    for (DynamicObject coll : fromColls) {
                        mulBaseData = new DynamicObject(toDynamicObjectType);
                        // 不复制分录
                        copyDynamicObject(coll, mulBaseData, false,  false, clearPrimarykeyValue);
                        toColls.add(mulBaseData);
                    }
                }
            } else {
                // Null source values are skipped, so they never overwrite what the target already
                // holds.
                if (from.get(name) != null){
                    to.set(name, from.get(name));
                }
            }
        }
        
        // The key reset runs at every recursion level, so copied entry rows and multi-select items
        // also lose their keys when this flag is set.
        if (clearPrimarykeyValue) {
            // 重置主键id
            ISimpleProperty toPrimaryKey = dynamicObjectType.getPrimaryKey();
            toPrimaryKey.resetValue(to);
        }
    }
    
    /**
     * Turns null or non-numeric text into -1, which checkIsSame treats as "no id".
     */
    private static Long stringParseLong(String s) {
    	try {
    		return Long.valueOf(s);
    	}
    	catch (Exception e){
    		return -1L;
    	}
    }
}
