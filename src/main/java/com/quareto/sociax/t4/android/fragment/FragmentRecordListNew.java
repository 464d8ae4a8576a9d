/*
 * Lists voice shares as ModelWeibo rows, filtered by a keyword and a voice classification, and
 * opens a share's detail screen on tap. Each row can play audio through one MediaPlayer that the
 * fragment owns and hands to its WeiboListAdapter. Playback is stopped before every reload, before
 * opening a detail screen and on pause, and the adapter is released when the base fragment calls
 * onPreDestroy. The inner loader reads keyword and classifyId each time loadPage runs, so the
 * filters take effect on the next request.
 */
package com.quareto.sociax.t4.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.adapter.WeiboListAdapter;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.exception.WeiboDataInvalidException;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.base.BaseListAdapter;
import com.quareto.sociax.thinksnsbase.base.BaseListFragment;
import com.quareto.sociax.thinksnsbase.base.BaseListLoader;
import com.quareto.sociax.thinksnsbase.base.ListLoadCallback;
import com.quareto.sociax.thinksnsbase.bean.ListData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 语音分享列表：按关键字和语音分类查询，分页加载，行里可以收听；点一行打开分享详情
 */
public class FragmentRecordListNew extends BaseListFragment<ModelWeibo> {

    private String keyword = "";
    /** "" = 全部 */
    private String classifyId = "";
    /**
     * One player is created with the fragment and shared by every row through the adapter, so only
     * one voice is handled at a time.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected BaseListAdapter<ModelWeibo> createAdapter() {
        // listView comes from the base fragment and must already exist when createAdapter is
        // called.
        return new WeiboListAdapter(getActivity(), null, listView, mediaPlayer);
    }

    @Override
    protected void onPreInit() {
        pageLoader = new RecordListLoader(getActivity(), this);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    /** 按内容或作者搜索（分类不变），从第一页开始 */
    public void searchRecords(String keyword) {
        this.keyword = keyword;
        refreshList();
    }

    /** 语音分类，"" = 全部；refreshList 后生效 */
    public void setClassifyId(String classifyId) {
        // Only stores the value; nothing is loaded until refreshList runs, unlike searchRecords,
        // which reloads straight away.
        this.classifyId = classifyId;
    }

    /** 从第一页重新加载 */
    public void refreshList() {
        ((WeiboListAdapter) adapter).stopVoice();
        // Playback is stopped just before this, so no voice keeps playing for rows that are about
        // to be replaced; page 0 becomes request page 1 in loadPage.
        pageLoader.setCurrentPage(0);
        loadState = 1;
        pageLoader.requestData(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses getItemById with the row id, and that id is also sent as the position extra.
        ModelWeibo weibo = adapter.getItemById((int) id);
        if (weibo != null) {
            ((WeiboListAdapter) adapter).stopVoice();
            // Voice was stopped just above so it does not keep playing behind the detail screen.
            Intent intent = new Intent(getActivity(), ActivityWeiboDetail.class);
            Bundle data = new Bundle();
            data.putInt("position", (int) id);
            data.putSerializable("weibo", weibo);
            intent.putExtras(data);
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        ((WeiboListAdapter) adapter).stopVoice();
        // Playback stops before the base class handles the pause.
        super.onPause();
    }

    @Override
    protected void onPreDestroy() {
        ((WeiboListAdapter) adapter).release();
    }

    private class RecordListLoader extends BaseListLoader<ModelWeibo> {

        RecordListLoader(Context context, ListLoadCallback<ModelWeibo> callback) {
            super(context, callback);
            loadFromCache = false;
        }

        @Override
        public void loadPage() {
            // The zero-based current page is sent plus one, so page 0 is requested as page 1.
            new Api.RecordClassifyApi().getRecords(keyword, classifyId, getCurrentPage() + 1, getPageSize(),
                    responseHandler);
        }

        @Override
        public ListData<ModelWeibo> parseEvents(String result) {
            ListData<ModelWeibo> list = new ListData<>();
            try {
                JSONArray rows = new JSONObject(result).getJSONArray("data");
                for (int i = 0; i < rows.length(); i++) {
                    list.add(new ModelWeibo(rows.getJSONObject(i)));
                }
            } catch (JSONException | WeiboDataInvalidException e) {
                // Malformed JSON or a row that ModelWeibo rejects ends parsing, and only the rows
                // added before it are returned.
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected ListData<ModelWeibo> castData(Serializable serializable) {
            return (ListData<ModelWeibo>) serializable;
        }
    }
}
