/*
 * Builds the discovery screen, which shows a banner image, a category grid and four lists (boards,
 * voice posts, experts and weibo posts), all filled from one server response. initView creates the
 * views and starts a single location request. onLocationChanged then calls loadFind, which fetches
 * the data on a worker thread, caches non-empty results and falls back to that cache. It hands the
 * string to messageHandler, which parses the "data" object and rebuilds the list adapters.
 * Pull-down refresh calls loadFind again with the stored coordinates, and most click handlers open
 * another activity and stop any voice playback. One MediaPlayer is shared by both weibo adapters
 * and released when the fragment detaches.
 */
package com.quareto.sociax.t4.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.phonechain.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.db.UserSqlHelper;
import com.quareto.sociax.modle.StopVoice;
import com.quareto.sociax.t4.adapter.SpecialAdapter;
import com.quareto.sociax.t4.adapter.WeibaListAdapter;
import com.quareto.sociax.t4.adapter.WeiboListAdapter;
import com.quareto.sociax.t4.android.Listener.UnreadMessageListener;
import com.quareto.sociax.t4.android.cache.CacheHelper;
import com.quareto.sociax.t4.android.channel.ActivityChannelWeibo;
import com.quareto.sociax.t4.android.weibolist.WeiboActionHelper;
import com.quareto.sociax.t4.android.dialog.AlertDialogBuilder;
import com.quareto.sociax.t4.android.enterprise.ActivityEnterprise;
import com.quareto.sociax.t4.android.findpeople.ActivityFindPeople;
import com.quareto.sociax.t4.android.function.FunctionAdvertise;
import com.quareto.sociax.t4.android.gift.ActivityScoreShop;
import com.quareto.sociax.t4.android.info.ActivityInformation;
import com.quareto.sociax.t4.android.interfaces.WeiboListViewClickListener;
import com.quareto.sociax.t4.android.record.ActivityRecordlist;
import com.quareto.sociax.t4.android.social.ActivitySocialCicle;
import com.quareto.sociax.t4.android.special.ActivitySpecialist;
import com.quareto.sociax.t4.android.topic.ActivityTopicWeibo;
import com.quareto.sociax.t4.android.user.ActivityUserInfo_2;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.android.weiba.ActivityPostDetail;
import com.quareto.sociax.t4.android.weiba.ActivityWeiba;
import com.quareto.sociax.t4.android.weiba.ActivityWeibaDetail;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.android.weibo.NetActivity;
import com.quareto.sociax.t4.component.GridViewNoScroll;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.exception.WeiboDataInvalidException;
import com.quareto.sociax.t4.model.FindListviewModel;
import com.quareto.sociax.t4.model.ModelAds;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelSpecial;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.ModelWeiba;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.quareto.sociax.thinksnsbase.base.ListLoadCallback;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.sociax.thinksnsbase.utils.UnitSociax;
import com.quareto.sociax.unit.SociaxUIUtils;
import com.quareto.tschat.chat.TSChatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the grid and all four lists in one method, plus location results,
 * pull-to-refresh and weibo list callbacks. Of the weibo and list-load callbacks, only the follow
 * pair does any work here.
 */
