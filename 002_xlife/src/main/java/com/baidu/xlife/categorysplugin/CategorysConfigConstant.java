/*
 * Holds action names and the category key. KEY_CATEGORY names both the bundle parameter and the
 * encrypted JSON field.
 */
package com.baidu.xlife.categorysplugin;

public class CategorysConfigConstant {
    
    public static final String ACTION_GET_CATEGORYS ="getCategorys";
    public static final String ACTION_GET_CITIES ="getCities";
    public static final String ACTION_OPERATE_XLIFE_CATEGORY ="operateXlifeCategory";
    
    public static final String KEY_CATEGORY = "categoryKey";
    
}
