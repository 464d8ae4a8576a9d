/*
 * Shows one event's details, with a pull-to-refresh list whose header holds the event's info and
 * whose rows show a short preview of its comments. onCreate reads the event id from the intent and
 * builds the views, then starts a load through EventRequester. The network callbacks post results
 * to uiHandler, so the detail and the comments are applied on the main thread. A loaded detail
 * triggers the comment request, and the stored eventDetail then drives the apply button, the
 * follow toggle, the fee popup, the map screen and the delete action. EventBus comment
 * notifications and pull-down both restart this load, and pull-up asks for more comments.
 */
package com.quareto.sociax.t4.android.event;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.phonechain.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.TimeUtils;
import com.quareto.sociax.t4.adapter.EventCommentAdapter;
import com.quareto.sociax.t4.adapter.MemberFaceAdapter;
import com.quareto.sociax.t4.adapter.PhotoAdapter;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.dialog.ActionHelper;
import com.quareto.sociax.t4.android.dialog.CommonDialog;
import com.quareto.sociax.t4.android.gift.ActivityScoreTopUp;
import com.quareto.sociax.t4.android.video.ActivityVideoDetail;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.model.ModelEventDetail;
import com.quareto.sociax.t4.model.ModelEventNotifyComment;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.unit.MyBlurTransfornation;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.quareto.tschat.map.ActivityLocation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EventDetailActivity extends QuaretoAbscractActivity implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Built from the "eid" extra and passed on to every request and to the apply, comment and
     * member screens.
     */
    protected String eventId;
    protected EventRequester requester;
    /**
     * Cleared in onDestroy so that detail, comment and delete callbacks that arrive later leave
     * the destroyed views alone.
     */
    protected boolean alive = true;
    protected ListView listView;
    protected View headerView;
    protected PullToRefreshListView pullRefreshList;

    //view
    private ImageView bgImage, faceImage, videoImage;
    private TextView labelText, initiatorText, commentsText, attentionText, commentCountText, positionText, addressText, timeText,
            topicText, priceText, membersText, descShowText, applyText,priceLabel;
    private LinearLayout topicLayout, timeLayout;
    private RelativeLayout priceLayout,integralNoLayout,commentLayout
            , membersLayout, commentsLayout, attentionLayout, placeLayout;
    private WebView descWebView;

    protected MemberFaceAdapter memberAdapter;
    protected EventCommentAdapter commentAdapter;
    protected PhotoAdapter imageAdapter;
    /**
     * Comment page number: reset to 1 on a full reload and increased on each pull-up.
     */
    protected int page = 1;
    private RecyclerView membersList, imageGroupList;
    private Button sureButton;
    private TextView integralPriceText;
    private Dialog integralDialog;
    private LinearLayout integralYesLayout;
    private ViewStub imageGroupStub, mediaStub;
    /**
     * Null until the first detail load succeeds, which is why the click handlers check it before
     * using it.
     */
    private ModelEventDetail eventDetail;
    private Toolbar toolbar;
    private SmallDialog loadingDialog;
    private ActionHelper actionHelper;
    private PopupWindow feePopup;
    private UnitSociax socialUnit;
    /**
     * Read from the intent and only passed through to the apply screen.
     */
    private String cast;

    @Override
    public String getPageTitle() {
        return "活动详情";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        readIntentData();
        initViews();
        this.bindListeners();
        this.startRefresh();
        EventBus.getDefault().register(this);
    }

    private void readIntentData() {
        // The screen cannot work without extras, so it fails at once instead of loading with no
        // id.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new AssertionError("intent no data!");
        } else {
            // The string concatenation always yields a String; a missing "eid" extra becomes the
            // text "null" instead of a null reference.
            eventId = extras.getString("eid") + "";
            cast = extras.getString("cast");
        }
    }

    private void initViews() {
        // The applyText button sits in the activity layout, not in the list header.
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        applyText = (TextView) findViewById(R.id.tv_detail_apply);
        listView = pullRefreshList.getRefreshableView();
        requester = new EventRequester();
        loadingDialog = new SmallDialog(this, "操作中...");
        actionHelper = new ActionHelper(this);
        socialUnit = new UnitSociax(this);
        // initHeaderViews must run before the adapters below, because it is what finds membersList
        // in the inflated header.
        this.initListStyle();
        this.initHeaderViews();
        memberAdapter = new MemberFaceAdapter(this, null);
        membersList.setAdapter(memberAdapter);
        // Member faces scroll horizontally inside the header.
        membersList.setLayoutManager(new EventLayoutManager(this, OrientationHelper.HORIZONTAL, false));
        // The header is added before setAdapter, which older ListView versions require. Passing
        // false makes the header unselectable.
        listView.addHeaderView(headerView, null, false);

        commentAdapter = new EventCommentAdapter(this, null);
        listView.setAdapter(commentAdapter);

        initIntegralDialog();
    }



    protected void initListStyle() {
        //初始化分割线
        listView.setDivider(new ColorDrawable(0x72cccccc));
        // Converts a 0.2 dp divider height into pixels for this screen's density.
        listView.setDividerHeight(com.quareto.sociax.thinksnsbase.utils.UnitSociax.dip2px(this, 0.2f));
        //初始化选择样式
        listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    private void bindListeners() {
        // One listener handles both refresh directions: pull-down calls resetList and pull-up
        // calls loadMore.
        pullRefreshList.setOnRefreshListener(this);
        applyText.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        commentsLayout.setOnClickListener(this);
        placeLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        // A star tapped in the action helper menu is routed to the header's follow button, so both
        // take the same toggle path in onClick.
        actionHelper.setOnStarListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attentionLayout.performClick();
            }
        });
        membersLayout.setOnClickListener(this);
    }

    private void startRefresh() {
        pullRefreshList.setRefreshing();
        // PullToRefresh 2.1.1's setRefreshing only shows the indicator: the first load starts here
        resetList();
    }

    /**
     * Only the detail is requested here; its success handler then asks for comments using page.
     * uiHandler runs on the main thread after this method returns, so page is already back to 1
     * when that request is made.
     */
    protected void resetList() {
        requester.loadDetail();
        page = 1;
    }

    protected void loadMore() {
        // The page is increased before the request, so the first pull-up asks for page 2.
        page++;
        requester.loadComments(page);
    }

    private void initHeaderViews() {
        // Inflated without a parent because ListView.addHeaderView attaches it later.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_event_detail, null);
        bgImage = (ImageView) headerView.findViewById(R.id.rl_detail_bg);
        attentionLayout = (RelativeLayout) headerView.findViewById(R.id.btn_detail_attention);
        commentLayout = (RelativeLayout) headerView.findViewById(R.id.btn_detail_comment);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_detail_comment_count);
        attentionText = (TextView) headerView.findViewById(R.id.tv_detail_attention);
        commentsLayout = (RelativeLayout) headerView.findViewById(R.id.rl_detail_comments);
        commentsText = (TextView) headerView.findViewById(R.id.tv_detail_comments);
        membersList = (RecyclerView) headerView.findViewById(R.id.rv_detail_members);
        membersLayout = (RelativeLayout) headerView.findViewById(R.id.rl_detail_members);
        membersText = (TextView) headerView.findViewById(R.id.tv_detail_members);
        descShowText = (TextView) headerView.findViewById(R.id.tv_detail_desc_show);
        descWebView = (WebView) headerView.findViewById(R.id.tv_detail_desc);
        topicLayout = (LinearLayout) headerView.findViewById(R.id.ll_detail_topic);
        topicText = (TextView) headerView.findViewById(R.id.tv_detail_topic);
        priceLayout = (RelativeLayout) headerView.findViewById(R.id.rl_detail_price);
        priceText = (TextView) headerView.findViewById(R.id.tv_detail_price);
        timeLayout = (LinearLayout) headerView.findViewById(R.id.ll_detail_time);
        timeText = (TextView) headerView.findViewById(R.id.tv_detail_time);
        placeLayout = (RelativeLayout) headerView.findViewById(R.id.rl_detail_place);
        addressText = (TextView) headerView.findViewById(R.id.tv_detail_address);
        positionText = (TextView) headerView.findViewById(R.id.tv_detail_position);
        initiatorText = (TextView) headerView.findViewById(R.id.tv_detail_initiator);
        labelText = (TextView) headerView.findViewById(R.id.tv_detail_label);
        faceImage = (ImageView) headerView.findViewById(R.id.iv_detail_face);
        priceLabel = (TextView) headerView.findViewById(R.id.tv_detail_price_label);
        // Both stubs stay uninflated until renderContent finds images or a video in the loaded
        // detail.
        imageGroupStub = (ViewStub) headerView.findViewById(R.id.stub_image_group);
        mediaStub = (ViewStub) headerView.findViewById(R.id.stub_media);
    }

    @Override
    protected CustomTitle getCustomTitle() {
        return null;
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is cleared so that only the custom title TextView in the toolbar
        // layout shows the screen name.
        toolbar.setTitle("");
        openOptionsMenu();
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Hides the default up arrow; navigation uses the back icon set by
            // initToolbarNavigation instead.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        ((TextView) toolbar.findViewById(R.id.title)).setText("活动详情");
        initToolbarNavigation(toolbar, R.drawable.img_back);
        toolbar.setOnMenuItemClickListener(menuListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);

        return true;
    }

    /**
     * Handles the toolbar's more item. It gives the action helper whatever detail has loaded so
     * far (null before the first load), and a delete callback that goes through requester.
     */
    private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.my_medal:
                    actionHelper.setEventDetail(eventDetail);
                    actionHelper.setOnDeleteListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requester.deleteEvent();
                        }
                    });
                    actionHelper.show(toolbar);
                    break;
            }
            return true;
        }
    };

    @Override
    public View.OnClickListener getActionClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionHelper.setEventDetail(eventDetail);
                actionHelper.setOnDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requester.deleteEvent();
                    }
                });
                actionHelper.show(v);
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_event_detail;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        resetList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        loadMore();
    }

    /**
     * Built once during initViews and reused on each tap. It is set up in its "not enough credit"
     * form: the yes-layout is hidden and the no-layout is shown.
     */
    public void initIntegralDialog() {
        integralDialog = new Dialog(this, R.style.dialog_style);
        integralDialog.setContentView(R.layout.dialog_record_pay);
        integralDialog.setCanceledOnTouchOutside(true);

        TextView title = (TextView) integralDialog.findViewById(R.id.title);
        TextView notice = (TextView) integralDialog.findViewById(R.id.notice);
        title.setText("积分不足");
        notice.setVisibility(View.INVISIBLE);
        integralYesLayout = (LinearLayout) integralDialog.findViewById(R.id.integral_y_ll);
        integralNoLayout = (RelativeLayout) integralDialog.findViewById(R.id.integral_n_rl);
        integralNoLayout.setVisibility(View.VISIBLE);
        integralYesLayout.setVisibility(View.GONE);
        integralPriceText = (TextView) integralDialog.findViewById(R.id.price);
        sureButton = (Button) integralDialog.findViewById(R.id.sure);
        sureButton.setText("去充值");
        integralPriceText.setText("是否充值");
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming opens the score top-up screen and closes the dialog; nothing is
                // re-checked when the user comes back.
                Intent intent = new Intent(EventDetailActivity.this, ActivityScoreTopUp.class);
                startActivity(intent);
                integralDialog.dismiss();
            }
        });
        integralDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                integralDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_detail_apply:
                // Apply only goes ahead once the detail has loaded and the start time (in seconds,
                // so multiplied by 1000) is at or before now. Otherwise the toast is shown, and
                // that includes before the first load.
                if (eventDetail != null && eventDetail.getStime() * 1000L <= System.currentTimeMillis()) {
                    // Fetches the current user's credit fresh each time instead of using cached
                    // data, then compares it with the event price.
                    Quareto.getInstance().getUserApi().getUserInfo(Quareto.getCurrentUser(), new AppSettings.RequestCallback() {
                        @Override
                        public void onSuccess(Object data) {

                            // Both values are parsed as integers, and credit must be strictly
                            // greater than the price. For example, score 100 and price 100 shows
                            // the top-up dialog, while 101 opens the apply screen.
                            if (Integer.parseInt(((ModelUser) ((List) data).get(0)).getUserCredit().getScore_value()) > Integer.parseInt(eventDetail.getPrice())) {
                                Intent intent = new Intent(EventDetailActivity.this, EventApplyActivity.class);
                                intent.putExtra("eid", eventId);
                                intent.putExtra("cast", cast);
                                intent.putExtra("type", "activity");
                                // Request code 0; the reply is handled in onActivityResult by its
                                // result code only.
                                startActivityForResult(intent, 0);
                            } else
                                integralDialog.show();

                        }


                        @Override
                        public void onError(Object data) {
                            ToastUtil.showToast("报名失败");
                        }
                    });
                } else {
                    ToastUtil.showToast("活动还未开始,敬请期待");
                }
                break;
            case R.id.btn_detail_comment:
            case R.id.rl_detail_comments:
                // The comment button and the comment row both open the full comment screen.
                intent = new Intent(this, EventDetailCommentActivity.class);
                intent.putExtra("eid", eventId);
                startActivity(intent);
                break;
            case R.id.btn_detail_attention:
                if (eventDetail != null) {
                    loadingDialog.show();
                    // Passes the current starred state, which the requester turns into the
                    // opposite call. The loading dialog is dismissed in both branches of
                    // starCallback.
                    requester.setStar(eventDetail.getStar());
                }
                break;
            case R.id.rl_detail_place:
                // The place row does nothing until the detail has loaded.
                if (eventDetail == null) break;
                intent = new Intent(this, ActivityLocation.class);
                intent.putExtra("latitude", eventDetail.getLatitude());
                intent.putExtra("longitude", eventDetail.getLongitude());
                intent.putExtra("address", eventDetail.getLocation());
                intent.putExtra("city", eventDetail.getCity());
                intent.putExtra("from_event_detail", true);
                startActivity(intent);
                break;

            case R.id.rl_detail_price:
                // The fee popup opens only when tips text exists; fillDetail hides the price label
                // in the same case where this would do nothing.
                if(eventDetail != null && !TextUtils.isEmpty(eventDetail.getTips())){
                    // A new popup is built on each tap and kept in feePopup so the confirm button
                    // can dismiss that instance.
                    feePopup = new CommonDialog.Builder(this)
                            .setTitle("费用详情")
                            .setMessage(eventDetail.getTips())
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    feePopup.dismiss();
                                }
                            }).create();
                    feePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.rl_detail_members:
                intent = new Intent(this, EventDetailAllMemberActivity.class);
                intent.putExtra("eid", eventId);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before unregistering, so callbacks that arrive after this point are skipped by
        // the alive checks.
        alive = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 101 from the apply screen means enrollment succeeded. The local flag is set
        // and the button is refreshed without a reload.
        if (resultCode == 101) {
            eventDetail.setEnrollment(true);
            updateApplyState(eventDetail);
        }
    }

    private void fillDetail(ModelEventDetail eventDetail) {
        labelText.setText(eventDetail.getName());
        // The same Glide request is used twice: once plain for the face image, and once with a
        // blur transform for the header background.
        DrawableTypeRequest drawableTypeRequest = Glide.with(this).load(eventDetail.getImage());
        drawableTypeRequest.into(faceImage);
        drawableTypeRequest.bitmapTransform(new MyBlurTransfornation(this, 5, 1, 0.6f)).into(bgImage);
        initiatorText.setText(eventDetail.getApplyUser().getUserName());
        // A null city or area becomes an empty string, and the two are always joined by one space.
        positionText.setText((eventDetail.getCity() == null ? "" : eventDetail.getCity()) + " " + (eventDetail.getArea() == null ? "" : eventDetail.getArea()));
        addressText.setText(eventDetail.getLocation());
        timeText.setText(TimeUtils.getTimeTamp(eventDetail.getStime(), eventDetail.getEtime()));
        priceText.setText((eventDetail.getPrice() + "积分"));
        if(TextUtils.isEmpty(eventDetail.getTips())) {
            priceLabel.setVisibility(View.GONE);
        }
        topicText.setText(eventDetail.getCate());
        // The member count comes from the size of the join-user list, so that list must not be
        // null.
        membersText.setText(eventDetail.getJoinUsers().size() + "人");
        renderContent(eventDetail);
        updateAttention(eventDetail.getStar());
        updateApplyState(eventDetail);
        memberAdapter.setUsers(eventDetail.getJoinUsers());

    }

    /**
     * Puts the event name, HTML-escaped, in a paragraph above the content HTML, which is added as
     * is.
     */
    public void renderContent(final ModelEventDetail eventDetail) {
        String name = eventDetail.getName() == null ? "null" : eventDetail.getName();
        String html = "<p>" + TextUtils.htmlEncode(name) + "</p>" + eventDetail.getContent();
        // Adds an inline style to every img tag so that images shrink to the WebView width and
        // keep their aspect ratio.
        html = html.replace("<img", "<img style='max-width:100%;height:auto;'");
        socialUnit.appendWebViewContent(descWebView, html, null);
        if (eventDetail.getImageList() != null) {
            // A ViewStub loses its parent once inflated, so this branch runs only on the first
            // load. Later reloads reuse imageGroupList and imageAdapter.
            if (imageGroupStub.getParent() != null) {
                imageGroupStub.inflate();
                imageGroupList = (RecyclerView) headerView.findViewById(R.id.rv_image_group);
                imageAdapter = new PhotoAdapter(this, null);
                imageGroupList.setAdapter(imageAdapter);
                imageGroupList.setLayoutManager(new EventLayoutManager(this, OrientationHelper.VERTICAL, false, false));
            }
            // Image URLs are handed to the adapter 300 ms later instead of at once.
            imageGroupList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageAdapter.setImageUrls(eventDetail.getImageList());
                }
            }, 300);

        }

        if (eventDetail.getVideoList() != null) {
            // Only the first video in the list is shown.
            if (eventDetail.getVideoList().size() != 0) {
                final ModelEventDetail.ModelVideo video = eventDetail.getVideoList().get(0);
                // As with the image stub, inflation and click wiring happen only once, so a later
                // reload does not update the preview image or the video URL.
                if (mediaStub.getParent() != null) {
                    FrameLayout videoLayout = (FrameLayout) mediaStub.inflate();
                    videoImage = (ImageView) findViewById(R.id.img_vedio);
                    DisplayMetrics metric = getResources().getDisplayMetrics();
                    int width = metric.widthPixels;     // 屏幕宽度（像素）
                    // Integer division gives a 16:9 height: a 1080 px wide screen gets 1080 * 9 /
                    // 16 = 607 px.
                    int height = width * 9 / 16;   // 按 16:9 计算高度
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoImage.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    videoImage.setLayoutParams(layoutParams);
                    Glide.with(this).load(video.getImgurl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.image602x338).into(videoImage);
                    videoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the player with the video URL and its preview image.
                            Intent intent = new Intent(v.getContext(), ActivityVideoDetail.class);
                            intent.putExtra("url", video.getUrl());
                            intent.putExtra("preview_url", video.getImgurl());
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    protected void updateAttention(boolean attention) {
        attentionText.setText(attention ? "已关注" : "关注活动");
    }

    /**
     * States are checked in order: ended, then already enrolled, then open. An event that has
     * ended shows as ended even if the user enrolled.
     */
    public void updateApplyState(ModelEventDetail detail) {
        // etime is in seconds; an end time before now disables the button and turns it gray.
        if (detail.getEtime() * 1000L < System.currentTimeMillis()) {
            applyText.setEnabled(false);
            applyText.setText("活动已结束");
            applyText.setBackgroundResource(R.drawable.event_detail_button_gray_bg);
        } else if (detail.getEnrollment()) {
            applyText.setEnabled(false);
            applyText.setText("已报名");
            applyText.setBackgroundResource(R.drawable.event_detail_button_gray_bg);
        } else {
            applyText.setEnabled(true);
            // An empty or "0" remainder shows the plain label. A remainder of "3" becomes
            // "立即报名(剩余3个名额)".
            if (TextUtils.isEmpty(detail.getRemainder()) || detail.getRemainder().equals("0"))
                applyText.setText("立即报名");
            else
                applyText.setText("立即报名(剩余" + detail.getRemainder() + "个名额)");
            applyText.setBackgroundResource(R.drawable.roundbackground_blue);
        }
    }

    /**
     * Any comment notification posted on EventBus reloads the whole screen, detail included, not
     * only the comments.
     */
    @Subscribe
    public void refreshComment(ModelEventNotifyComment event) {
        resetList();
    }

    /**
     * Wraps the event API calls for this screen. Load results go through uiHandler, while the star
     * and delete callbacks update the UI directly.
     */
    private class EventRequester {
        public void loadDetail() {
            ((Quareto) getApplicationContext()).getEventApi().getEventDetail(eventId, new AppSettings.RequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    // Message 401 carries the detail model to uiHandler, which stores it and fills
                    // the header.
                    if (alive) uiHandler.sendMessage(uiHandler.obtainMessage(401, data));
                }

                @Override
                public void onError(Object data) {
                    if (alive) {
                        // On failure the refresh indicator is stopped so the list does not stay in
                        // the loading state, and the error text is shown as a toast.
                        pullRefreshList.onRefreshComplete();
                        ToastUtil.showToast((String) data);
                    }
                }
            });
        }

        public void loadComments(int page) {
            ((Quareto) getApplicationContext()).getEventApi().getEventComments(eventId, "0", true, new AppSettings.RequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    // Message 402 carries the comment result to uiHandler, which handles comment
                    // models of the ModelExpandComment type.
                    if (alive) uiHandler.sendMessage(uiHandler.obtainMessage(402, data));
                }

                @Override
                public void onError(Object data) {
                    if (alive) {
                        pullRefreshList.onRefreshComplete();
                        // An error equal to the generic load-fail string is shown as a toast; any
                        // other error text puts the list into its empty state.
                        if (!((String) data).equals(getString(R.string.load_fail)))
                            commentAdapter.showEmptyState();
                        else ToastUtil.showToast((String) data);
                    }
                }
            });
        }

        /**
         * Toggles the follow state: an event that is already starred is unstarred, and an
         * unstarred one is starred. Both calls share one callback.
         */
        public void setStar(boolean star) {
            if (star)
                ((Quareto) getApplicationContext()).getEventApi().unstarEvent(eventId, starCallback);
            else ((Quareto) getApplicationContext()).getEventApi().starEvent(eventId, starCallback);
        }

        AppSettings.RequestCallback starCallback = new AppSettings.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // The UI changes only when the result is a Boolean. In that case the model, the
                // header text and the action helper menu all take the returned state.
                if (data instanceof Boolean) {
                    eventDetail.setStar((Boolean) data);
                    updateAttention((Boolean) data);
                    if (actionHelper != null) actionHelper.setStarred((Boolean) data);
                }
                // Dismissed on every success, including non-Boolean results, to match the show in
                // onClick.
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Object data) {
                loadingDialog.dismiss();
                ToastUtil.showToast((String) data);
            }
        };

        public void deleteEvent() {
            ((Quareto) getApplicationContext()).getEventApi().deleteEvent(eventId, new AppSettings.RequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The toast is shown on any successful reply; the screen closes only if it is
                    // still alive and the reply is true.
                    ToastUtil.showToast("删除成功");
                    if (alive && (boolean) data) {
                        finish();
                    }
                }

                @Override
                public void onError(Object data) {
                    ToastUtil.showToast((String) data);
                }
            });
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity. It handles codes 401 (detail loaded) and 402 (comments loaded).
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 401:
                    //加载数据，更新UI
                    requester.loadComments(page);
                    // Stored before fillDetail so the click handlers and onActivityResult can use
                    // the latest detail.
                    EventDetailActivity.this.eventDetail = (ModelEventDetail) msg.obj;
                    fillDetail((ModelEventDetail) msg.obj);
                    break;
                case 402:
                    //评论加载成功
                    List comments = ((ModelExpandComment) msg.obj).getCommentList();
                    // The header preview holds at most five comments. With eight, the first five
                    // are copied into a new list; with three, all three are shown; with none, the
                    // empty state is shown.
                    if (comments.size() > 5) {
                        commentAdapter.hideEmptyState();
                        commentAdapter.replaceComments(new ArrayList(comments.subList(0, 5)));
                    } else if (comments.size() > 0) {
                        commentAdapter.hideEmptyState();
                        commentAdapter.replaceComments(comments);
                    } else commentAdapter.showEmptyState();
                    // The count shown comes from the server total, not from the list size, so it
                    // can be larger than the five shown.
                    commentCountText.setText("评论(" + ((ModelExpandComment) msg.obj).getCount() + ")");
                    // Both detail and comments are now in, so the pull indicator stops here on the
                    // success path.
                    pullRefreshList.onRefreshComplete();
                    break;
            }
        }
    };
}
