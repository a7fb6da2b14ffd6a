/*
 * Fills a caller-supplied map with the two activity routes of the "app" group, each keyed by its
 * path and mapped to route metadata naming its target activity class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.sybelia.teacher_ai.activity.login.LoginActivity;
import com.sybelia.teacher_ai.activity.suppleInfo.SuppleSchoolActivity;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps the mixed-case "/app/addClass", but the path stored inside the metadata is
    // the lowercase "/app/addclass".
    atlas.put("/app/addClass", RouteMeta.build(RouteType.ACTIVITY, SuppleSchoolActivity.class, "/app/addclass", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/app/login", "app", null, -1, Integer.MIN_VALUE));
  }
}
