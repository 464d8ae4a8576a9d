/*
 * Weibo list that searches by keyword. Setting a keyword and each refresh both call loadData,
 * which sends the keyword with the base list's paging values to the search request.
 */
package com.quareto.sociax.t4.android.weibolist;

import android.content.Context;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.interfaces.WeiboListViewClickListener;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.base.ListLoadCallback;

public class SearchWeiboList extends BaseWeiboList{
	String keyword;
	
	public SearchWeiboList(Context ctx,
			ListLoadCallback<ModelWeibo> loadCallback,
			WeiboListViewClickListener viewClickListener) {
		super(ctx, loadCallback, viewClickListener);
	}

	@Override
	public void loadData() {
		// Concatenating with "" turns a null keyword into the text "null".
		new Api.WeiboApi().searchWeibo(getMaxId(),getCount(), keyword + "", getPage(), resultHandler);
	}
	
	@Override
	public void refreshData(boolean isLoadMore) {
		super.refreshData(isLoadMore);
		// Loads again after the base class has handled the refresh.
		loadData();
	}
	
	@Override
	public void setKeyword(String keyword) {
		this.keyword = keyword;
		loadData();
	}

}
