/*
 * Home screen fragment that shows a banner carousel and lists of voice recordings, specialists,
 * companies and news, all filled from a single home-data response. initView starts a one-shot
 * location request, and its callback triggers loadHomeData, which fetches the JSON on a worker
 * thread, caches it and posts it to dataHandler to be parsed and bound on the main thread. The
 * chat buttons in the specialist and company lists check permission on a worker thread and report
 * to messageHandler, which opens a chat or shows an error. Clicks open other screens and stop any
 * recording that is playing. Lifecycle callbacks start and stop the carousel, register and
 * unregister EventBus, and release the shared MediaPlayer and the location client.
 */
package com.quareto.sociax.t4.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.phonechain.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.db.UserSqlHelper;
import com.quareto.sociax.modle.StopVoice;
import com.quareto.sociax.t4.adapter.EnterpriseAdapter;
import com.quareto.sociax.t4.adapter.InformationAdapter;
import com.quareto.sociax.t4.adapter.SpecialAdapter;
import com.quareto.sociax.t4.adapter.WeiboListAdapter;
import com.quareto.sociax.t4.android.Listener.UnreadMessageListener;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.cache.CacheHelper;
import com.quareto.sociax.t4.android.dialog.AlertDialogBuilder;
import com.quareto.sociax.t4.android.enterprise.ActivityEnterprise;
import com.quareto.sociax.t4.android.enterprise.ActivityEnterpriseDetails;
import com.quareto.sociax.t4.android.erweima.ActivityScan;
import com.quareto.sociax.t4.android.function.FunctionAdvertise;
import com.quareto.sociax.t4.android.info.ActivityInformation;
import com.quareto.sociax.t4.android.interfaces.WeiboListViewClickListener;
import com.quareto.sociax.t4.android.record.ActivityRecordlist;
import com.quareto.sociax.t4.android.special.ActivitySpecialist;
import com.quareto.sociax.t4.android.user.ActivityUserInfo_2;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.android.weibo.NetActivity;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.exception.VerifyErrorException;
import com.quareto.sociax.t4.util.AppLogger;
import com.quareto.sociax.t4.model.ModelAds;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelEnterprise;
import com.quareto.sociax.t4.model.ModelInformationCateList;
import com.quareto.sociax.t4.model.ModelSpecial;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;
import com.quareto.sociax.thinksnsbase.utils.UnitSociax;
import com.quareto.tschat.chat.TSChatManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the listener for clicks, list items, location results, pull-to-refresh
 * and recording toolbar actions, so each callback below dispatches by view id or has an empty
 * body.
 */
