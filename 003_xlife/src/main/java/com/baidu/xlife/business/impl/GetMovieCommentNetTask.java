/*
 * Requests a page of comments for one movie. Unlike the other list tasks, the constructor only
 * stores values, and execute builds every parameter. After provider and movie id pass, json-mode
 * paging is added when both page values are set. Pages past the first must also carry
 * last_comment_id.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**获取影片评论列表 接口  */
public class GetMovieCommentNetTask extends MovieBaseNetTask{
	
	public static ILogger logger = LoggerFactory.getLogger("Engine", "GetMovieCommentNetTask");
	
    protected static String path = "/movie/v1/movie/commentlist";
    private String movieId;
    private String pageNo;
	private String pageSize;
	private String lastCommentId;
	
	public GetMovieCommentNetTask(Bundle bundle, MovieCallback callback) {
		super(bundle, path);
		this.callback = callback;
		
		this.movieId = bundle.getString("movie_id");
		
		this.pageNo = bundle.getString("page_no");
		this.pageSize = bundle.getString("page_size");
		
		this.lastCommentId = bundle.getString("last_comment_id");

		}

	@Override
	public NetTask.XlifeHttpResponse execute() {
		NetTask.XlifeHttpResponse resp = null;
		
		if (TextUtils.isEmpty(providerId)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "provider_id"));
			return resp;
		}
		if (TextUtils.isEmpty(movieId)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "movie_id"));
			return resp;
		}
		if (mDataType.equals("json")) {
			if (!TextUtils.isEmpty(pageNo) && !TextUtils.isEmpty(pageSize)) {
				// 非首页时需要上一页最后一条评论的 id
				if(!pageNo.trim().equalsIgnoreCase("1")){
					// page_no is trimmed and compared case-insensitively with "1". So " 1 " counts
					// as the first page, while "01" or "2" requires last_comment_id. A missing one
					// aborts with onError(100001, ...) before any paging or movie_id is added.
					if (TextUtils.isEmpty(lastCommentId)) {
						this.callback.onError(100001, String.format("param [ %s ] is null", "last_comment_id"));
						return resp;
					}
					addParams("last_comment_id", lastCommentId);
				}
				addParams("page_no", pageNo);
				addParams("page_size", pageSize);
			}
		}
		addParams("movie_id", movieId);
		resp = super.execute();
		return resp;
	}
}
