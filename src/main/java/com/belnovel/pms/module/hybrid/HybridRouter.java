/*
 * Builds relative hybrid page paths and opens them in CjiaHybrid through the framework Router.
 * Each path joins an index.html file with a hash route; for example, URL_HYBRID_PMS +
 * "/messageList" gives "pms/index.html#/messageList". The goto helpers pass an empty title to
 * startHybridBrowserForPage, which does the launch.
 */
package com.belnovel.pms.module.hybrid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belnovel.framework.router.Router;
import com.belnovel.pms.utils.CommonUtil;

public class HybridRouter {

  /**
   * Ends in '#', so every route appended to it starts with '/'.
   */
  public static final String URL_HYBRID_PMS = "pms/index.html#";
  public static final String URL_HYBRID_PMS_WORKTABLE = URL_HYBRID_PMS + "/worktable";
  public static final String URL_HYBRID_PMS_BUILDING = "building/index.html#/building";
  /**
   * Gives "building/index.html#/building/reviewApplyList"; the two constants below follow the same
   * pattern.
   */
  public static final String URL_HYBRID_PMS_APPROVAL = URL_HYBRID_PMS_BUILDING + "/reviewApplyList";// 审核
  public static final String URL_HYBRID_PMS_TAKEHOURSE = URL_HYBRID_PMS_BUILDING + "/getHouseList";// 收房
  public static final String URL_HYBRID_PMS_CONSTRUCT = URL_HYBRID_PMS_BUILDING + "/buildingHouseList";// 施工
  public static final String URL_HYBRID_PMS_ORDER = "order/index.html#/order"; // 订单HybridApp入口
  public static final String URL_HYBRID_PMS_HOUSINGRESOURCESLIST = URL_HYBRID_PMS + "/housingResourcesList"; //房源表
  public static final String URL_HYBRID_PMS_TENANCY = "order/index.html#/order/tenancy";
  public static void gotoIncreaseOrder(Context context) {
    startHybridBrowserForPage(context, "", URL_HYBRID_PMS_ORDER + "/increaseOrder");
  }

  public static void gotoIncreaseMemo(Context context) {
    startHybridBrowserForPage(context, "", URL_HYBRID_PMS + "/increaseMemo");
  }

  public static void gotoAddReservation(Context context) {
    startHybridBrowserForPage(context, "", URL_HYBRID_PMS_ORDER + "/reservationCreate");
  }

  public static void gotoMessage(Context context) {
    startHybridBrowserForPage(context, "", URL_HYBRID_PMS + "/messageList");
  }

  /**
   * Does nothing when CommonUtil.isClickSoFast(400L) is true. Otherwise it passes the title and
   * url as extras under "title" and "url". FLAG_ACTIVITY_NEW_TASK lets a non-activity context
   * start the activity.
   */
  public static void startHybridBrowserForPage(Context context,
                                               String title,
                                               String url) {
    if (CommonUtil.isClickSoFast(400L)) {
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("title", title);
    bundle.putString("url", url);
    Router.build(CjiaHybrid.class).extras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).go(context);
  }
}
