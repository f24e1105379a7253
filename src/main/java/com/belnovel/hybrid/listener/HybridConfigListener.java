package com.belnovel.hybrid.listener;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 描述：Hybrid用户配置管理类
 */

public interface HybridConfigListener {

    /**
     * 添加Html路径与Activity的对应关系的回调接口
     * eg.
     * pageMap.put("test/rightfour", HomeActivity.class);
     * pageMap.put("test/rightthree", HomeActivity.class);
     * pageMap.put("home/index", HomeActivity.class);
     * pageMap.put("channel/index", HomeActivity.class);
     * pageMap.put("home/move", HomeActivity.class);
     * pageMap.put("userCenter/index", HomeActivity.class);
     * pageMap.put("productDetail/index", ProductDetailActivity.class);
     * pageMap.put("purchaseDetail/index", PurchaseDetailActivity.class);
     * pageMap.put("carDetail/detail", CarDetailActivity.class);
     * pageMap.put("login/index", LoginActivity.class);
     * pageMap.put("modifyPurchasePricedTwo/index", ModifyPurchasePricedTwoActivity.class);
     * pageMap.put("modifySolePrice/index", ModifySolePriceActivity.class);
     * pageMap.put("qualityInsurance/index", QualityInsuranceActivity.class);
     * pageMap.put("mall/index", MallActivity.class);
     * pageMap.put("qualityInsuranceSeller/index", QualityInsuranceActivity.class);
     * pageMap.put("moreSeller/index", MoreSellerActivity.class);
     * pageMap.put("favoriteSearch/index", FavoriteSearchActivity.class);
     * pageMap.put("userCenterVisit/index", UserCenterVisitActivity.class);
     *
     * @param pageMap 用户需要添加的Html与Activity的对应关系Map
     */
    void addPageHashMap(HashMap<String, Class> pageMap);

    /**
     * 添加白名单列表
     * eg.
     * whiteSet.add("api.example");
     *
     * @param whiteSet 用户需要添加的Html的白名单Set
     */
    void addWhiteHostSet(HashSet<String> whiteSet);
}