public class FragmentFind extends FragmentSociax implements
		AdapterView.OnItemClickListener, AMapLocationListener, PullToRefreshBase.OnRefreshListener2,
		WeiboListViewClickListener,ListLoadCallback<ModelWeibo> {

	/**
	 * Overwritten by each newInstance call, so it refers to the most recently created fragment.
	 */
	private static FragmentFind instance;
	private WeiboListAdapter recordAdapter;

	private static final String systemUrl = AppSettings.getBaseUrl()
			+ "system";
	private FunctionAdvertise adsView;
	private GridViewNoScroll cateGrid;
	private SmallDialog progressDialog;
	private UnreadMessageListener unreadListener;
	/**
	 * Both stay 0.0 until a location fix succeeds. A failed fix leaves the previous values in
	 * place, and pull-down refresh passes whatever is stored.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Shown by loadFind for loads that are not pull-to-refresh, and closed by messageHandler once
	 * the result arrives.
	 */
	private SmallDialog loadMoreDialog;
	private TextView titleView;
	private PullToRefreshScrollView scrollView;
	private LinearLayout tiebaLayout;
	private LinearLayout expertLayout;
	private LinearLayout socialLayout;
	private LinearLayout recordLayout;

	private ListView recordListView, expertListView, socialListView,
			tiebaListView;

	ImageView topImage;

	/**
	 * Created once in initView and handed to every record and social adapter built by
	 * messageHandler, so all of them use the same player.
	 */
	MediaPlayer mediaPlayer;
	WeiboListViewClickListener recordClickListener;
	SpecialAdapter expertAdapter;
	WeiboListAdapter socialAdapter;
	WeiboListViewClickListener socialClickListener;
	WeibaListAdapter tiebaAdapter;
	private WeiboActionHelper followHelper;

	/**
	 * Parallel to cateIcons by index. The grid loop reads cateIcons[i] for every index of
	 * cateNames, so both arrays need the same length, and onItemClick maps positions 0 to 7 onto
	 * this order.
	 */
	String[] cateNames = { "", "", "", "",
			"", "", "", "" };
	int[] cateIcons = {R.drawable.find_social, R.drawable.find_company,
			R.drawable.find_voice, R.drawable.find_experts,
			R.drawable.find_news, R.drawable.find_lookfor,
			R.drawable.find_tieba, R.drawable.find_mall };

	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Read from the fragment arguments in onAttach, passed on to the board activity, and set back
	 * to 0 by clearUnread.
	 */
	private int unreadCount = 0;
	private int columnWidth = 0;
	private int columnWidthAlt = 0;
	/**
	 * The same instance is given to tiebaAdapter in initView. messageHandler clears and refills it
	 * in place rather than replacing it.
	 */
	ListData<SociaxItem> tiebaData = new ListData<SociaxItem>();
	/**
	 * Set from the first banner of the latest response. The topImage click handler uses the pair
	 * to choose a destination; until a banner arrives, ads is null and clicks do nothing.
	 */
	private ModelAds ads;
	private String adType = "";

	/**
	 * Remembers the weibo passed to onFollowWeibo, so onFollowWeiboStatus knows which author's
	 * posts to mark as followed.
	 */
	private ModelWeibo followingWeibo;

	/**
	 * Requests one high-accuracy fix. The result arrives in onLocationChanged, which starts the
	 * first data load, so the lists stay empty until that callback runs.
	 */
	public void initLocation() {
		locationClient = new AMapLocationClient(getActivity()
				.getApplicationContext());
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
		// With a single fix, later refreshes reuse the coordinates stored from it instead of
		// waiting for new ones.
		locationOption.setOnceLocation(true);
		locationClient.setLocationListener(this);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();// 启动定位
	}

	/**
	 * Receives the raw response string from loadFind's worker thread. It runs on the looper of the
	 * thread that created the fragment, so view and adapter updates happen there.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 加载结束统一关闭提示框事件
			if (loadMoreDialog.isShowing())
				loadMoreDialog.dismiss();

			if (scrollView != null) {
				scrollView.onRefreshComplete();
			}
			// A detached fragment has no context for Glide or the new adapters, so parsing is
			// skipped.
			if (getActivity() == null) {
				return;
			}

			String result = (String) msg.obj;
			// An empty or null result means both the request and the cache gave nothing, so the
			// current lists stay as they are.
			if (!TextUtils.isEmpty(result)) {
				try {
					// Everything below reads from the top-level "data" object. If it is missing, a
					// JSONException is thrown and nothing is rendered.
					JSONObject json = new JSONObject(result).getJSONObject("data");
					 
					// Only the first banner is used; the rest of the array is ignored.
					if(json.has("banner") && json.getJSONArray("banner").length() > 0){
						JSONArray banner_array = json.optJSONArray("banner");
						ads = new ModelAds(banner_array.getJSONObject(0));
						adType = ads.getType();
						Glide
					    .with(getActivity())
					    .load(banner_array.getJSONObject(0).getString("image"))
					    .diskCacheStrategy(DiskCacheStrategy.ALL)
					    .error(R.drawable.image750x375)
					    .placeholder(R.drawable.image750x375)
					    .into(topImage);
					}
					
					//贴吧
					if(json.has("weiba_list")){
						// Clearing first means a refresh replaces the boards instead of appending
						// duplicates to the shared list.
						tiebaData.clear();
						JSONArray jsonArray = json.optJSONArray("weiba_list");
						ModelWeiba weiba = null;
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject weibaObj = jsonArray.optJSONObject(i);
								weiba = new ModelWeiba(weibaObj);
								tiebaData.add(weiba);

							}
						}
						tiebaListView.setAdapter(tiebaAdapter);
						tiebaAdapter.setData(tiebaData);
						tiebaAdapter.notifyDataSetChanged();
					}
					
					if (json.has("voice_list")) {
						JSONArray array = json.optJSONArray("voice_list");
						ListData<ModelWeibo> recordData = new ListData<ModelWeibo>();
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject weiboObj = array.optJSONObject(i);
								ModelWeibo weiboData = new ModelWeibo(weiboObj);
								recordData.add(weiboData);
							}
						}
						// A fresh adapter is built on each load and set on the list, so old voice
						// posts are dropped rather than merged. It receives the shared
						// mediaPlayer.
						recordAdapter = new WeiboListAdapter(getActivity(),
								recordClickListener, recordListView,
								mediaPlayer);
						recordListView.setAdapter(recordAdapter);
						
						recordAdapter.addData(recordData);
						recordAdapter.refreshList();
					}

					// 名人信息加载
					if (json.has("celebrity_list")) {
						JSONArray specialArray = json.optJSONArray("celebrity_list");
						ListData<ModelSpecial> expertData = new ListData<ModelSpecial>();
						if (specialArray != null && specialArray.length() > 0) {
							ModelSpecial special = null;
							for (int i = 0; i < specialArray.length(); i++) {
								JSONObject userObj = specialArray.optJSONObject(i);
								special = new ModelSpecial(userObj);
								expertData.add(special);
							}
						}
						// A fresh adapter is built on each load. Its chat callback opens a
						// one-to-one chat with the tapped expert.
						expertAdapter = new SpecialAdapter(getActivity());
						expertAdapter.setOnSpecialItemClickListener(new SpecialAdapter.OnSpecialItemClickListener() {
							@Override
							public void onChatClick(int userId, String userName) {
								// skip to chat,show loading dialog
								progressDialog.show();
								// Looks the user up in the local database first. If none is found,
								// a minimal user with only the uid and name is used, so the chat
								// can still start.
								ModelUser user = UserSqlHelper.getInstance(
										getActivity()).getUserById(userId);
								if (user == null) {
									user = new ModelUser();
									user.setUid(userId);
									user.setUserName(userName);
								}
								TSChatManager.createSingleChat(user.getUid(),
										user.getUserName(), user.getFace(),
										user.getRemark());

							}
						});

						expertListView.setAdapter(expertAdapter);
						expertAdapter.addData(expertData);
						expertAdapter.refreshList();
					}
					// 微博信息加载
					if (json.has("weibo_list")) {
						JSONArray weiboArray = json.optJSONArray("weibo_list");
						ListData<ModelWeibo> socialData = new ListData<ModelWeibo>();
						if (weiboArray != null && weiboArray.length() > 0) {
							ModelWeibo weiboData = null;
							for (int i = 0; i < weiboArray.length(); i++) {
								JSONObject weiboObj = weiboArray.optJSONObject(i);
								weiboData = new ModelWeibo(weiboObj);
								socialData.add(weiboData);
							}
						}
						// Like the voice list, the social adapter is rebuilt on each load with the
						// shared player. updateFollowing later edits this adapter's data.
						socialAdapter = new WeiboListAdapter(getActivity(),
								socialClickListener, socialListView,
								mediaPlayer);
						socialListView.setAdapter(socialAdapter);
						socialAdapter.addData(socialData);
						socialAdapter.refreshList();

					}

					// 活动信息加载
					if (json.has("event")) {
						List<FindListviewModel> listResult = new ArrayList<FindListviewModel>();
						JSONArray activeArray = json.optJSONArray("event");
						if (activeArray != null && activeArray.length() > 0) {
							JSONObject indexObj = null;
							for (int i = 0; i < activeArray.length(); i++) {
								indexObj = (JSONObject) activeArray.get(i);
								String imageUrl = indexObj.optString("image");
								int ctime = indexObj.optInt("");
								String activeName = indexObj.optString("name");
								listResult.add(new FindListviewModel(imageUrl,
										"", activeName, ctime, 1));
							}
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WeiboDataInvalidException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Storing the count in the arguments bundle lets onAttach read it back, even when the system
	 * recreates the fragment.
	 */
	public static FragmentFind newInstance(int unread) {
		instance = new FragmentFind();
		Bundle bundle = new Bundle();
		bundle.putInt("unread", unread);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getArguments() != null) {
			unreadCount = getArguments().getInt("unread", 0);
		}
		// The activity becomes the unread listener only if it implements the interface; otherwise
		// clearUnread only resets the local count.
		if (activity instanceof UnreadMessageListener) {
			unreadListener = (UnreadMessageListener) activity;
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_find;
	}

	@Override
	public void initView() {
		progressDialog = new SmallDialog(getActivity(), "");
		progressDialog.setCanceledOnTouchOutside(true);

		titleView = (TextView) findViewById(R.id.tv_center);
		titleView.setText(R.string.title_find);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.sv_find);
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		socialLayout = (LinearLayout) findViewById(R.id.ll_social);
		tiebaLayout = (LinearLayout) findViewById(R.id.ll_tieba);
		recordLayout = (LinearLayout) findViewById(R.id.ll_record);
		expertLayout = (LinearLayout) findViewById(R.id.ll_expert);
		adsView = (FunctionAdvertise) findViewById(R.id.fc_ads);

		// The banner is sized to half the screen width. For example, a 1080 px wide screen gives a
		// 1080 × 540 view.
		int screenWidth = UnitSociax.getWindowWidth(getActivity());
		LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
				screenWidth, (int) (0.5 * screenWidth));
		adsView.setLayoutParams(vp);
		
		topImage = (ImageView) findViewById(R.id.find_top_img);
		
		// 播放器
		mediaPlayer = new MediaPlayer();
		// 记录
		recordClickListener = this;
		recordListView = (ListView) findViewById(R.id.lv_record);
		expertListView = (ListView) findViewById(R.id.lv_expert);
		socialListView = (ListView) findViewById(R.id.lv_social);
		socialClickListener = this;
		tiebaListView = (ListView) findViewById(R.id.lv_tieba);
		
		
		// Created once around the shared tiebaData. messageHandler only refills the data and
		// notifies this adapter.
		tiebaAdapter = new WeibaListAdapter(this,tiebaData);
		
		

		cateGrid = (GridViewNoScroll) findViewById(R.id.fc_cate);
		// The helper reports follow results back through this fragment's onFollowWeiboStatus.
		followHelper = new WeiboActionHelper(getActivity(), this, this);
		
		
		List<Map<String, Object>> cateList = new ArrayList<Map<String, Object>>();
		// Each map uses the keys "grid_image" and "grid_text", which SimpleAdapter binds to the
		// icon and name views in that order.
		for (int i = 0, len = cateNames.length; i < len; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("grid_image", cateIcons[i]);
			map.put("grid_text", cateNames[i]);
			cateList.add(map);
		}
		
		SimpleAdapter sim_adapter = new SimpleAdapter(getActivity(), cateList,
				R.layout.grid_item_find_cate, new String[] { "grid_image",
						"grid_text" }, new int[] { R.id.cate_pho,
						R.id.cate_name });
		cateGrid.setAdapter(sim_adapter);

		// 记录栏
		columnWidth = SociaxUIUtils.getWindowWidth(getActivity())
				- SociaxUIUtils.dip2px(getActivity(), 50);
		columnWidthAlt = SociaxUIUtils.getWindowWidth(getActivity())
				- SociaxUIUtils.dip2px(getActivity(), 60);
		int scrollHeight = columnWidth / 4
				+ SociaxUIUtils.dip2px(getActivity(), 25);
		int scrollHeightAlt = columnWidthAlt / 5
				+ SociaxUIUtils.dip2px(getActivity(), 25);
		LinearLayout.LayoutParams recordCol = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams topicCol = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		recordCol.setMargins(SociaxUIUtils.dip2px(getActivity(), 10),
				SociaxUIUtils.dip2px(getActivity(), 14), 0,
				SociaxUIUtils.dip2px(getActivity(), 14));
		topicCol.setMargins(SociaxUIUtils.dip2px(getActivity(), 10),
				SociaxUIUtils.dip2px(getActivity(), 14), 0,
				SociaxUIUtils.dip2px(getActivity(), 14));
		recordCol.height = scrollHeight;
		topicCol.height = scrollHeightAlt;

		LinearLayout.LayoutParams recordChild = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		recordChild.width = columnWidth / 4;
		recordChild.height = columnWidth / 4;
		recordChild.setMargins(0, 0, SociaxUIUtils.dip2px(getActivity(), 10),
				0);
		LinearLayout.LayoutParams topicChild = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		topicChild.width = columnWidthAlt / 5;
		topicChild.height = columnWidthAlt / 5;
		topicChild.setMargins(0, 0, SociaxUIUtils.dip2px(getActivity(), 10), 0);
		LinearLayout.LayoutParams recordSpeaker = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		recordSpeaker.width = SociaxUIUtils.dip2px(getActivity(), 100);
		recordSpeaker.height = SociaxUIUtils.dip2px(getActivity(), 86);
		recordSpeaker.setMargins(0, 0, SociaxUIUtils.dip2px(getActivity(), 10),
				0);
		LinearLayout.LayoutParams topicSpeaker = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		topicSpeaker.width = SociaxUIUtils.dip2px(getActivity(), 100);
		topicSpeaker.height = SociaxUIUtils.dip2px(getActivity(), 100);
		topicSpeaker.setMargins(0, 0, SociaxUIUtils.dip2px(getActivity(), 10),
				0);

		// Starting the location request here triggers the first loadFind once the fix, or an
		// error, arrives.
		initLocation();

		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		loadMoreDialog = new SmallDialog(getActivity(),
				getResources().getString(R.string.loading_more));

	}

	@Override
	public void initIntentData() {

	}

	@Override
	public void initListener() {
		// All four lists and the grid share one onItemClick, which tells them apart by the parent
		// view's id.
		recordListView.setOnItemClickListener(this);
		expertListView.setOnItemClickListener(this);
		socialListView.setOnItemClickListener(this);
		tiebaListView.setOnItemClickListener(this);

		scrollView.setOnRefreshListener(this);
		 cateGrid.setOnItemClickListener(this);
		
		// Opens whatever the first banner points to, chosen by its type. Nothing happens without a
		// banner, data or type. Types that carry a numeric id are parsed with Integer.parseInt,
		// which throws NumberFormatException on non-numeric data. Types not listed below are
		// ignored.
		topImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ads == null)return;
				final String data = ads.getData();
				if("".equals(data) || TextUtils.isEmpty(adType))return;
				if (adType.equals("post")) {
					Intent intent = new Intent(getActivity(),
							ActivityPostDetail.class);
					intent.putExtra("post_id", Integer.parseInt(ads.getData()));
					getActivity().startActivity(intent);
					if (recordAdapter != null) {
						recordAdapter.stopVoice();
					}
				} else if (adType.equals("url")) {
					Uri uri = Uri.parse(data);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					getActivity().startActivity(intent);
					if (recordAdapter != null) {
						recordAdapter.stopVoice();
					}
				} else if (adType.equals("channel")) {
					Intent intent = new Intent(getActivity(),
							ActivityChannelWeibo.class);
					intent.putExtra("channel_id", Integer.parseInt(data));
					getActivity().startActivity(intent);
					if (recordAdapter != null) {
						recordAdapter.stopVoice();
					}
				} else if (adType.equals("weiba")) {
					Intent intent = new Intent(getActivity(),
							ActivityWeibaDetail.class);
					ModelWeiba weiba = new ModelWeiba();
					weiba.setWeiba_id(Integer.parseInt(data));
					intent.putExtra("weiba", weiba);
					getActivity().startActivity(intent);
					if (recordAdapter != null) {
						recordAdapter.stopVoice();
					}

				} else if (adType.equals("weibo")) {
					Intent intent = new Intent(getActivity(),
							ActivityWeiboDetail.class);
					intent.putExtra("weibo_id", Integer.parseInt(data));
					getActivity().startActivity(intent);
					if (recordAdapter != null) {
						recordAdapter.stopVoice();
					}
				} else if (adType.equals("topic")) {
					Intent intent = new Intent(getActivity(),
							ActivityTopicWeibo.class);
					// A topic is passed by name as given, without parsing.
					intent.putExtra("topic_name", data);
					getActivity().startActivity(intent);
					if (recordAdapter != null) {
						recordAdapter.stopVoice();
					}
				} else if (adType.equals("user")) {
					Intent intent = new Intent(getActivity(),
							ActivityUserInfo_2.class);
					intent.putExtra("uid", Integer.parseInt(data));
					getActivity().startActivity(intent);
					if (recordAdapter != null) {
						recordAdapter.stopVoice();
					}
				} else if (adType.equals("information")) {
					Intent intent = new Intent(getActivity(),
							NetActivity.class);
					// The data value is appended as the id query parameter of the reader URL on
					// the base server.
					intent.putExtra(
							"url",
							AppSettings.getBaseUrl()
									+ "?mod=Information&act=reader&id="
									+ data);
					intent.putExtra("flag", 303);
					getActivity().startActivity(intent);
					if (recordAdapter != null) {
						recordAdapter.stopVoice();
					}
				}				
			}
		});
		
		socialLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ActivitySocialCicle.class);
				startActivity(i);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
			}
		});
		// Passes the current unread count on to the board screen.
		tiebaLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ActivityWeiba.class);
				i.putExtra("unread", unreadCount);
				startActivity(i);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
			}
		});
		recordLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ActivityRecordlist.class);
				startActivity(i);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
			}
		});
		expertLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ActivitySpecialist.class);
				startActivity(i);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
			}
		});
	}

	

	/* 加载发现列表 */
	public void loadFind(final double latitude, final double longitude) {
		// loading 中
		if (!scrollView.isRefreshing()) {
			// During pull-to-refresh the scroll view shows its own indicator, so the dialog only
			// covers other loads, such as the one started by the location callback.
			loadMoreDialog.show();
		}

		// The network call runs on this thread, and the result goes back to the UI through
		// messageHandler.
		new Thread() {
			public void run() {
				super.run();
				String result = "";
				try {
					Api.HomeFindApi findApi = new Api.HomeFindApi();
					result = findApi.getFindData();
					Log.v("", "result =" + result.toString());
					if (!TextUtils.isEmpty(result)) {
						// Only a non-empty response is cached, so a failed request never
						// overwrites the last good copy in "cache_find".
						cacheResult(result, "cache_find");
					}
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					// 请求结果为空时读取缓存
					if (TextUtils.isEmpty(result)) {
						// The finally block runs after success and after an ApiException alike.
						// Any empty result falls back to the cache, which is null if nothing was
						// ever saved.
						result = readCache("cache_find");
					}
					// Taking the message from messageHandler binds it to that handler, so
					// sendToTarget delivers it there.
					Message msg = messageHandler.obtainMessage();
					msg.obj = result;
					msg.sendToTarget();

				}
			};
		}.start();
	}

	@Override
	public void initData() {
		adsView.loadAds();
		// Registers for StopVoice events; the matching unregister is in onDetach.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		// Stops voice playback when the fragment leaves the foreground.
		if (recordAdapter != null) 
			recordAdapter.stopVoice();
		super.onPause();
	}
	@Subscribe
	public void stopVoice(StopVoice stop){
		if (recordAdapter != null) {
			recordAdapter.stopVoice();
		}
	}

	@Override
	public void onStop() {
		progressDialog.dismiss();
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onDetach() {
		// Once a voice adapter exists, its release() is called, since the shared player was handed
		// to it. Before the first load the fragment releases the player itself.
		super.onDetach();
		if (recordAdapter != null) {
			recordAdapter.release();
		} else {
			mediaPlayer.release();
		}
		EventBus.getDefault().unregister(this);
	}

	/** 重置未读数为0并通知监听者 */
	public void clearUnread() {
		unreadCount = 0;
		if (unreadListener != null) {
			unreadListener.clearUnreadMessage(256, unreadCount);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions follow the order of cateIcons. List rows are resolved through each list's
		// own adapter.
		switch (parent.getId()) {
		case R.id.fc_cate:
			switch (position) {
			case 0:// 社区圈子
				Intent iSocial = new Intent(getActivity(),
						ActivitySocialCicle.class);
				startActivity(iSocial);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
				break;
			case 1:// 企业动态
				Intent iCompany = new Intent(getActivity(),
						ActivityEnterprise.class);
				startActivity(iCompany);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
				break;
			case 2:// 录音笔
				Intent iVoice = new Intent(getActivity(),
						ActivityRecordlist.class);
				startActivity(iVoice);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
				break;
			case 3:// 业内专家
				Intent iExpert = new Intent(getActivity(),
						ActivitySpecialist.class);
				startActivity(iExpert);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
				break;
			case 4:// 实时资讯
				Intent iInfo = new Intent(getActivity(),
						ActivityInformation.class);
				startActivity(iInfo);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
				break;
			case 5:// 招人觅职
				Intent iSearch = new Intent(getActivity(),
						ActivityFindPeople.class);
				startActivity(iSearch);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
				break;
			case 6:// 中文贴吧
				Intent iTieba = new Intent(getActivity(), ActivityWeiba.class);
				iTieba.putExtra("unread", unreadCount);
				startActivity(iTieba);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
				break;
			case 7:// 积分商城
				Intent iMall = new Intent(getActivity(),
						ActivityScoreShop.class);
				startActivity(iMall);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
				break;
			}
			break;
		// 社区圈子
		case R.id.lv_social:
			
			// A row id of -1, or any tap while an alert dialog is showing, is ignored. The post is
			// looked up by row id, not by position.
			if (id == -1||AlertDialogBuilder.isShowing) {
				return;
			}
			ModelWeibo socialWeibo = socialAdapter.getItemById((int) id);
			if (socialWeibo != null) {
				Intent intent = new Intent(getActivity(),
						ActivityWeiboDetail.class);
				Bundle data = new Bundle();
				data.putInt("position", position);
				data.putSerializable("weibo", socialWeibo);

				intent.putExtras(data);
				// Both the position and the weibo go to the detail screen, which is started for a
				// result with request code 100.
				startActivityForResult(intent, 100);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
			}
			break;
		// 中文贴吧
		case R.id.lv_tieba:
				// Unlike the other lists, boards are looked up by position. An entry without a
				// name is ignored.
				ModelWeiba weiba = (ModelWeiba) tiebaAdapter.getItemById(position);
				if (weiba != null) {
					if (weiba.getWeiba_name() == null)
						return;

					Intent intent = new Intent(getActivity(),
							ActivityWeibaDetail.class);
					intent.putExtra("weiba", weiba);
					startActivity(intent);
					if (recordAdapter != null) {
						recordAdapter.stopVoice();
					}
				}
			break;
		// 录音
		case R.id.lv_record:
			if (id == -1||AlertDialogBuilder.isShowing) {
				return;
			}
			// Same as the social list: the post is found by row id and opened in the detail screen
			// for a result.
			ModelWeibo recordWeibo = recordAdapter.getItemById((int) id);

			if (recordWeibo != null) {
				Intent intent = new Intent(getActivity(),
						ActivityWeiboDetail.class);
				Bundle data = new Bundle();
				data.putInt("position", position);
				data.putSerializable("weibo", recordWeibo);
				intent.putExtras(data);
				startActivityForResult(intent, 100);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
			}
			break;
		case R.id.lv_expert:
			// Experts are looked up by row id and open that user's profile.
			ModelSpecial special = expertAdapter
					.getItemById((int) id);
			if (special != null) {
				Intent i = new Intent(getActivity(), ActivityUserInfo_2.class);
				i.putExtra("uid", special.getUid());
				startActivity(i);
				if (recordAdapter != null) {
					recordAdapter.stopVoice();
				}
			}

			break;	
		default:
			break;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null location is ignored. On an error the stored coordinates stay as they were, 0.0 at
		// first, and the load still runs, so the lists appear even without a fix.
		if (location != null) {
			if (location.getErrorCode() == 0) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			} else {
				// 定位失败
				ToastUtil.showToast(getActivity(), "");
			}
			loadFind(latitude, longitude);

		}
	}

	@Override
	public void onDestroy() {
		// Nulling the client means any later pass through here skips the destroy call.
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase base) {
		// Refresh reuses the last stored coordinates; no new location fix is requested.
		loadFind(latitude, longitude);
		
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase base) {
		
	}

	@Override
	public void onRefresh() {

	}

	private void cacheResult(String result, String cacheFile) {
		// Saves the raw JSON string through the cache helper, using the application context held
		// by Api.
		CacheHelper.saveObject(Api.context, result, cacheFile);
	}

	private String readCache(String cacheFile) {
		String result = null;
		// Returns null when no cache file exists. Otherwise the stored object is turned back into
		// a string with String.valueOf.
		if (CacheHelper.exists(Api.context, cacheFile)) {
			result = String.valueOf(CacheHelper.readObject(Api.context, cacheFile));
		}
		return result;
	}

	@Override
	public void onFollowWeibo(ModelWeibo weibo) {
		// The helper sends the follow request, and the result comes back through
		// onFollowWeiboStatus, which reads followingWeibo.
		followHelper.followWeibo(weibo);
		followingWeibo=weibo;
	}

	@Override
	public void setRefreshing(boolean isRefreshing) {
		
	}

	@Override
	public void onWeiboMoreClick(int position) {
		
	}

	@Override
	public void onDigWeibo(int position) {
		
	}

	@Override
	public void onCommentWeibo(ModelWeibo weibo, ModelComment comment) {
		
	}

	@Override
	public void onLoadComplete() {
		
	}

	@Override
	public void onFollowWeiboStatus(int status) {
		// Only status 1 changes the list; any other status leaves the follow flags as they are.
		if(status == 1){
			updateFollowing(followingWeibo.getUid());
			socialAdapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * Marks every post by the given author as followed, not just the first, because one author can
	 * have several posts. For example, uid 42 at positions 0 and 3 updates both rows.
	 */
	private void updateFollowing(int uid) {
		int index;
		ListData<ModelWeibo> data =socialAdapter.getData();
		for (index = 0; index < data.size(); index++) {
			if (data.get(index).getUid() == uid) {
				data.get(index).setFollowing(1);
				socialAdapter.replaceItem(index, data.get(index));
			}
		}
	}

	@Override
	public void onDataLoaded(ListData<ModelWeibo> data) {
		
	}

	@Override
	public void onLoadStart() {
		
	}

	@Override
	public void onLoadError(String message) {
		
	}

	@Override
	public boolean isFragmentAdded() {
		return false;
	}

	@Override
	public void onDigWeiboStatus(int status) {
		
	}

	@Override
	public void onCommentWeiboStatus(int status) {
		
	}

	@Override
	public void onDeleteWeiboStatus(int status) {
		
	}

	@Override
	public void onCollectWeiboStatus(int status) {
		
	}

	@Override
	public void onDeleteWeiboComment(int status) {
		
	}
}
