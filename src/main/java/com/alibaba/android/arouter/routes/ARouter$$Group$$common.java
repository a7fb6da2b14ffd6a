/*
 * Fills the router's lookup map for the "common" group with three activity routes: feedback, name
 * change and password change. Each entry is stored under its mixed-case path key, while the
 * RouteMeta gets the same path in lower case. Because Map.put overwrites, a key already in the map
 * is replaced.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.sybelia.model_common.activity.me.FeedbackActivity;
import com.sybelia.model_common.activity.me.ModifyNameActivity;
import com.sybelia.model_common.activity.me.ModifyPasswordActivity;

import java.util.Map;

/**
 * Registers the "common" group's routes, mapping each path key to its target activity.
 */
public class ARouter$$Group$$common implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/common/feedback", RouteMeta.build(RouteType.ACTIVITY, FeedbackActivity.class, "/common/feedback", "common", null, -1, Integer.MIN_VALUE));
    atlas.put("/common/modifyName", RouteMeta.build(RouteType.ACTIVITY, ModifyNameActivity.class, "/common/modifyname", "common", null, -1, Integer.MIN_VALUE));
    atlas.put("/common/modifyPassword", RouteMeta.build(RouteType.ACTIVITY, ModifyPasswordActivity.class, "/common/modifypassword", "common", null, -1, Integer.MIN_VALUE));
  }
}
