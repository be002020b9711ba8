/*
 * Static helpers that track which work cards still need tool requirement cards or card tool
 * demands, and that keep the statuses of tool requirement card entries and project scopes in step.
 * Candidate card ids per project come from a remote service and are filtered by card type.
 * Existing records are then looked up to decide which card ids to exclude, and removeSetCollect
 * subtracts those exclusion sets from the candidates. When a card tool demand is audited or
 * unaudited, updateToolRequireCardStatus rewrites the matching entries, saves them and then calls
 * updateProject. That in turn flags project scopes whose cards are fully processed. The only state
 * shared between calls is the logger.
 */
package kd.mmc.pdm.common.workcard;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ToolRequireCardUtils {


    /**
     * Only getProjectCardMap writes to this logger.
     */
    private static Log log = LogFactory.getLog(ToolRequireCardUtils.class);

    /**
     * 根据项目id和积分卡类型获取项目下工单
     * @param projectIds
     * @param entity
     * @return
     */
    public static Map<Long, Set<Long>> getProjectCardMap(Set<Long> projectIds,String entity) {
        log.info("项目id"+projectIds.toString());
        //根据项目维度调用WorkPackageService，只获取这几个项目下的工单
        Map<Long, Set<Long>> result = (Map)DispatchServiceHelper.invokeBizService("mmc", "pmpd", "WorkPackageService", "getJobCardByProject", new Object[]{projectIds});
        log.info("mmc-pmpd:WorkPackageService接口返回的数据"+result.toString());
        // All card ids are flattened into one set so that a single cached load can filter the
        // cards of every project at once.
        Set<Long> cardIds=new HashSet<>(16);
        result.forEach((k, v)->{
            cardIds.addAll(v);
        });

        QFilter qFilter = new QFilter("id","in",cardIds);
        QFilter filter = new QFilter("cardtype.worktypectrl.entryentity.basedata", "=", entity);
        // Only work cards whose card type's work-type control has an entry with basedata equal to
        // the given entity survive as keys of this map.
        Map<Object, DynamicObject>  map= BusinessDataServiceHelper.loadFromCache("mpdm_mrocardroute", "id", new QFilter[]{qFilter,filter});
        Map<Long, Set<Long>> data=new HashMap<>(16);
        // Example: a result of {P1:{10,11}, P2:{12}} where only 10 and 12 pass the filter gives
        // {P1:{10}, P2:{12}}. A project whose cards are all filtered out still keeps its key,
        // mapped to an empty set.
        result.forEach((k, v)->{
                data.put(k,v.stream().filter(x->map.containsKey(x)).collect(Collectors.toSet()));
        });
        log.info("通过mpdm_mrocardroute过滤的数据"+data.toString());
        return data;
    }

    /**
     *
     * @param orgIds 组织IDs
     * @param cardIds 工单结果
     * @return 工具需求结果中，存在的
     */
    public static Set<Long> getToolRequireCard(Set<Long> orgIds, Set<Long> cardIds) {
        QFilter filter = new QFilter("org", "in", orgIds);
        // This leaves out cards from project scopes that updateProjectCardStatus has already
        // marked B.
        QFilter filter2 = new QFilter("projectrange.toolcreatestatus", "!=", "B");
        QFilter filter3 = new QFilter("entryentity.cardnum", "in", cardIds);
        String algoKey = "querttoolrequirecard";
        String selectFields = "entryentity.cardnum";
        Set<Long> ids=new HashSet<>(256);
        // The try-with-resources block closes the DataSet even if reading a row fails. Duplicate
        // card numbers collapse in the returned set.
        try (DataSet dataSet  = QueryServiceHelper.queryDataSet(algoKey, "pdm_toolrequirecard", selectFields, new QFilter[]{filter,filter2,filter3}, "")){
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                ids.add(row.getLong("entryentity.cardnum"));
            }
        }
        return ids;
    }

    /**
     *
     * @param orgIds 组织IDs
     * @param cardIds 工单结果
     * @return 工单结果中，存在的
     */
    public static Set<Long> getCardToolDemand(Set<Long> orgIds, Set<Long> cardIds) {
        QFilter filter = new QFilter("createorg", "in", orgIds);
        // Only card tool demands with status C and enable set to "1" are counted.
        QFilter filter2 = new QFilter("status", "=", "C");
        QFilter filter3 = new QFilter("enable", "=", "1");
        QFilter filter4 = new QFilter("workcard", "in", cardIds);
        String algoKey = "querycardtooldemand";
        String selectFields = "workcard";
        Set<Long> ids=new HashSet<>(256);
        try (DataSet dataSet  = QueryServiceHelper.queryDataSet(algoKey, "mpdm_cardtooldemand", selectFields, new QFilter[]{filter,filter2,filter3,filter4}, "")){
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                ids.add(row.getLong("workcard"));
            }
        }


        return ids;
    }

    /**
     * 批量更新项目工具创建状态
     * @param projectIds
     */
    public static void updateProjectCardStatus(Set<Long> projectIds){
        // Each object is built from its id alone, without loading the stored record. Setting the
        // value and marking the property dirty flags toolcreatestatus as the changed field for the
        // update.
        MainEntityType dt = MetadataServiceHelper.getDataEntityType("pdm_projectscope");
        List<DynamicObject> updateDatas = Lists.newArrayListWithExpectedSize(projectIds.size());
        for (Long id : projectIds) {
            DynamicObject dynamicObject = new DynamicObject(dt,id);
            DataEntityState dataEntityState = dynamicObject.getDataEntityState();
            dynamicObject.set("toolcreatestatus","B");
            dataEntityState.setDirty((ISimpleProperty) dt.getProperty("toolcreatestatus"), true);
            updateDatas.add(dynamicObject);
        }
        // With an empty id set, no update call is made.
        if (updateDatas.size()>0){
            SaveServiceHelper.update(updateDatas.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 1、更新条件：已生成状态的单据
     * 2、审核通过后：
     *    根据积分卡的换型工艺条件记录，去更新工单号关联的工具需求单（状态为已生成或编辑中的，审核操作后状态置为工艺已提交）；
     *
     * @param op 操作标识（audit / unaudit）
     * @param tcd 工单ID与工单工具需求的映射
     */
    public static void updateToolRequireCardStatus(String op, Map<Long, DynamicObject> tcd){
        // This is a live view of tcd's keys and is used both in the query and in the per-entry
        // check below.
        Set<Long> cardIds = tcd.keySet();
        // Entry statuses that audit moves to C, used by the filter and again per entry below.
        Set<String> auditStatus = Sets.newHashSet("A","B");
        // Tool requirement cards whose toolcreatestatus is C are never touched.
        QFilter qFilter = new QFilter("toolcreatestatus", "!=", "C");
        //审核
        if ("audit".equals(op)){
            // On audit, only entries still at A or B are selected, and the loop below moves them
            // to C.
            qFilter.and(new QFilter("entryentity.toolstatus","in",auditStatus));
        }
        //反审核
        else if ("unaudit".equals(op)){
            // On unaudit, only entries at C that are linked to one of the given demand records are
            // selected. Demand ids come from the map values, whose primary keys are cast to long.
            qFilter.and(new QFilter("entryentity.toolstatus","=","C"));
            Collection<DynamicObject> values = tcd.values();
            Set<Long> tcdIds=new HashSet<>(16);
            if (null!=values){
                for (DynamicObject tcdDO : values) {
                    long pkValue = (long) tcdDO.getPkValue();
                    tcdIds.add(pkValue);
                }
            }
            qFilter.and(new QFilter("entryentity.workcardtool","in",tcdIds));

        }
        qFilter.and(new QFilter("entryentity.cardnum","in",cardIds));
        // Cards whose project state number is BUSINESSCLOSURE_S are left unchanged.
        qFilter.and(new QFilter("projectnum.prjstate.number","!=","BUSINESSCLOSURE_S"));
        DynamicObject[] load = BusinessDataServiceHelper.load("pdm_toolrequirecard", "id,projectrange,org,muluser,cardnum,toolstatus,workcardtool", new QFilter[]{qFilter});

        // The filter selects whole cards that have any matching entry, so every entry is checked
        // again against cardIds, and on audit also against the statuses A and B.
        for (DynamicObject object : load) {
            DynamicObject org = object.getDynamicObject("org");
            DynamicObjectCollection entryEntity = object.getDynamicObjectCollection("entryentity");
            for (DynamicObject dynamicObject : entryEntity) {
                //不为空并且 在当前工艺任务表内
                if (Objects.nonNull(dynamicObject.getDynamicObject("cardnum")) && cardIds.contains(dynamicObject.getDynamicObject("cardnum").getLong("id"))){
                    //审核
                    if ("audit".equals(op)){
                        // This finds the demand for this entry's work card. It is null if tcd has
                        // no demand for that card.
                        DynamicObject workcardtool = tcd.get(dynamicObject.getDynamicObject("cardnum").getLong("id"));
                        // A value of 0 means no demand was found, so the org comparison below
                        // fails and the entry stays as it is. Example: card org 100 with demand
                        // createorg 100 sets the entry to C and links the demand; a demand
                        // createorg of 200, or no demand, leaves the entry untouched.
                        long workcardtoolorgid=0;
                        if (null!=workcardtool){
                            DynamicObject createorg = workcardtool.getDynamicObject("createorg");
                            workcardtoolorgid = (long) createorg.getPkValue();
                        }

                        long orgId = (long) org.getPkValue();

                        //同组织才会处理
                        if (orgId==workcardtoolorgid && auditStatus.contains(dynamicObject.getString("toolstatus"))){
                            dynamicObject.set("toolstatus", "C");
                            //审核才会作用
                            dynamicObject.set("workcardtool", workcardtool);

                        }
                    }
                    //反审核
                    else if ("unaudit".equals(op)){
                        // Unaudit reverts the entry to B when it has users in muluser and to A
                        // when it has none, and it also unlinks the demand.
                        DynamicObjectCollection muluser = dynamicObject.getDynamicObjectCollection("muluser");
                        if (Objects.nonNull(muluser) && muluser.size()>0){
                            dynamicObject.set("toolstatus", "B");
                        } else {
                            dynamicObject.set("toolstatus", "A");
                        }
                        dynamicObject.set("workcardtool",null);
                    }


                }

            }
        }
        //ps:需要提升性能，可考虑更新指定属性
        SaveServiceHelper.save(load);
        // This runs after the save so that project scopes are judged on the statuses just written.
        // Entries reset to A or B by unaudit stop their card from qualifying.
        updateProject(load);
    }

    /**
     * 检查 需求单的状态，存在更新 项目工具创建状态
     * @param dataEntities
     */
    public static void updateProject(DynamicObject[] dataEntities) {
        // Entry tool statuses C and D both count as finished.
        Set<String> status = Sets.newHashSet("C", "D");
        //项目维度ID集合
        Set<Long> updateProjectRangeIds=new HashSet<>(16);
        // A card qualifies only if it has a projectrange, at least one entry, and every entry at C
        // or D. Example: entries C, D, C qualify; entries C, A do not; a card with no entries does
        // not.
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject dataEntity = dataEntities[i];
            DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
            //分录行数
            int size = dynamicObjectCollection.size();
            //过滤工具状态为C或D的分录
            List<DynamicObject> toolstatus = dynamicObjectCollection.stream().filter(x -> status.contains(x.getString("toolstatus"))).collect(Collectors.toList());
            //分录行对应状态都已经是C或D
            if (size > 0 && size == toolstatus.size() && (dataEntity.getDynamicObject("projectrange") != null)) {
                updateProjectRangeIds.add(dataEntity.getDynamicObject("projectrange").getLong("id"));
            }
        }
        // This is always called; when no card qualifies, the set is empty and nothing is updated.
        updateProjectCardStatus(updateProjectRangeIds);
    }

    /**
     * Adds the header and entry fields that the tool requirement card logic reads, so they are
     * loaded before an operation runs.
     */
    public static void setEntityColumn(PreparePropertysEventArgs e ){
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("projectrange");
        e.getFieldKeys().add("cardnum");
        e.getFieldKeys().add("requiretool");
        e.getFieldKeys().add("toolstatus");
        e.getFieldKeys().add("muluser");
        e.getFieldKeys().add("moddate");
        e.getFieldKeys().add("moduser");
        e.getFieldKeys().add("user");
    }


    /**
     * Returns the union of three exclusion sets for the org. Example: with cards {1,2,3}, where 1
     * is on an open tool requirement card and 3's card type control lacks the demand entity, the
     * result is {1,3}.
     */
    public static Set<Long> getCardIds(Set<Long> cardIds,long orgId) {
        //移除工单号ID
        Set<Long> removeCardIds=new HashSet<>(16);
        //已生成状态校验集合
        Set<Long> existCRDCardIds=getExistCRDCardIds(cardIds,orgId,0L);
        if (null !=existCRDCardIds && existCRDCardIds.size()>0) {
            removeCardIds.addAll(existCRDCardIds);
        }
        //工单需求
       Set<Long> existCTDCardIds=getExistCTDCardIds(cardIds,orgId);
        if (null !=existCTDCardIds && existCTDCardIds.size()>0){
            removeCardIds.addAll(existCTDCardIds);
        }
        //换型工艺条件
        Set<Long> existWorkTypeCtrl=getExistWorkTypeCtrl(cardIds);
        if (null !=existWorkTypeCtrl && existWorkTypeCtrl.size()>0){
            removeCardIds.addAll(existWorkTypeCtrl);
        }
        return removeCardIds;
    }


    /**
     * Returns card ids that already have an enabled card tool demand with status C created by this
     * org.
     */
    public static Set<Long> getExistCTDCardIds(Set<Long> cardIds,long orgId) {
        Set<Long> removeCardIds=new HashSet<>(16);
        QFilter cardToolDemandFilter=new QFilter("workcard", "in", cardIds);
        cardToolDemandFilter.and(new QFilter("createorg", "=", orgId));
        cardToolDemandFilter.and(new QFilter("status", "=", "C"));
        cardToolDemandFilter.and(new QFilter("enable", "=", "1"));
        try (DataSet ds =
            QueryServiceHelper.queryDataSet(
                    "kd.mmc.pdm.common.workcard.ToolRequireCardUtils.getExistCTDCardIds"
                    , "mpdm_cardtooldemand", "id,workcard", cardToolDemandFilter.toArray(), null)) {
            if (ds != null && ds.hasNext()) {
                for (Row row : ds) {
                    long workCardId = row.getLong("workcard");
                    // Rows whose workcard id is 0 or less are skipped.
                    if (workCardId > 0) {
                        removeCardIds.add(workCardId);
                    }
                }
            }
        }
        return removeCardIds;
    }

    /**
     * Returns card ids that are NOT backed by a work-type control listing mpdm_cardtooldemand.
     * Cards that have no card type, no control, or are missing from the cache are all returned.
     */
    public static Set<Long> getExistWorkTypeCtrl(Set<Long> cardIds) {
        Set<Long> removeCardIds=new HashSet<>(16);
        //换型工艺条件ID -> 工单ID集合（同一类型的多张工单共用一个条件）
        Map<Long,Set<Long>> cardOrCtrlIdMap=new HashMap<>(16);
        Set<Long> exist=new HashSet<>(16);
        String selectProp= "id,number,cardtype,cardtype.worktypectrl";
        Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache("mpdm_mrocardroute", selectProp, new QFilter[]{new QFilter("id","in",cardIds)});
        // If the cache returns null, an empty set is returned, meaning no card is excluded.
        if (null!=objectDynamicObjectMap){
            Collection<DynamicObject> workcards = objectDynamicObjectMap.values();
            for (DynamicObject workcard : workcards) {
                long cardId = (long) workcard.getPkValue();
                DynamicObject cardtype = workcard.getDynamicObject("cardtype");
                if (null!=cardtype){
                    DynamicObject worktypectrl = cardtype.getDynamicObject("worktypectrl");
                    if (null!=worktypectrl){
                        long pkValue = (long) worktypectrl.getPkValue();
                        cardOrCtrlIdMap.computeIfAbsent(pkValue, k -> new HashSet<>(16)).add(cardId);
                    }
                }
            }
            if (null!=cardOrCtrlIdMap){
                Set<Long> ctrlIds = cardOrCtrlIdMap.keySet();
                // Only controls whose entry basedata is mpdm_cardtooldemand are returned by this
                // query.
                QFilter ctrlFilter=new QFilter("entryentity.basedata", "=", "mpdm_cardtooldemand");
                ctrlFilter.and(new QFilter("id","in",ctrlIds));
                try (DataSet ds = QueryServiceHelper.queryDataSet("kd.mmc.pdm.common.workcard.ToolRequireCardUtils.getExistWorkTypeCtrl", "mpdm_worktypectrl", "id", ctrlFilter.toArray(), null)) {
                    for (Row row : ds) {
                        long id = row.getLong("id");
                        if (id > 0) {
                            Set<Long> ctrlCardIds = cardOrCtrlIdMap.get(id);
                            if (null != ctrlCardIds) {
                                exist.addAll(ctrlCardIds);
                            }
                        }
                    }
                }
            }
            // Example: cards {1,2,3}, where 1 and 2 share control 9 that lists the demand entity
            // and 3 uses control 8 that does not, give exist {1,2} and a result of {3}.
            for (long cardId : cardIds) {
                if (! exist.contains(cardId)){
                    removeCardIds.add(cardId);
                }
            }


        }
        return removeCardIds;
    }

    /**
     * Returns card ids already on a tool requirement card of this org whose entry status is not C.
     */
    public static Set<Long> getExistCRDCardIds(Set<Long> cardIds, long orgId, long excludeId) {
        Set<Long> removeCardIds=new HashSet<>(16);
        //工具需求单合法性校验
        QFilter toolCardQfilter=new QFilter("entryentity.cardnum","in",cardIds);
        toolCardQfilter.and(new QFilter("org","=",orgId));
        toolCardQfilter.and(new QFilter("entryentity.toolstatus", "!=", "C"));
        // A non-zero excludeId leaves that card itself out of the check and also ignores entries
        // at status D.
        if (excludeId != 0) {
            //单据主键
            toolCardQfilter.and(new QFilter("id","!=",excludeId));
            //排除工具状态为D的
            toolCardQfilter.and(new QFilter("entryentity.toolstatus", "!=", "D"));
        }
        try (DataSet ds = QueryServiceHelper.queryDataSet("kd.mmc.pdm.common.workcard.ToolRequireCardUtils.getExistCRDCardIds", "pdm_toolrequirecard",
            "id,projectrange,entryentity.cardnum,entryentity.toolstatus", toolCardQfilter.toArray(), null)) {
            if (ds != null && ds.hasNext()) {
                for (Row row : ds) {
                    long id = row.getLong("entryentity.cardnum");
                    if (id > 0) {
                        removeCardIds.add(id);
                    }
                }
            }
        }
        return removeCardIds;
    }

    /**
     * 集合差运算
     * @param cardIds
     * @param existCRDCardIds
     */
    public static void removeSetCollect(Set<Long> cardIds,Set<Long> existCRDCardIds) {
        // Removes every id in existCRDCardIds from cardIds in place, and existCRDCardIds is left
        // unchanged. A null or empty exclusion set leaves cardIds as it is.
        if (null !=existCRDCardIds && existCRDCardIds.size()>0) {
            Iterator<Long> iterator = existCRDCardIds.iterator();
            while (iterator.hasNext()) {
                Long next = iterator.next();
                cardIds.remove(next);
            }
        }
    }

}
