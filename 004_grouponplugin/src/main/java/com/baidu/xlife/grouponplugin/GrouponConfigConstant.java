/*
 * Shared string constants: two keys read from the request Bundle and the action names callers pass
 * in, which the net tasks and the permission helper use for parameter lookup, error reporting and
 * permission registration.
 */
package com.baidu.xlife.grouponplugin;

public class GrouponConfigConstant {
    /**
     * Bundle key read by writeBody; when the key is present it alone decides between a json result
     * and a web view, even if it is empty and an option value is also given.
     */
    public final static String KEY_DATA_TYPE = "data_type";
    /**
     * Read through this constant only by the category request, which sends the city only when it
     * is non-empty.
     */
    public final static String KEY_CITY_ID = "city_id";

    /**
     * The only action given a permission entry by GrouponPermissionHelper; with no default set,
     * checkPermission returns true for every other action.
     */
    public final static String ACTION_SHOW_GROUPON_HOME_PAGE = "showGrouponHomePage";                // 入口接口
    public final static String ACTION_GET_DEAL_LIST = "getDealList";                                // 获得团购信息列表
    public final static String ACTION_GET_DEAL_DETAIL = "getDealDetail";                            // 获得团购信息
    public final static String ACTION_GET_DEAL_SHOPLIST = "getDealShopList";                        // 获得团购门店信息
    public final static String ACTION_GET_SHOP_DETAIL = "getShopDetail";                            // 获得门店信息
    public final static String ACTION_GET_SHOP_LIST = "getShopList";                                // 获得门店列表信息
    public final static String ACTION_GET_CATEGORY = "getCategory";                                 // 获得类别列表信息
    public final static String ACTION_GET_DISTRICTS = "getDistricts";                               // 获得城市所有区域列表信息
    public final static String ACTION_SHOW_GROUPON_ORDER_PAGE = "showGrouponOrderPage";             // 入口接口
    
    public final static String ACTION_OPERATE_GROUPON_HOME_PAGE = "operateGrouponHomePage";         // 入口接口
    public final static String ACTION_OPERATE_GROUPON_ORDER_PAGE = "operateGrouponOrderPage";       // 入口接口
    public final static String ACTION_OPERATE_DEAL_LIST = "operateDealList";                        // 获得团购信息列表
    public final static String ACTION_OPERATE_DEAL_DETAIL = "operateDealDetail";                    // 获得团购信息
    public final static String ACTION_OPERATE_DEAL_SHOPLIST = "operateDealShopList";                // 获得团购门店信息
    public final static String ACTION_OPERATE_SHOP_DETAIL = "operateShopDetail";                    // 获得门店信息
    public final static String ACTION_OPERATE_SHOP_LIST = "operateShopList";                        // 获得门店列表信息
    public final static String ACTION_OPERATE_CATEGORY = "operateCategory";                         // 获得类别列表信息
    public final static String ACTION_OPERATE_DISTRICTS = "operateDistricts";                       // 获得城市所有区域列表信息
}