public class FragmentHomeNew extends FragmentSociax implements
        View.OnClickListener, AdapterView.OnItemClickListener, AMapLocationListener,
        PullToRefreshBase.OnRefreshListener2, WeiboListViewClickListener {

    /**   声明AMapLocationClient类对象 */
    private AMapLocationClient locationClient = null;
    /**声明AMapLocationClientOption对象 */
    private AMapLocationClientOption locationOption = null;
    // 当前经纬度
    private double latitude, longitude;

    //下拉刷新
    private PullToRefreshScrollView scrollView;

    //最新的发现
    private LinearLayout recordLayout;
    private LinearLayout expertLayout;
    private ListView recordList;
    private ListView specialList;
    /**
     * Stays null until the first response with a voice_list section is parsed; loadHomeData uses
     * that null to decide whether to show the loading dialog.
     */
    private List<ModelWeibo> weiboList;
    private ImageView scanButton;
    private ImageView searchButton;
    private WeiboListAdapter recordAdapter;
    /**
     * One player is shared by every WeiboListAdapter built in dataHandler; it is created in
     * initView and released in onDetach, after the adapter has been told to stop.
     */
    MediaPlayer mediaPlayer;
    /**
     * Set to this in initView and handed to each new WeiboListAdapter as its toolbar callback.
     */
    WeiboListViewClickListener weiboClickListener;

    //推荐的特约专家
    private List<ModelSpecial> specialDataList;
    /**
     * A new SpecialAdapter is built on every home response, replacing the previous one on
     * specialList.
     */
    SpecialAdapter specialAdapter;
    private ListView enterpriseList;
    EnterpriseAdapter enterpriseAdapter;
    private List<ModelEnterprise> enterpriseDataList;
    private LinearLayout companyLayout;

    //最新资讯列表
    private LinearLayout newsLayout;
    private ListView informationList;
    InformationAdapter informationAdapter;

    //轮播
    private FunctionAdvertise adsView;

    /**
     * Read from the "unread" argument in onAttach, 0 when no arguments or no such key.
     */
    private int unreadCount = 0;// 我的页面消息提示

    //用户的waiting
    private SmallDialog waitDialog;

    private int currentPage = 0;
    private int totalPage = 0;
    /**
     * Shown only for the first load when no pull-to-refresh is running, and dismissed at the start
     * of dataHandler.handleMessage.
     */
    private SmallDialog loadMoreDialog;
    /**
     * Left null unless the host activity implements UnreadMessageListener.
     */
    private UnreadMessageListener unreadListener;

    /**定位 开始*/
    public void startLocation() {
        //初始化定位
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //定位参数：高精度模式
        locationOption = new AMapLocationClientOption();
        // High-accuracy mode combined with a single fix (setOnceLocation true), so the listener
        // gets one result per startLocation call.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        locationOption.setOnceLocation(true);
        //设置定位回调监听
        locationClient.setLocationListener(this);
        // The listener is set before startLocation so the one result is not missed.
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    //定位回调
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null result does nothing, so no home data is loaded in that case.
        if (aMapLocation != null) {
            // Error code 0 marks a valid fix; only then are the stored coordinates replaced.
            if (aMapLocation.getErrorCode() == 0) {
                latitude = aMapLocation.getLatitude();
                longitude = aMapLocation.getLongitude();
            } else {
                // On a failed fix the previous coordinates are kept, which on the first run are
                // the field defaults of 0.0.
                ToastUtil.showError(getActivity()," ");
            }
            // Data is loaded after both success and failure, so the home screen fills even without
            // a location.
            loadHomeData(latitude,longitude);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are optional; without them unreadCount stays 0.
        if (getArguments() != null){
            unreadCount = getArguments().getInt("unread",0);
        }

       // The cast is guarded by instanceof, so a host that does not implement the interface leaves
       // unreadListener null instead of throwing.
       if (activity instanceof UnreadMessageListener)
           unreadListener = (UnreadMessageListener)activity;

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_new;
    }

    @Override
    public void initView() {
        // Covers the chat permission check; tapping outside cancels it, and it is also dismissed
        // by messageHandler and onStop.
        waitDialog = new SmallDialog(getActivity(),"");
        waitDialog.setCanceledOnTouchOutside(true);

        //最新宝友录音列表
        recordLayout = (LinearLayout) findViewById(R.id.ll_record);
        //更多推荐特约专家
        expertLayout = (LinearLayout) findViewById(R.id.ll_expert);
        //更多推荐企业
        companyLayout = (LinearLayout) findViewById(R.id.ll_company);
        //更多最新资讯
        newsLayout = (LinearLayout) findViewById(R.id.ll_news);
        //发现滚动视图
        scrollView = (PullToRefreshScrollView) findViewById(R.id.sv_find);
        // Only pull-down is enabled, which goes to onPullDownToRefresh; onPullUpToRefresh has an
        // empty body.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        scanButton = (ImageView) findViewById(R.id.home_scan);
        searchButton = (ImageView) findViewById(R.id.home_search);

        //开始定位
        startLocation();
        //轮播广告
        initAdsView();
        // Assigns the inflater field of FragmentSociax from the activity's system service.
        inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Created after startLocation; loadHomeData, reached through the location callback, uses
        // this dialog and scrollView.
        loadMoreDialog = new SmallDialog(getActivity(),
                getResources().getString(R.string.loading_more));
        //录音列表
        recordList = (ListView) findViewById(R.id.record_list);
        //录音播放器
        mediaPlayer = new MediaPlayer();
        // The stream type is set once here, before the adapter gives the player any recording.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Stored so the anonymous Handler can pass the fragment to WeiboListAdapter.
        weiboClickListener = this;

        //推荐企业
        enterpriseList = (ListView) findViewById(R.id.enterprise_list);

        //推荐专家
        specialList = (ListView) findViewById(R.id.special_list);

        //最新资讯列表
        informationList = (ListView) findViewById(R.id.information_list);
    }

    /**设置轮播图片***/
    private void initAdsView() {
        adsView = (FunctionAdvertise) findViewById(R.id.fc_ads);
        // The carousel is sized to the full window width and half as tall, e.g. a 1080 px wide
        // window gives a 1080 x 540 banner.
        int screenWidth = UnitSociax.getWindowWidth(getActivity());
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                screenWidth, (int) (screenWidth * 0.5));

        adsView.setLayoutParams(linearParams);
        adsView.setmCycle(false);
    }

    /**
     * Left empty because loading starts from the location callback, not from this hook.
     */
    @Override
    public void initData() {

    }

    @Override
    public void setListeners() {
        // All four lists share onItemClick, which tells them apart by parent.getId().
        recordList.setOnItemClickListener(this);
        enterpriseList.setOnItemClickListener(this);
        specialList.setOnItemClickListener(this);
        informationList.setOnItemClickListener(this);
        recordLayout.setOnClickListener(this);
        expertLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        newsLayout.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        scrollView.setOnRefreshListener(this);
    }

    /**
     * Runs the request off the main thread and always posts exactly one message to dataHandler,
     * with fresh data, cached data or null.
     */
    public void loadHomeData(final double latitude,final double longitude) {

        // On later loads the list already exists, and during pull-to-refresh the scroll view shows
        // its own indicator, so the dialog is skipped in both cases.
        if (weiboList == null && !scrollView.isRefreshing())
            loadMoreDialog.show();

       new Thread(new Runnable() {
           @Override
           public void run() {
                // Starts empty so that if the request throws, the finally block takes the cache
                // path.
                String content = "";
                try {
                    content = new Api.HomeFindApi().getHomeData();
                    Log.v(null,""+content);
                    // Only a non-empty response is saved, so an empty reply never overwrites a
                    // good cached copy.
                    if (!TextUtils.isEmpty(content))
                        saveCache(content,"cache_home");
                } catch (ApiException e) {
                    e.printStackTrace();
                } finally {
                    // 请求失败时使用缓存数据
                    String result = TextUtils.isEmpty(content)?loadCache("cache_home"):content;
                    // Obtained from dataHandler so the parsing runs on the looper that handler was
                    // created on, the thread that built the fragment, rather than on this worker.
                    Message message = dataHandler.obtainMessage();
                    message.obj = result;
                    message.sendToTarget();
                }
           }
       }).start();
    }

    /**加入消息队列，处理返回数据*/
    private Handler dataHandler = new Handler(){
        // Parses the top-level "data" object and rebuilds each section whose key is present;
        // sections whose key is missing keep their old adapters and contents.
        @Override
        public void handleMessage(Message msg) {
            // The dialog and refresh indicator are cleared before the activity check, so they do
            // not stay on screen after a detach.
            if (loadMoreDialog.isShowing())
                loadMoreDialog.dismiss();
            if (scrollView!=null)
                scrollView.onRefreshComplete();
            // Every adapter below needs a context, so a response that arrives after the fragment
            // is detached is dropped.
            if (getActivity() == null)
                return;

            String s = (String) msg.obj;
            if (!TextUtils.isEmpty(s)) {
                try {
                    AppLogger.debug("" + s);
                    JSONObject jsonObject = new JSONObject(s);
                    // getJSONObject throws JSONException when "data" is missing, which is caught
                    // at the end and leaves the screen unchanged.
                    JSONObject object = jsonObject.getJSONObject("data");

                    if (object.has("banner")) {
                        JSONArray jsonArray = object.optJSONArray("banner");
                        ListData<ModelAds> adsList = new ListData<ModelAds>();
                        // A present but empty or non-array banner still passes an empty list to
                        // the carousel, clearing old banners.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                adsList.add(new ModelAds(jsonArray
                                        .optJSONObject(i)));
                            }
                        }
                        adsView.setAdsData(adsList);
                    }

                    if (object.has("voice_list")) {
                        JSONArray jsonArray = object.optJSONArray("voice_list");
                        // Rebuilt from scratch on each response, and a new adapter is set below,
                        // so a refresh replaces the recordings instead of appending to them.
                        weiboList = new ArrayList<ModelWeibo>();

                        ListData<ModelWeibo> listData = new ListData<ModelWeibo>();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject recordObject = jsonArray.optJSONObject(i);

                                ModelWeibo record = new ModelWeibo(recordObject);
                                weiboList.add(record);
                                listData.add(record);
                            }
                        }

                        // The adapter gets the shared MediaPlayer and recordList so it can play
                        // recordings and report toolbar actions to this fragment.
                        recordAdapter = new WeiboListAdapter(
                                getActivity(), weiboClickListener,
                                recordList, mediaPlayer);
                        recordList.setAdapter(recordAdapter);
                        recordAdapter.addData(listData);
                        // Called after addData so the list redraws with the new items.
                        recordAdapter.refreshList();

                        AppLogger.debug("adapterSize:"+recordAdapter.getCount()+"  listSize:"+listData.size());
                    }

                    if (object.has("celebrity_list")) {
                        JSONArray jsonArray = object.optJSONArray("celebrity_list");
                        specialDataList = new ArrayList<ModelSpecial>();
                        ListData<ModelSpecial> listData = new ListData<ModelSpecial>();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject specialObject = jsonArray.optJSONObject(i);
                                ModelSpecial special = new ModelSpecial(specialObject);
                                specialDataList.add(special);
                                listData.add(special);
                            }
                        }

                        // Same rebuild pattern as the recordings: a new list, a new adapter, then
                        // addData and refreshList.
                        specialAdapter = new SpecialAdapter(getActivity());
                        specialList.setAdapter(specialAdapter);
                        specialAdapter.addData(listData);
                        specialAdapter.refreshList();

                        AppLogger.debug("adapterSize:" + specialAdapter.getCount()
                                + "  listSize:" + listData.size());

                        //私信功能
                        specialAdapter
                                .setOnSpecialItemClickListener(new SpecialAdapter.OnSpecialItemClickListener() {

                                    // Chat button on a specialist row: opening a chat with
                                    // yourself is refused at once, otherwise the server is asked
                                    // for permission before a chat is created.
                                    @Override
                                    public void onChatClick(
                                            final int userId,
                                            final String userName) {

                                        // Shown before the check; dismissed right away in the
                                        // self-chat branch or, for the server check, when
                                        // messageHandler handles the reply.
                                        waitDialog.show();

                                        if (userId == Quareto.getCurrentUser().getUid()) {
                                            ToastUtil.showToast("不能和自己聊天");
                                            waitDialog.dismiss();
                                        } else {
                                            new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // The permission call is a network request, so it
                                                    // runs on its own thread and reports only through
                                                    // messageHandler.
                                                    Api.ChatPermissionApi permissionApi = new Api.ChatPermissionApi();
                                                    try {

                                                        String backString = (String) permissionApi.checkPermission(userId);
                                                        ModelBackMessage backMessage = new ModelBackMessage(
                                                                backString);
                                                        // Status 1 sends arg1 1 with the user id in arg2 and
                                                        // the name in obj so messageHandler can open the
                                                        // chat; status 0 sends arg1 0 for the no-permission
                                                        // toast; any other status sends nothing and the
                                                        // dialog stays until it is cancelled or onStop runs.
                                                        if (backMessage
                                                                .getStatus() == 1) {
                                                            Message message = new Message();
                                                            message.arg1 = 1;
                                                            message.arg2 = userId;
                                                            message.obj = userName;
                                                            messageHandler
                                                                    .sendMessage(message);
                                                        }else if(backMessage.getStatus() == 0){
                                                            Message message = new Message();
                                                            message.arg1= 0;
                                                            messageHandler
                                                                    .sendMessage(message);
                                                        }


                                                    } catch (ApiException e) {
                                                        e.printStackTrace();
                                                        // obtainMessage(0, 2, 0) sets what 0, arg1 2 and
                                                        // arg2 0; messageHandler switches on arg1, so all
                                                        // three exception cases end in case 2, the network
                                                        // error toast.
                                                        messageHandler.sendMessage(messageHandler.obtainMessage(0, 2, 0));
                                                    } catch (DataInvalidException e) {
                                                        e.printStackTrace();
                                                        messageHandler.sendMessage(messageHandler.obtainMessage(0, 2, 0));
                                                    } catch (VerifyErrorException e) {
                                                        e.printStackTrace();
                                                        messageHandler.sendMessage(messageHandler.obtainMessage(0, 2, 0));
                                                    }
                                                }

                                            }).start();
                                        }

                                    }

                                });
                    }


                    // Companies follow the same rebuild pattern as specialists, with the same
                    // self-check and permission flow on their chat button.
                    if (object.has("company_list")) {
                        JSONArray jsonArray = object.optJSONArray("company_list");
                        enterpriseDataList = new ArrayList<ModelEnterprise>();
                        ListData<ModelEnterprise> listData = new ListData<ModelEnterprise>();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject enterpriseObject = jsonArray.optJSONObject(i);
                                ModelEnterprise enterprise = new ModelEnterprise(enterpriseObject);
                                enterpriseDataList.add(enterprise);
                                listData.add(enterprise);
                            }
                        }

                        enterpriseAdapter = new EnterpriseAdapter(getActivity());
                        enterpriseList.setAdapter(enterpriseAdapter);
                        enterpriseAdapter.addData(listData);
                        enterpriseAdapter.refreshList();

                        // A listener is attached to each new adapter, because the old adapter and
                        // its listener are dropped on every response.
                        enterpriseAdapter
                                .setOnEnterpriseItemClickListener(new EnterpriseAdapter.OnEnterpriseItemClickListener() {

                                    @Override
                                    public void onChatClick(
                                            final int userId,
                                            final String userName) {

                                        // Same wait dialog as the specialist chat; messageHandler
                                        // dismisses it whatever the result.
                                        waitDialog.show();

                                        if (userId == Quareto.getCurrentUser().getUid()) {
                                            ToastUtil.showToast("不能和自己聊天");
                                            waitDialog.dismiss();
                                        } else {
                                            new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    Api.ChatPermissionApi permissionApi = new Api.ChatPermissionApi();
                                                    try {

                                                        // The reply string is parsed into a
                                                        // ModelBackMessage, and its status picks the message
                                                        // sent below.
                                                        String backString = (String) permissionApi.checkPermission(userId);
                                                        ModelBackMessage backMessage = new ModelBackMessage(
                                                                backString);
                                                        if (backMessage
                                                                .getStatus() == 1) {
                                                            Message message = new Message();
                                                            message.arg1 = 1;
                                                            message.arg2 = userId;
                                                            message.obj = userName;
                                                            messageHandler
                                                                    .sendMessage(message);
                                                        }else if(backMessage.getStatus() == 0){
                                                            Message message = new Message();
                                                            message.arg1= 0;
                                                            messageHandler
                                                                    .sendMessage(message);
                                                        }


                                                    } catch (ApiException e) {
                                                        e.printStackTrace();
                                                        // All three exception types send the message that
                                                        // leads to the network error toast in
                                                        // messageHandler.
                                                        messageHandler.sendMessage(messageHandler.obtainMessage(0, 2, 0));
                                                    } catch (DataInvalidException e) {
                                                        e.printStackTrace();
                                                        messageHandler.sendMessage(messageHandler.obtainMessage(0, 2, 0));
                                                    } catch (VerifyErrorException e) {
                                                        e.printStackTrace();
                                                        messageHandler.sendMessage(messageHandler.obtainMessage(0, 2, 0));
                                                    }
                                                }

                                            }).start();
                                        }

                                    }

                                });
                        AppLogger.debug("adapterSize:" + enterpriseAdapter.getCount()
                                + "  listSize:" + listData.size());
                    }

                    // News keeps no list of its own; the adapter holds the data, and onItemClick
                    // checks ids against its getDataSize.
                    if (object.has("news_list")) {
                        JSONArray jsonArray = object.optJSONArray("news_list");

                        ListData<ModelInformationCateList> listData = new ListData<ModelInformationCateList>();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject newsObject = jsonArray.optJSONObject(i);
                                listData.add(new ModelInformationCateList(newsObject));
                            }
                        }
                        Log.v("FragmentHomeNew", " listData.size() =" + listData.size());
                        informationAdapter = new InformationAdapter(getActivity());
                        informationList.setAdapter(informationAdapter);
                        informationAdapter.addData(listData);
                        informationAdapter.refreshList();
                        AppLogger.debug("adapterSize:" + informationAdapter.getCount()
                                + "  listSize:" + listData.size());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DataInvalidException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void registerEventBus() { EventBus.getDefault().register(this); }

    @Override
    public void onPause() { super.onPause(); }

    @Override
    public void onStop() {
        // Stops the carousel while hidden and closes any wait dialog left by an unanswered
        // permission check; onResume starts the carousel again.
        adsView.stopTurning();
        waitDialog.dismiss();
        super.onStop();
    }

    @Override
    public void onResume() {
        // The isTurning check keeps startTurning from being called on a carousel that is already
        // turning.
        if (!adsView.isTurning()) {
            adsView.startTurning();
        }
        super.onResume();
    }

    @Override
    public void onDetach() {
        // Unregistered here to match registerEventBus, so no StopVoice event reaches a detached
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDetach();

        // Playback is stopped through the adapter before the shared player is released, because
        // the adapter may still be using it.
        if(recordAdapter != null){
            recordAdapter.stopVoice();
        }
        mediaPlayer.release();
    }

    /**
     * Any StopVoice event posted on the default EventBus stops the recording playing in this list.
     */
    @Subscribe
    public void stopVoice(StopVoice stopVoice){
        if(recordAdapter != null){
            recordAdapter.stopVoice();
        }
    }

    /**
     * Toolbar callbacks required by WeiboListViewClickListener; from here to onFollowWeibo each
     * one has an empty body.
     */
    @Override
    public void onDigWeibo(int position) { }

    @Override
    public void onCommentWeibo(ModelWeibo weibo, ModelComment comment) { }

    @Override
    public void onWeiboMoreClick(int position) { }

    @Override
    public void onRefresh() { }

    @Override
    public void onFollowWeibo(ModelWeibo weibo) { }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each section header opens its full-list screen through startActivityAndRefresh, which
        // also stops playback; ids without a case do nothing.
        switch (v.getId()){
            case R.id.ll_record:
                startActivityAndRefresh(new Intent(getActivity(),ActivityRecordlist.class));
                break;
            case R.id.ll_expert:
                startActivityAndRefresh(new Intent(getActivity(),ActivitySpecialist.class));
                break;
            case R.id.ll_company:
                startActivityAndRefresh(new Intent(getActivity(),ActivityEnterprise.class));
                break;
            case R.id.ll_news:
                startActivityAndRefresh(new Intent(getActivity(),ActivityInformation.class));
                break;
            case R.id.home_scan:
                // The scan screen gets the current user's face, name, intro and uid as extras.
                ModelUser user = Quareto.getCurrentUser();
                Intent intentScan = new Intent(getActivity(), ActivityScan.class);
                intentScan.putExtra("userImg", user.getFace());
                intentScan.putExtra("userName", user.getUserName());
                intentScan.putExtra("userIntro", user.getIntro());
                intentScan.putExtra("uid", user.getUid());
                startActivityAndRefresh(intentScan);
                break;
            default:
                break;
        }
    }

    /**
     * 列表项点击，跳转详情页面
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Branches by which list was tapped; id is the adapter's item id and is used to look up
        // the item with getItemById.
        switch (parent.getId()){
            case R.id.record_list:
                // An id of -1, or a tap while an AlertDialogBuilder dialog is showing, is ignored.
                if (id == -1 || AlertDialogBuilder.isShowing) return;
                ModelWeibo listItem = recordAdapter
                        .getItemById((int) id);
                // getItemById may return null, in which case nothing is opened.
                if (listItem == null)
                return;
                Intent recordIntent = new Intent(getActivity(),
                    ActivityWeiboDetail.class);
                Bundle recordBundle = new Bundle();
                recordBundle.putInt("position", position);
                recordBundle.putSerializable("weibo", listItem);
                recordIntent.putExtras(recordBundle);
                // Opened for a result with request code 100, passing the tapped position and the
                // recording; playback is stopped after the new screen is started.
                startActivityForResult(recordIntent, 100);
                if(recordAdapter != null){
                    recordAdapter.stopVoice();
                }
                break;
            case R.id.special_list:
                ModelSpecial listSpecialItem = specialAdapter
                        .getItemById((int) id);
                if (listSpecialItem == null)
                return;

                // A specialist row opens the user profile with only the uid, started without a
                // result.
                Intent specialIntent = new Intent(getActivity(),
                    ActivityUserInfo_2.class);
                specialIntent.putExtra("uid", listSpecialItem.getUid());
                startActivity(specialIntent);

                if(recordAdapter != null){
                    recordAdapter.stopVoice();
                }
                break;
            case R.id.enterprise_list:
                ModelEnterprise listEnterpriseItem = enterpriseAdapter
                        .getItemById((int) id);
                if (listEnterpriseItem == null)
                return;

                Intent enterpriseIntent = new Intent(getActivity(),
                    ActivityEnterpriseDetails.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putSerializable("enterprise", listEnterpriseItem);
                enterpriseIntent.putExtras(bundle);
                // Uses the same request code 100 as the recording detail, passing the position and
                // the company.
                startActivityForResult(enterpriseIntent, 100);

                if(recordAdapter != null){
                    recordAdapter.stopVoice();
                }
                break;
            case R.id.information_list:
                // The id is checked against the data size before the three getItemById calls, so
                // an out-of-range id opens nothing.
                if(id>=0 && id < informationAdapter.getDataSize()) {
                    // The news screen gets the item's url, id and image as extras, plus a fixed
                    // flag value.
                    Intent newsIntent = new Intent(getActivity(),NetActivity.class);
                    newsIntent.putExtra("url",informationAdapter.getItemById((int) id).getUrl());
                    newsIntent.putExtra("flag", 303);
                    newsIntent.putExtra("id",informationAdapter.getItemById((int) id).getId());
                    newsIntent.putExtra("image",informationAdapter.getItemById((int) id).getImage());
                    getActivity().startActivity(newsIntent);
                    if(recordAdapter != null){
                        recordAdapter.stopVoice();
                    }
                }
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        // The location client is destroyed and both references cleared; the null check covers a
        // view that was never initialised.
        if(null != locationClient){
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // A pull-down refresh reloads with the last stored coordinates and does not request a new
        // location fix.
        loadHomeData(latitude,longitude);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {

    }

    /**
     * Starts the screen and then stops any recording that is playing; nothing is reloaded here.
     */
    protected void startActivityAndRefresh(Intent intent){
        startActivity(intent);
        if (recordAdapter != null)
        recordAdapter.stopVoice();
    }

    private void saveCache(String data,String key) {
        // Saves under the given key using Api.context rather than the fragment's activity; the
        // only caller is the worker thread in loadHomeData.
        CacheHelper.save(Api.context, data, key);
    }

    private String loadCache(String key) {
        // Returns null when the key has no cached entry; otherwise the stored object is turned
        // into a string with String.valueOf.
        if(CacheHelper.exists(Api.context,key))
            return String.valueOf(CacheHelper.read(Api.context,key));
        return null;
    }

    /**
     *工具栏点击处理
     */
    @Override
    public void onCommentWeiboStatus(int position) {

    }
    @Override
    public void onDeleteWeiboStatus(int position) {

    }
    @Override
    public void onFollowWeiboStatus(int position) {

    }
    @Override
    public void onCollectWeiboStatus(int position) {

    }
    @Override
    public void onDigWeiboStatus(int position) {

    }
    @Override
    public void onDeleteWeiboComment(int position) {

    }

    /**
     * Receives the results of the chat permission threads, keyed by arg1: 0 means no permission, 1
     * means open the chat, 2 means a request failure.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first so the wait dialog closes whatever the outcome, including values of
            // arg1 with no case.
            waitDialog.dismiss();
            switch (msg.arg1) {
                case 0:
                    // Shows an empty ToastUtil message and then the no-permission toast itself.
                    ToastUtil.showMessage("");
                    Toast.makeText(getActivity(), "您没有权限给TA发私信", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The chat partner is looked up in the local user database; if they are
                    // missing, a new ModelUser carries only the uid from arg2.
                    UserSqlHelper userHelper = UserSqlHelper
                            .getInstance(getActivity());
                    ModelUser user = userHelper.getUserById(msg.arg2);
                    if (user == null) {
                        user = new ModelUser();
                        user.setUid(msg.arg2);
                    }

                    // The name from the list row always replaces the stored name before the chat
                    // is created with uid, name, face and remark.
                    user.setUserName((String) msg.obj);
                    TSChatManager.createSingleChat(user.getUid(), user
                            .getUserName(), user.getFace(), user.getRemark());

                    // Playback stops when a chat opens, as it does for the other ways of leaving
                    // this screen.
                    if (recordAdapter != null) {
                       recordAdapter.stopVoice();
                    }
                    break;
                case 2:
                    // Reached through obtainMessage(0, 2, 0) from any of the three exceptions
                    // caught in the permission threads.
                    ToastUtil.showToast("网络错误");
                    break;
            }
        }
    };

}
