package com.baidu.xlife.business;

import android.os.Bundle;

/**
 * Two asynchronous operations; both report their result only through the callback passed in.
 */
public interface BusinessApi {

    /**
     * 获取service的分类数据
     * @param callback 结果回调
     * @param param    请求参数
     */
	public void fetchCategories(BusinessCallback callback, Bundle param);

	/**
	 * 获取service的分类url 或 分类data
	 * @param callback 结果回调
	 * @param param    请求参数
	 */
    public void fetchCategoryData(BusinessCallback callback, Bundle param);
}
