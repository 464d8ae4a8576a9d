/*
 * Callbacks through which list loading reports start, loaded data, errors and completion, drives
 * the refresh indicator and checks the fragment is attached.
 */
package com.quareto.sociax.thinksnsbase.base;

import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

public interface ListLoadCallback<T extends SociaxItem> {
    void setRefreshing(boolean isRefreshing);

    void onLoadError(String msg);

    void onDataLoaded(ListData<T> list);

    void onLoadComplete();

    void onLoadStart();

    boolean isFragmentAdded();
}
