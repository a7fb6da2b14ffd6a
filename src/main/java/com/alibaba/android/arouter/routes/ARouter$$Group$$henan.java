package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.sybelia.model_hn.activity.main.MainHnActivity;

import java.util.Map;

/**
 * Registers the "henan" group's routes, mapping each path key to its target activity.
 */
public class ARouter$$Group$$henan implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/henan/main", RouteMeta.build(RouteType.ACTIVITY, MainHnActivity.class, "/henan/main", "henan", null, -1, Integer.MIN_VALUE));
  }
}
