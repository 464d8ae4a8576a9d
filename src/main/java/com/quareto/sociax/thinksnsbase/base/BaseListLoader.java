/*
 * Drives page loading for a list screen and keeps the page counter. requestData clears
 * cancellation and signals onLoadStart. It then either delivers a cached first page or calls the
 * subclass's loadPage, whose request must report to responseHandler; success leads to onResponse
 * and failure to onFailed. A parsed first page is cached before delivery. Every delivery, cached
 * or fresh, calls onDataLoaded, advances currentPage and ends with onLoadComplete. Results that
 * arrive after cancel, or once the fragment is no longer added, are dropped without callbacks.
 */
package com.quareto.sociax.thinksnsbase.base;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.apache.http.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Loads the pages of a BaseListFragment: requestData → (cache) → loadPage(), whose request answers
 * responseHandler; the body goes through parseEvents to the ListLoadCallback.
 */
public abstract class BaseListLoader<T extends SociaxItem> {

    /** 不分页的列表 */
    public static final int LOAD_TYPE_SINGLE = 21;
    /** 分页列表 */
    public static final int LOAD_TYPE_PAGED = 22;

    protected Context context;
    protected ListLoadCallback<T> callback;
    public int loadType = LOAD_TYPE_PAGED;
    protected boolean loadFromCache = true;
    private String cacheKey;
    /**
     * Counts delivered pages. At 0 the next load is the first page, which is the only page read
     * from or written to the cache.
     */
    private int currentPage = 0;
    private int maxId = 0;
    private int pageSize = 20;
    private boolean canceled;

    protected AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A null body is passed on as an empty string, and the bytes are decoded with the
            // platform default charset.
            onResponse(responseBody == null ? "" : new String(responseBody));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Only the status code reaches the callback; the body and the exception are not passed
            // on.
            onFailed("加载失败(" + statusCode + ")");
        }
    };

    public BaseListLoader(Context context, ListLoadCallback<T> callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * @param refresh false: a cached first page is shown if there is one, instead of loading
     */
    public void requestData(boolean refresh) {
        canceled = false;
        callback.onLoadStart();
        // Example: the first requestData(false) with a cache file delivers the cached page and
        // moves currentPage to 1, so the next requestData(false) goes to the network for the
        // following page.
        if (loadFromCache && !refresh && currentPage == 0) {
            ListData<T> cached = readCache();
            if (cached != null) {
                deliver(cached);
                return;
            }
        }
        loadPage();
    }

    /** 请求当前页; the request must answer responseHandler */
    public abstract void loadPage();

    public abstract ListData<T> parseEvents(String result);

    protected abstract ListData<T> castData(Serializable serializable);

    public void onError(String msg) {
    }

    protected void onResponse(String body) {
        // The canceled flag stays set until the next requestData clears it.
        if (canceled || !callback.isFragmentAdded()) {
            return;
        }
        ListData<T> list = parseEvents(body);
        // A null parse result is neither cached nor treated as an error; it is still delivered, so
        // the callback must accept null.
        if (loadFromCache && currentPage == 0 && list != null) {
            saveCache(list);
        }
        deliver(list);
    }

    private void deliver(ListData<T> list) {
        callback.onDataLoaded(list);
        // The page counter advances between the two callbacks, so onDataLoaded still sees the
        // number of the page that was loaded.
        currentPage++;
        callback.onLoadComplete();
    }

    protected void onFailed(String msg) {
        if (canceled || !callback.isFragmentAdded()) {
            return;
        }
        // The subclass hook runs before the callback, and currentPage is left unchanged, so a
        // retry asks for the same page.
        onError(msg);
        callback.onLoadError(msg);
        callback.onLoadComplete();
    }

    /** Results that arrive after this are dropped. */
    public void cancel() {
        canceled = true;
    }

    private File cacheFile() {
        // One file per cache key in the app cache directory, named list_ followed by the key.
        return new File(context.getCacheDir(), "list_" + getCacheKey());
    }

    private ListData<T> readCache() {
        File file = cacheFile();
        if (getCacheKey() == null || !file.exists()) {
            return null;
        }
        // Any read or cast failure, such as a corrupt file, yields null, so requestData falls back
        // to loadPage.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return castData((Serializable) in.readObject());
        } catch (Exception e) {
            return null;
        }
    }

    private void saveCache(ListData<T> list) {
        if (getCacheKey() == null) {
            return;
        }
        // A write failure is only printed, and delivery goes on without a cache.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile()))) {
            out.writeObject(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getMaxId() {
        return maxId;
    }

    public void setMaxId(int maxId) {
        this.maxId = maxId;
    }

    public int getPageSize() {
        return pageSize;
    }
}
