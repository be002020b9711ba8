/*
 * Looks up the process routes (pdm_route) that a product may use: the routes of its material,
 * and the routes whose route version is effective over a whole date range.
 */
package kd.mmc.pdm.common.util;

import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ProMaterDTBUtil {
    private static final String ROUTE = "pdm_route";

    /**
     * 产品的工艺路线
     */
    public static Set<Long> getProIds(Long materialId) {
        QFilter filter = new QFilter("material", QCP.equals, materialId);
        return QueryServiceHelper.query(ROUTE, "id", filter.toArray()).stream()
                .map(route -> route.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 版本在日期范围内有效的工艺路线: effective on or before from and invalid on or after to.
     */
    public static Set<Long> getBetweenDatePRouteIds(Date from, Date to) {
        QFilter filter = new QFilter("routeversion.effectdate", QCP.less_equals, from);
        filter.and(new QFilter("routeversion.invaliddate", ">=", to));
        return QueryServiceHelper.query(ROUTE, "id", filter.toArray()).stream()
                .map(route -> route.getLong("id")).collect(Collectors.toSet());
    }
}
