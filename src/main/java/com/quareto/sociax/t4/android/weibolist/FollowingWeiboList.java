/*
 * Weibo list fed by the following timeline: loadData sends the base list's getMaxId() and
 * getCount() paging values and passes the reply to the inherited resultHandler.
 */
package com.quareto.sociax.t4.android.weibolist;

import android.content.Context;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.interfaces.WeiboListViewClickListener;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.base.ListLoadCallback;

public class FollowingWeiboList extends BaseWeiboList{

	public FollowingWeiboList(Context ctx,
			ListLoadCallback<ModelWeibo> loadCallback,
			WeiboListViewClickListener viewClickListener) {
		super(ctx, loadCallback, viewClickListener);
	}

	@Override
	public void loadData() {
		new Api.WeiboApi().getFollowingWeibo(getMaxId(),getCount(), resultHandler);
	}
}
