/*
 * Stand-in for the host platform's call of another application's service. It serves the one
 * service the library asks for, WorkPackageService.getJobCardByProject, from the work packages
 * (pmpd_workpackage) in the store: the job cards of each project, an empty set for a project
 * without any.
 */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class DispatchServiceHelper {
    public static Object invokeBizService(String appId, String cloudOrApp, String serviceName, String methodName,
                                          Object... args) {
        if ("WorkPackageService".equals(serviceName) && "getJobCardByProject".equals(methodName)) {
            return getJobCardByProject((Set<?>) args[0]);
        }
        throw new KDBizException("The stand-in host serves no " + serviceName + "." + methodName);
    }

    private static Map<Long, Set<Long>> getJobCardByProject(Set<?> projectIds) {
        Map<Long, Set<Long>> cards = new HashMap<>();
        for (Object projectId : projectIds) {
            cards.put((Long) projectId, new HashSet<>());
        }
        for (DynamicObject row : QueryServiceHelper.query("pmpd_workpackage", "project,entryentity.jobcard jobcard",
                new QFilter[]{new QFilter("project", "in", projectIds)})) {
            cards.get(row.getLong("project")).add(row.getLong("jobcard"));
        }
        return cards;
    }
}
