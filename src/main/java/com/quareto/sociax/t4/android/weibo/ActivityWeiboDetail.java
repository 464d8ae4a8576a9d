/*
 * Shows one weibo post in detail: the post itself, its digg users, its comments, a comment input
 * bar and, for posts with a voice attachment, a pay-to-listen player. onCreate builds the pay
 * dialog, reads the weibo or its id from the intent, finds the views, binds listeners and draws
 * any copy the intent carried, then a WeiboDetailPresenter asks the server for the post. Results
 * come back through the WeiboDetailView callbacks, which redraw the header and feed the
 * WeiboCommentAdapter. Background threads that delete a comment or the whole post report through
 * MessageHandler and DeleteHandler. Changes set dataChanged, so that finish posts a
 * ModelWeiboEvent; the activity also subscribes to such events to keep its favorite icon in step.
 */
package com.quareto.sociax.t4.android.weibo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.phonechain.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.t4.adapter.WeiboCommentAdapter;
import com.quareto.sociax.t4.android.Listener.ListenerSociax;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.cache.VoiceUrlCache;
import com.quareto.sociax.t4.android.db.WeiboCache;
import com.quareto.sociax.t4.android.dialog.AlertDialogBuilder;
import com.quareto.sociax.t4.android.dialog.ListDialog;
import com.quareto.sociax.t4.android.dialog.WeiboMoreMenu;
import com.quareto.sociax.t4.android.data.AppendWeibo;
import com.quareto.sociax.t4.android.function.FollowFunction;
import com.quareto.sociax.t4.android.weibolist.WeiboDetailPresenter;
import com.quareto.sociax.t4.android.view.WeiboDetailView;
import com.quareto.sociax.t4.android.findpeople.ActivitySearchUser;
import com.quareto.sociax.t4.android.gift.ActivityScoreTopUp;
import com.quareto.sociax.t4.android.user.ActivityUserInfo_2;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.android.widget.roundimageview.RoundedImageView;
import com.quareto.sociax.t4.event.ModelWeiboEvent;
import com.quareto.sociax.t4.util.AppLogger;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelDiggUser;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.ModelVideo;
import com.quareto.sociax.t4.model.ModelVoice;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.unit.DynamicInflateForWeibo;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.activity.widget.EmptyLayout;
import com.quareto.sociax.thinksnsbase.activity.widget.ListFaceView;
import com.quareto.sociax.thinksnsbase.network.ApiClient;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.sociax.thinksnsbase.exception.TimeIsOutFriendly;
import com.quareto.sociax.thinksnsbase.utils.TimeHelper;
import com.quareto.sociax.unit.SociaxUIUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享详情页
 */
public class ActivityWeiboDetail extends QuaretoAbscractActivity implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, WeiboDetailView {

    /**
     * Exposes the pull-to-refresh list through WeiboDetailView. It is null until initView has run.
     */
    @Override
    public PullToRefreshListView getRefreshList() {
        return refreshList;
    }

    /**
     * 数据改变
     */
    private boolean dataChanged = false;
    /**
     * Guards the one-time reply to the intent's "comment" extra. showComments clears it the first
     * time it opens that reply, so later comment loads leave the input alone.
     */
    private boolean firstCommentLoad = true;

    private RelativeLayout rootLayout;

    private RelativeLayout titleLayout;
    private ImageView backImage;
    private ImageView shareImage;
    private WeiboCommentAdapter commentAdapter;
    private ListData<SociaxItem> commentData;
    private ImageView userHeadImage;
    /**
     * The post on screen. It is set from the intent and replaced on every showWeibo call. Many
     * click handlers read it without a null check, so they assume a post has been drawn.
     */
    private ModelWeibo weibo;
    private EmptyLayout emptyLayout;

    /**
     * Inflated with no parent in initView. Most post views are found inside it, and showWeibo adds
     * it to the list as a header only once.
     */
    private View headerView;

    private TextView userNameText;
    public LinearLayout unameLayout;
    private TextView ctimeText;
    private TextView fromText;
    private ImageView userAvatarImage;
    private TextView contentText;
    private TextView diggCountText;

    private FrameLayout imageFrame;// 图片父容器
    private ImageView weiboImage;
    private LinearLayout diggListLayout;
    private TextView allCommentText;

    //私人定制 start
    public RelativeLayout voiceLayout;
    public RelativeLayout voiceContainerLayout;
    public TextView voiceTimeText;
    public TextView voicePriceText;
    public TextView listenNumText;
    public TextView publishNameText;
    public TextView operateText;
    public TextView schoolText;
    public TextView signText;
    public TextView followButton;

    public RoundedImageView republishImage;
    //私人定制 end
    private ArrayList<ModelDiggUser> diggUsers;
    private ImageView arrowImage;
    private LinearLayout diggInfoLayout;
    private LinearLayout diggUsersLayout;
    private ImageView digImage;
    private LinearLayout commentInfoLayout;
    private LinearLayout imageLayout;
    private LinearLayout mediaLayout;
    private GridView gridView;
    /**
     * Its mode changes with the comment data: BOTH when more comments may follow, PULL_FROM_START
     * when the last page or an empty list has been reached.
     */
    private PullToRefreshListView refreshList;// 刷新功能
    private ListView listView;
    /**
     * The id used for every presenter load and for the comment adapter. A value of 0 after
     * parseIntent means no usable id was found, and the activity finishes.
     */
    private int weiboId;
    private LinearLayout sociaxLayout;
    protected EditText commentEdit;
    private ImageView likeImage;
    private ImageView collectImage;
    private ImageView transportImage;
    /**
     * List index from the intent extra "position", 0 if absent. It goes back out in the
     * ModelWeiboEvent from finish and is passed to the media and file inflaters.
     */
    private int position;
    private AppendWeibo appendWeibo;
    /**
     * The comment being answered, or null for a top-level comment. replyToComment sets it, the
     * send button passes it to presenter.sendComment, and resetCommentInput clears it.
     */
    private ModelComment replyComment;
    protected RelativeLayout moreLayout;
    private WeiboMoreMenu moreMenu;
    private WeiboDetailPresenter presenter;
    protected UnitSociax unit;

    private LinearLayout addressLayout;
    private TextView postTitleText;
    private ViewStub transportStub;
    private ViewStub weibaTransportStub;
    private ViewStub unameStub;
    private ViewStub weibaStub;
    private ViewStub imageStub;
    private ViewStub imageGroupStub;
    private ViewStub mediaStub;
    private ViewStub fileStub;
    private ViewStub addressStub;
    private ViewStub addFollowStub;
    /**
     * Made visible when playback starts in playVoice. PlaybackStateListener hides it again on
     * READY or ENDED.
     */
    private ProgressBar progressBar;//声音下载进度条
    /**
     * 有删除操作
     */
    private DeleteHandler deleteHandler;// 删除操作


    /**
     * Builds the voice purchase dialog once. Its sure button behaves by voiceState. In state 0 it
     * moves to 1 and either pauses audio that is playing or calls loadVoice for voiceFeedId, whose
     * reply then counts as a purchase attempt. In state 1 it opens the top-up screen and stops
     * audio that is playing. The cancel button puts everything back to state 0.
     */
    public void initPayDialog() {
        payDialog = new Dialog(this, R.style.dialog_style);
        payDialog.setContentView(R.layout.dialog_record_pay);
        payDialog.setCanceledOnTouchOutside(true);
        integralYesLayout = (LinearLayout) payDialog.findViewById(R.id.integral_y_ll);
        integralNoLayout = (RelativeLayout) payDialog.findViewById(R.id.integral_n_rl);
        priceText = (TextView) payDialog.findViewById(R.id.price);
        sureButton = (Button) payDialog.findViewById(R.id.sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is switched before the request, so loadVoice's callback reads the
                // reply in state 1. There, status 1 closes the dialog and plays, and status 0
                // changes the dialog to its top-up look.
                if (voiceState == 0) {//未购买的弹窗
                    voiceState = 1;
                    // If audio is already playing, the tap only pauses it and resets the icon. No
                    // request is sent in that case, and voiceState is left at 1.
                    if (player != null && player.getPlayWhenReady()) {
                        player.setPlayWhenReady(false);
                        if (playAnimation != null) {
                            playAnimation.stop();
                        }
                        voicePlayImage.setImageResource(R.drawable.chat_yuyin_three);
                    } else {
                        loadVoice(voiceFeedId);
                    }
                } else {//余额不足的弹窗
                    // Reached once loadVoice has switched the dialog to its top-up look: the sure
                    // button now leads to the score top-up screen.
                    Intent intent = new Intent(ActivityWeiboDetail.this, ActivityScoreTopUp.class);
                    startActivity(intent);
                    if (player != null && player.getPlayWhenReady()) {
                        player.stop();
                    }
                }
            }
        });
        payDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling returns to state 0 and the dialog to its first look, so the next tap
                // on the voice starts again as an unbought attempt.
                voiceState = 0;
                integralYesLayout.setVisibility(View.VISIBLE);
                integralNoLayout.setVisibility(View.GONE);
                sureButton.setText("确定");
                payDialog.dismiss();
            }
        });
    }


    /**
     * 播放和支付相关
     */
    AnimationDrawable playAnimation = null;
    /**
     * Created before any view exists, because the voice click listener and loadVoice both show or
     * change it.
     */
    private Dialog payDialog;
    LinearLayout integralYesLayout;
    RelativeLayout integralNoLayout;
    TextView priceText;
    Button sureButton;
    // 0:未购买  1:余额不足
    int voiceState = 0;
    private boolean voiceStarted = false;
    /**
     * Created by initPlayer from initView, created again by playVoice if it is null, and stopped,
     * released and set to null in onDestroy.
     */
    private SimpleExoPlayer player;
    /**
     * Added to the player the first time playVoice starts audio. It is set to null in onDestroy
     * after the player is released, so a new player would get a new listener.
     */
    private PlaybackStateListener playbackListener;
    /**
     * Weibo id of the voice last tapped. The sure button of the pay dialog reloads this id.
     */
    int voiceFeedId;
    /**
     * The voice attachment waiting on payment. After a listen succeeds it is marked as bought,
     * together with the attachment of the weibo on screen.
     */
    private ModelVoice pendingVoice;
    /**
     * Shown only for voice posts. showWeibo hides it for every other post.
     */
    private LinearLayout voiceBgLayout;//音频bg

    /**
     * The order here matters. The pay dialog must exist before any voice view can be tapped.
     * parseIntent must set weibo and weiboId before initView, which reads weibo.hasVoice() and
     * builds the comment adapter with weiboId. Listeners bind only after the views exist. initData
     * draws the data last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class receives the saved state through initActivity. Everything below calls
        // findViewById on the layout given by getLayoutId.
        super.initActivity(savedInstanceState);
        initPayDialog();
        // When no id is found, parseIntent calls finish. That does not return from onCreate, so
        // the remaining steps still run.
        parseIntent();
        initView();
        bindListeners();
        initData();
        // Registered last and unregistered in onDestroy. updateWeibo is the @Subscribe handler.
        EventBus.getDefault().register(this);
    }

    /**
     * Acts only on request code 16 returning result 34. The comments reload from the server, the
     * local count goes up by one and the header is redrawn. Example: a count of 4 shows as 5 at
     * once, before the reload finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == 34 && commentAdapter != null) {
            commentAdapter.reloadData();
            weibo.setCommentCount(weibo.getCommentCount() + 1);
            showWeibo(weibo);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // With a weibo from the intent, the page is drawn at once from that copy. Digg users are
        // drawn only when the list is non-empty. Without a copy, the empty layout shows its
        // loading state.
        if (weibo != null) {
            showWeibo(weibo);
            if (weibo.getDiggUsers() != null && weibo.getDiggUsers().size() > 0) {
                showDiggUsers(weibo.getDiggUsers());
            }
            showComments(weibo.getCommentList());
            if (weibo.getCommentCount() > 0) {
                // Load state 18 is set only when the post has comments. The footer is then
                // refreshed to match.
                commentAdapter.setLoadState(18);
                commentAdapter.notifyDataSetChanged();
                commentAdapter.refreshFooter();
            }
        } else {
            emptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        }
        // The presenter is created here, after the views exist. loadWeibo runs whether or not the
        // intent carried a copy.
        presenter = new WeiboDetailPresenter(this);
        presenter.loadWeibo(weiboId);
    }

    /**
     * 重新加载微博数据
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling down reloads the whole post, not only its comments. showWeibo ends the refresh
        // animation when a post is drawn.
        presenter.loadWeibo(weiboId);
    }

    /**
     * 加载更多评论
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling up asks the adapter for the next comment page. onCommentsLoaded then decides
        // whether pull-up stays on.
        if (commentAdapter != null) {
            commentAdapter.loadMore();
        }
    }

    @Override
    public String getPageTitle() {
        return "分享详情";
    }

    @Override
    protected CustomTitle getCustomTitle() {
        return null;
    }

    @Override
    public void finish() {
        // The ModelWeiboEvent goes out only when dataChanged is set. It carries the intent's list
        // position and the current weibo, and updateWeibo in this activity also receives it.
        if (dataChanged) {
            ModelWeiboEvent event = new ModelWeiboEvent(position, weibo);
            EventBus.getDefault().post(event);
        }
        if (commentEdit != null) {   // 读取错误时 finish() 在 initView 之前
            resetCommentInput();
        }
        super.finish();
    }

    @Override
    public void onCommentsLoaded(ListData<SociaxItem> commentData) {
        // A batch smaller than 10 is taken as the last page, and the list drops pull-up. A toast
        // appears only when paging past page 0 while the load state is 14. Example: a batch of 7
        // on page 2 in state 14 toasts and switches to PULL_FROM_START; a batch of 10 keeps both
        // directions.
        int nbData = commentData.size();
        if (nbData < 10) {
            if (commentAdapter.getPage() != 0
                    && commentAdapter.getLoadState() == 14) {
                Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
            }
            refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weibo_detail2;
    }

    @Override
    public void refreshComments() {
        // Reloads comments only once initView has created the adapter.
        if (commentAdapter != null) {
            commentAdapter.reloadData();
        }
    }

    /**
     * Sends the delete request on a new thread and posts a message with what 12 to messageHandler.
     * arg1 starts at 0. It becomes 1, with the comment in obj, only when the JSON reply has status
     * 1. API and JSON failures leave arg1 at 0, so the handler shows its failure toast.
     */
    public void deleteComment(final ModelComment comment) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message message = messageHandler.obtainMessage();
                message.what = 12;
                message.arg1 = 0;
                Api.WeiboApi commentApi = new Api.WeiboApi();
                try {
                    // The API result is cast to String and parsed as JSON. A reply without
                    // "status" keeps arg1 at 0.
                    String result = (String) commentApi.deleteComment(comment.getComment_id());
                    JSONObject json = new JSONObject(result);
                    if (json.has("status")) {
                        if (json.getInt("status") == 1) {
                            message.arg1 = 1;
                            message.obj = comment;
                        }
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Stores modelWeibo and redraws the header from it; a null weibo shows the no-data state. Each
     * attachment kind (images, video, file, voice, repost, address) either inflates its ViewStub
     * through DynamicInflateForWeibo or hides it. It is called from initData, after a comment is
     * deleted, from onActivityResult and through WeiboDetailView.
     */
    @Override
    public void showWeibo(ModelWeibo modelWeibo) {
        AppLogger.log("weiboNum setWeiboContent");
        this.weibo = modelWeibo;

        if (weibo == null) {
            emptyLayout.setErrorType(EmptyLayout.NODATA);
        } else {
            // A post was received, so any pull-down refresh is ended and the empty layout is
            // hidden.
            refreshList.onRefreshComplete();
            emptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);

            /**
             * 个人头像
             */
            if (weibo.getRemark() != null && !weibo.getRemark().equals("")) {
                // A non-empty remark is shown in place of the username.
                userNameText.setText(weibo.getRemark());
            } else {
                // 设置用户名称
                userNameText.setText(weibo.getUsername());
            }
            Glide.with(getApplicationContext())
                    .load(weibo.getUserface())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_user)
                    .transform(new GlideCircleTransform(this))
                    .crossFade()
                    .into(userHeadImage);
            userHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityWeiboDetail.this, ActivityUserInfo_2.class);
                    // Another user's page with space_privacy 1 is blocked with a toast. The
                    // author's own avatar, or one with any other privacy value, opens the profile
                    // with the uid and whether it is followed.
                    if (weibo != null && weibo.getUid() != Quareto.getCurrentUser().getUid() && 1 == weibo.getSpace_privacy()) {
                        ToastUtil.show(R.string.tip_no_oauth_to_other_home);
                        return;
                    }
                    if (weibo != null) {
                        intent.putExtra("uid", weibo.getUid());
                        boolean isFollow = weibo.getFollowing() == 1;
                        intent.putExtra("is_follow", isFollow);
                        startActivity(intent);
                        // Leaving for the profile stops audio that is playing. The digg avatar
                        // links and the digg list button do the same.
                        if (player != null && player.getPlayWhenReady()) {
                            player.stop();
                        }
                    }
                }
            });

            //关注按钮显示与隐藏
            if (weibo.getUid() != Quareto.getCurrentUser().getUid() &&
                    weibo.getFollowing() == 0) {
                // The follow button appears only on another user's post that is not yet followed.
                // It disables itself during the request. Success hides it, marks the weibo
                // followed and broadcasts "anxiniuhui.update_follow_user" with the uid and
                // follow=1; an error makes it clickable again.
                DynamicInflateForWeibo.addFollow(this, addFollowStub, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        view.setClickable(false);
                        FollowFunction followTask = new FollowFunction(ActivityWeiboDetail.this);
                        followTask.setListenerSociax(new ListenerSociax() {
                            @Override
                            public void onTaskSuccess() {
                                view.setVisibility(View.GONE);
                                weibo.setFollowing(1);
                                Intent intent = new Intent();
                                intent.putExtra("uid", weibo.getUid());
                                intent.putExtra("follow", 1);
                                intent.setAction("anxiniuhui.update_follow_user");
                                ActivityWeiboDetail.this.sendBroadcast(intent);
                            }

                            @Override
                            public void onTaskError() {
                                view.setClickable(true);
                            }

                            @Override
                            public void onTaskCancle() {

                            }
                        });
                        followTask.changeFollow(weibo.getUid(), false);
                    }
                });
            } else {
                addFollowStub.setVisibility(View.GONE);
            }

            // 设置微博发表时间
            try {
                // If TimeHelper throws TimeIsOutFriendly for this timestamp, the raw ctime string
                // is shown instead.
                ctimeText.setText(TimeHelper.friendlyTime(weibo.getTimestamp()));
            } catch (TimeIsOutFriendly e) {
                ctimeText.setText(weibo.getCtime());
            }
            // 设置微博来自哪
            fromText.setText(weibo.getFrom() == null ? "" : weibo.getFrom());
            fromText.setTextColor(getResources().getColor(R.color.gray));

            // weiba_post posts hide the normal content block and draw through the weiba stub.
            // Every other type takes the branch below. getType must not be null here, since equals
            // is called on it.
            if (weibo.getType().equals("weiba_post")) {
                fromWeiboLayout.setVisibility(View.GONE);
                DynamicInflateForWeibo.addWeiba(this, weibaStub, weibo);
            } else {
                fromWeiboLayout.setVisibility(View.VISIBLE);
                weibaStub.setVisibility(View.GONE);
                // 设置微博内容
                if (!TextUtils.isEmpty(weibo.getContent())) {
                    unit.showContentLinkViewAndLinkMovement(weibo.getContent(),
                            contentText);
                    contentText.setVisibility(View.VISIBLE);
                } else {
                    contentText.setVisibility(View.GONE);
                }
                // 设置微博图片,如果超过1,则显示gridview
                if (weibo.hasImage() && weibo.getAttachImage() != null) {
                    // The image grid is the screen width minus 20dp. Example: a 1080-pixel screen
                    // at density 3 gives 1080 - 60 = 1020 pixels.
                    int gridWidth = UnitSociax
                            .getWindowWidth(ActivityWeiboDetail.this) - UnitSociax.dip2px(ActivityWeiboDetail.this, 20);
                    DynamicInflateForWeibo.addImageGroup(this, imageGroupStub, weibo.getAttachImage(), gridWidth);
                    imageStub.setVisibility(View.GONE);//隐藏显示单个图片的区域
                } else {
                    imageStub.setVisibility(View.GONE);
                    imageGroupStub.setVisibility(View.GONE);
                }

                /**
                 * 如果有上传视频
                 */
                ModelVideo video = weibo.getAttachVideo();
                if (weibo.hasVideo() && video != null) {
                    int gridWidth = UnitSociax
                            .getWindowWidth(ActivityWeiboDetail.this) - UnitSociax.dip2px(ActivityWeiboDetail.this, 20);

                    // A 16:9 box from the same width, with the integer division done first.
                    // Example: 1020 / 16 = 63, and 63 * 9 = 567, slightly below the exact 573.
                    int gridHeight = gridWidth / 16 * 9;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            gridWidth, gridHeight);
                    mediaStub.setLayoutParams(params);
                    DynamicInflateForWeibo.addMedia(this, mediaStub, video, commentAdapter, position);
                } else {
                    mediaStub.setVisibility(View.GONE);
                }
                if (weibo.hasFile()) {
                    DynamicInflateForWeibo.addFile(this, fileStub, weibo.getAttachImage(), position);
                } else {
                    fileStub.setVisibility(View.GONE);
                }
                //语音
                ModelVoice voice = weibo.getAttachVoice();
                // Voice posts hide the share image on other users' posts and always hide repost.
                // That leaves the more/delete menu in onClick for the author's own voice posts.
                if (weibo.hasVoice() && voice != null) {
                    if (Quareto.getCurrentUser().getUid() != weibo.getUid()) {
                        shareImage.setVisibility(View.GONE);
                    }
                    voiceBgLayout.setVisibility(View.VISIBLE);
                    transportImage.setVisibility(View.GONE);//声音没有转发按钮
                    // The bubble starts at 60dp. For clips longer than 1 second it grows by 28/60
                    // of the screen width minus 52dp and 60dp. Example: 1080 px at density 3 gives
                    // 1080 - 156 - 180 = 744, and 744 * 28 / 60 = 347, for 180 + 347 = 527 px. Any
                    // length above 1 second gives the same width.
                    int price = voice.getVoice_cost();
                    int timeSecond = voice.getVoice_second();
                    RelativeLayout.LayoutParams voiceParams = (RelativeLayout.LayoutParams) voiceLayout.getLayoutParams();
                    int voiceWidth = com.quareto.sociax.thinksnsbase.utils.UnitSociax.dip2px(ActivityWeiboDetail.this, 60);

                    if (timeSecond > 1) {
                        int totalWidth = com.quareto.sociax.thinksnsbase.utils.UnitSociax.getWindowWidth(ActivityWeiboDetail.this) -
                                com.quareto.sociax.thinksnsbase.utils.UnitSociax.dip2px(ActivityWeiboDetail.this, 52) -
                                com.quareto.sociax.thinksnsbase.utils.UnitSociax.dip2px(ActivityWeiboDetail.this, 60);
                        voiceWidth = voiceWidth + (totalWidth * 28 / 60);
                    }
                    // Right padding is 25dp for clips under 60 seconds and 45dp from 60 seconds
                    // up.
                    if (timeSecond < 60) {
                        voiceContainerLayout.setPadding(0, 0, com.quareto.sociax.thinksnsbase.utils.UnitSociax.dip2px(ActivityWeiboDetail.this, 25), 0);
                    } else {
                        voiceContainerLayout.setPadding(0, 0, com.quareto.sociax.thinksnsbase.utils.UnitSociax.dip2px(ActivityWeiboDetail.this, 45), 0);
                    }
                    voiceParams.width = voiceWidth;
                    voiceLayout.setLayoutParams(voiceParams);
                    voiceTimeText.setText(timeSecond + "''");
                    voicePriceText.setText(price + "积分收听");
                    voiceTimeText.setText(timeSecond + "''");
                    // The company name row is shown only when the name is non-empty.
                    if (weibo.getUa_company_name() != null && !"".equals(weibo.getUa_company_name())) {
                        schoolText.setText(weibo.getUa_company_name());
                        schoolText.setVisibility(View.VISIBLE);
                    } else {
                        schoolText.setVisibility(View.GONE);
                    }
                    schoolText.setText(weibo.getUa_company_name());
                    signText.setText(weibo.getJob());
                    listenNumText.setText(weibo.getAttachVoice().getVoice_listen_num() + "");
                    AppLogger.log("detail weiboNum" + weibo.getAttachVoice().getAttach_name() + "   " + weibo.getAttachVoice().getVoice_listen_num());
                    publishNameText.setText(weibo.getUsername());
                    // Top wins over recommend because it is checked last: recommend 1 with top 1
                    // ends on the top text. Both at 0 hides the label. Other values leave the
                    // label as it was.
                    if (weibo.getAttachVoice().getRecommend() == 1) {
                        operateText.setText("推荐");
                        operateText.setVisibility(View.VISIBLE);
                    } else if (weibo.getAttachVoice().getTop() == 0 && weibo.getAttachVoice().getRecommend() == 0) {
                        operateText.setText("");
                        operateText.setVisibility(View.GONE);
                    }
                    if (weibo.getAttachVoice().getTop() == 1) {
                        operateText.setText("置顶");
                        operateText.setVisibility(View.VISIBLE);
                    }
                    Glide.with(ActivityWeiboDetail.this).load(weibo.getUserface())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideCircleTransform(ActivityWeiboDetail.this))
                            .crossFade()
                            .error(R.drawable.default_user)
                            .placeholder(R.drawable.default_user)
                            .into(republishImage);
                    // Only another user's voice post shows the follow button, styled as followed
                    // or not. This button has no click listener.
                    if (weibo.getUid() != Quareto.getCurrentUser().getUid()) {
                        if (weibo.getFollowing() == 0) {
                            followButton.setBackgroundResource(R.drawable.roundbackground_green_digg);
                            followButton.setText(R.string.fav_add_follow);
                            followButton.setTextColor(getResources().getColor(R.color.title_blue));
                        } else {
                            followButton.setBackgroundResource(R.drawable.roundbackground_fav_true);
                            followButton.setText(R.string.fav_followed);
                            followButton.setTextColor(getResources().getColor(R.color.fav_text_true));
                        }
                    } else {
                        followButton.setVisibility(View.GONE);
                    }

                    //播放
                    voiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            voiceFeedId = weibo.getWeiboId();
                            if (weibo.getAttachVoice().getVoice_type() == 1) {
                                loadVoice(weibo.getWeiboId());
                            } else {
                                if (weibo.getUid() == Quareto.getCurrentUser().getUid()) {
                                    loadVoice(weibo.getWeiboId());
                                } else {
                                    if (weibo.getAttachVoice().isVoice_record()) {
                                        loadVoice(weibo.getWeiboId());
                                    } else {
                                        priceText.setText(weibo.getAttachVoice().getVoice_cost() + "");
                                        pendingVoice = weibo.getAttachVoice();
                                        payDialog.show();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Posts without voice hide the player area and bring the repost image back.
                    voiceBgLayout.setVisibility(View.GONE);
                    transportImage.setVisibility(View.VISIBLE);
                }

                if (weibo.hasFile()) {
                    DynamicInflateForWeibo.addFile(this, fileStub, weibo.getAttachImage(), position);
                } else {
                    fileStub.setVisibility(View.GONE);
                }
                // 判断原微博是否已被转发，则显示原微博内容
                if (weibo.isNullForTranspond() || weibo.getIsRepost() > 0) {
                    if (weibo.getType().equals("weiba_repost")) {
                        DynamicInflateForWeibo.addTransportWeiba(weibaTransportStub, weibo);
                        transportStub.setVisibility(View.GONE);
                    } else {
                        DynamicInflateForWeibo.addTransportWeibo(transportStub, weibo);
                        weibaTransportStub.setVisibility(View.GONE);
                    }

                } else {
                    transportStub.setVisibility(View.GONE);
                    weibaTransportStub.setVisibility(View.GONE);
                }
                hasTransport = true;
            }
            // Address, longitude and latitude must all be present. Otherwise the address row is
            // hidden.
            if (weibo.getAddress() != null && weibo.getLongitude() != null &&
                    weibo.getLatitude() != null) {
                DynamicInflateForWeibo.addAddress(this, addressStub, weibo);
            } else {
                addressLayout.setVisibility(View.GONE);
            }
            // The favorite icon follows the weibo's flag on every redraw.
            collectImage.setImageResource(weibo.isFavorited() ? R.drawable.ic_share_detail_collect_blue : R.drawable.ic_share_detail_collect);
            // A header count of 1 is taken to mean headerView is not in the list yet. The check
            // keeps later redraws from adding it twice, and the adapter is set again after the
            // header is added.
            if (listView.getHeaderViewsCount() == 1) {
                listView.addHeaderView(headerView);
                listView.setAdapter(commentAdapter);
            }
            // Posts closed to comments get a disabled input with a no-permission hint. This branch
            // does not enable it again.
            if (!weibo.isCan_comment()) {
                commentEdit.setEnabled(false);
                commentEdit.setHint("您没有权限发表评论");
            }
            // The full comment text is written only when the count is above zero. showComments and
            // addComment write their own shorter form.
            if (weibo.getCommentCount() > 0) {
                String result = String.format(getResources().getString(R.string.tv_weibo_all_comment), "" + weibo.getCommentCount());
                allCommentText.setText(result);
            }
        }
    }

    public void notifyWeiboChanged() {
        // A broadcast with the action "notify_weibo" and no extras, sent after a comment changes.
        Intent intent = new Intent("notify_weibo");
        sendBroadcast(intent);
    }

    /**
     * Runs its work through runOnUiThread, so any thread may call it. Avatars are filled through
     * diggListLayout.post, so the row's width is read after it has been laid out.
     */
    @Override
    public void showDiggUsers(final ListData<ModelUser> diggUsers) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (weibo.isDigg()) {
                    likeImage.setImageResource(R.drawable.ic_share_detail_like_blue);
                } else {
                    likeImage.setImageResource(R.drawable.ic_share_detail_like);
                }
                // The list is saved back onto the weibo. onDiggResult later edits this same list.
                weibo.setDiggUsers(diggUsers);
                if (diggUsers.size() > 0) {
                    diggUsersLayout.setVisibility(View.VISIBLE);
                    diggListLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            fillDiggAvatars(diggUsers);
                        }
                    });
                } else {
                    diggUsersLayout.setVisibility(View.GONE);
                }
                diggCountText.setText(Integer.toString(weibo.getDiggNum())
                        + "人喜欢了");
            }
        });
    }

    private void fillDiggAvatars(ListData<ModelUser> diggUsers) {
        int width = diggListLayout.getWidth();
        // At most width / 31dp avatars fit (27dp each and a 4dp margin), with integer division; any
        // further digg users are left out. Example: a 620-pixel row at density 2 gives 620 / 62 = 10.
        int count = width / UnitSociax.dip2px(ActivityWeiboDetail.this, 31);
        // Old avatars are removed first, so each redraw replaces the row instead of adding to it.
        diggListLayout.removeAllViews();
        for (int i = 0; i < diggUsers.size() && i < count; i++) {
            ImageView avatar = new ImageView(getApplicationContext());
            final ModelUser user = diggUsers.get(i);
            Glide.with(getApplicationContext())
                    .load(user.getUserface())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(getApplicationContext()))
                    .dontAnimate()
                    .into(avatar);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blocked only when the post is not the current user's and this digg user has
                    // space_privacy 1.
                    if (weibo.getUid() != Quareto.getCurrentUser().getUid() && 1 == user.getSpace_privacy()) {
                        ToastUtil.show(R.string.tip_no_oauth_to_other_home);
                        return;
                    }
                    Intent intent = new Intent(ActivityWeiboDetail.this, ActivityUserInfo_2.class);
                    intent.putExtra("uid", user.getUid());
                    startActivity(intent);
                    if (player != null && player.getPlayWhenReady()) {
                        player.stop();
                    }
                }
            });
            int size = UnitSociax.dip2px(ActivityWeiboDetail.this, 27);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(size, size);
            layoutParams.setMargins(0, 0, SociaxUIUtils.dip2px(getApplicationContext(), 4), 0);
            avatar.setLayoutParams(layoutParams);
            diggListLayout.addView(avatar);
        }
    }

    @Override
    public void showComments(ListData<SociaxItem> commentList) {
        // The count label uses the weibo's total, not the size of the list passed in.
        commentInfoLayout.setVisibility(View.VISIBLE);
        allCommentText.setText("评论 " + weibo.getCommentCount());
        // A null or empty list clears the adapter, sets load state 14 and allows only pull-down.
        // Otherwise the comments go to addData and both directions are allowed.
        if (commentList == null || commentList.size() == 0) {
            commentAdapter.clearData();
            commentAdapter.setLoadState(14);
            refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            commentAdapter.notifyDataSetChanged();
        } else {
            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
            commentAdapter.addData(commentList);
        }
        // The intent's "comment" extra opens a reply to that comment. The flag limits this to the
        // first call.
        if (firstCommentLoad && getIntent().getSerializableExtra("comment") != null) {
            firstCommentLoad = false;
            replyToComment((ModelComment) getIntent().getSerializableExtra("comment"));
        }
    }

    @Override
    public void showLoadError(String message) {
        // Errors are shown only while no weibo is held. Once a post is on screen, failed reloads
        // show nothing.
        if (weibo == null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Result 1 flips the digg state locally. The current user is removed or put first, the count
     * moves by one and the row is redrawn. Example: 5 likes and not yet digged gives 6 with the
     * current user shown first. Any other result shows a failure toast. Either way likeImage is
     * enabled again, undoing the disable in onClick.
     */
    @Override
    public void onDiggResult(final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 1) {
                    dataChanged = true;
                    ListData<ModelUser> diggUsers = weibo.getDiggUsers();
                    if (weibo.isDigg()) {
                        diggUsers.remove(Quareto.getCurrentUser());
                        weibo.setIsDigg(false);
                        weibo.setDiggNum(weibo.getDiggNum() - 1);
                    } else {
                        diggUsers.add(0, Quareto.getCurrentUser());
                        weibo.setIsDigg(true);
                        weibo.setDiggNum(weibo.getDiggNum() + 1);
                    }
                    showDiggUsers(diggUsers);
                } else {
                    Toast.makeText(ActivityWeiboDetail.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
                likeImage.setEnabled(true);
            }
        });
    }

    /**
     * Results -1 and 0 show a failure toast and call updateFavoriteState to flip the flag. On the
     * UI thread that nested runOnUiThread runs at once, so the toast text is chosen before the
     * flip. Result 1 sets dataChanged. collectImage is enabled again in every case.
     */
    @Override
    public void onFavoriteResult(final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == -1 || result == 0) {
                    ToastUtil.showToast(weibo.isFavorited() ? "收藏失败" : "取消收藏失败");
                    updateFavoriteState();
                } else if (result == 1) {
                    dataChanged = true;
                }
                collectImage.setEnabled(true);
            }
        });
    }

    /**
     * Flips the favorite flag and its icon together, so the two stay matched.
     */
    @Override
    public void updateFavoriteState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (weibo.isFavorited()) {
                    collectImage.setImageResource(R.drawable.ic_share_detail_collect);
                    weibo.setFavorited(false);
                } else {
                    collectImage.setImageResource(R.drawable.ic_share_detail_collect_blue);
                    weibo.setFavorited(true);
                }

            }
        });
    }

    /**
     * A non-zero result counts as success and adds the comment locally. Zero rewrites the count
     * label and shows a failure toast. The send button is enabled again and the input reset in
     * both cases.
     */
    @Override
    public void onCommentResult(final int result, final ModelComment comment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result != 0) { // 评论发表成功
                    addComment(comment);
                    dataChanged = true;
                } else {
                    allCommentText.setText("评论 " + weibo.getCommentCount());
                    Toast.makeText(ActivityWeiboDetail.this, "评论发表失败", Toast.LENGTH_SHORT).show();
                }
                sendButton.setEnabled(true);
                resetCommentInput();
            }
        });
    }

    /**
     * Inserts at index 0 in both the adapter and the weibo's own list, creating the list if it is
     * null, so the weibo sent by finish includes the comment. Example: a count of 3 becomes 4 and
     * the label reads with 4.
     */
    public void addComment(ModelComment comment) {
        commentAdapter.addItem(0, comment);
        ListData<SociaxItem> comments = weibo.getCommentList();
        if (comments == null) {
            comments = new ListData<SociaxItem>();
        }
        comments.add(0, comment);
        weibo.setCommentList(comments);
        weibo.setCommentCount(weibo.getCommentCount() + 1);
        allCommentText.setText("评论 " + weibo.getCommentCount());
    }

    /**
     * 绑定各种事件监听器
     */
    private void bindListeners() {
        // A touch on the list collapses the input, except on another user's post that is closed to
        // comments. There, resetCommentInput would replace the no-permission hint with the default
        // one. Returning false leaves the touch to the list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (weibo.getUid() == Quareto.getCurrentUser().getUid() || weibo.isCan_comment()) {
                    resetCommentInput();
                }
                return false;
            }
        });
        commentEdit.addTextChangedListener(commentWatcher);
        // While focused, the bar shows the face and send buttons and hides the sociax bar. Losing
        // focus hides only the face button.
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    faceButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                    sociaxLayout.setVisibility(View.GONE);
                } else {
                    faceButton.setVisibility(View.GONE);
                }
            }
        });
        // Touching the input while the face panel is open swaps the panel back to the keyboard.
        // Returning false lets the EditText still take the touch.
        commentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (faceView.getVisibility() == View.VISIBLE) {
                    faceView.setVisibility(View.GONE);
                    faceButton.setImageResource(R.drawable.face_bar);
                    UnitSociax.showSoftKeyborad(v.getContext(), commentEdit);
                }
                return false;
            }
        });
        faceButton.setOnClickListener(this);
        // Blank or whitespace-only text only shows a toast. Otherwise the button is disabled until
        // onCommentResult enables it. The trimmed text and replyComment are passed to the
        // presenter before resetCommentInput clears them.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (commentEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(ActivityWeiboDetail.this, "您还没写评论哦", Toast.LENGTH_SHORT).show();
                } else {
                    view.setEnabled(false);
                    presenter.sendComment(weibo, commentEdit.getText().toString().trim(), replyComment);
                    // 清空数据
                    resetCommentInput();
                }
            }
        });
        likeImage.setOnClickListener(this);
        collectImage.setOnClickListener(this);
        transportImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        // The row id is used as the adapter index. Header rows report a negative id, which the id
        // >= 0 check skips.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                if (commentAdapter.getDataSize() > 0 && id >= 0) {
                    ModelComment comment = (ModelComment) commentAdapter
                            .getItemAt((int) id);
                    showCommentMenu(comment);
                }
            }
        });
    }

    /**
     * Returns the bar to its idle look: default hint, empty text, no tag, face panel and send
     * button hidden, sociax bar shown, keyboard down and no reply target. It runs from finish,
     * after a send, on list touches and after onCommentResult.
     */
    private void resetCommentInput() {
        commentEdit.clearFocus();
        commentEdit.setHint(getResources().getString(R.string.comment_hint_edit));
        commentEdit.setText("");
        commentEdit.setTag(null);
        sociaxLayout.setVisibility(View.VISIBLE);
        faceButton.setVisibility(View.GONE);
        faceView.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        SociaxUIUtils.hideSoftKeyboard(ActivityWeiboDetail.this,
                commentEdit);
        replyComment = null;
    }

    /**
     * The comment the open menu acts on. It is set before the dialog is built, and the dialog's
     * click listener reads it.
     */
    ModelComment selectedComment = null;

    private void showCommentMenu(ModelComment comment) {
        // The comment uid is a string, parsed to compare with the current user; a non-numeric uid
        // makes parseInt throw NumberFormatException.
        boolean isMine = (Integer.parseInt(comment.getUid()) == Quareto.getCurrentUser()
                .getUid());
        selectedComment = comment;

        List<String> strings = new ArrayList<String>();
        // The first entry is delete for the user's own comments and reply for others; copy and
        // cancel follow.
        if (isMine) {
            strings.add("删除");
        } else {
            strings.add("评论");
        }
        strings.add("复制");
        strings.add("取消");

        showCommentMenuDialog(strings);
    }

    ListDialog.Builder commentMenuDialog = null;
    private ListDialog.Builder weiboMenuDialog;

    private void showCommentMenuDialog(List<String> strings) {
        commentMenuDialog = new ListDialog.Builder(ActivityWeiboDetail.this);
        commentMenuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 checks ownership again because its meaning depends on it. Position 1
                // copies the text. Position 2, cancel, only closes the dialog.
                if (position == 0) {
                    if (Integer.parseInt(selectedComment.getUid()) == Quareto
                            .getCurrentUser().getUid()) {
                        deleteComment(selectedComment);
                    } else {
                        if (!weibo.isCan_comment()) {
                            ToastUtil.show(R.string.tip_no_oauth_to_comment_weibo);
                            return;
                        }
                        replyToComment(selectedComment);
                    }
                } else if (position == 1) {
                    UnitSociax.copy(selectedComment.getContent(),
                            ActivityWeiboDetail.this);
                }
                commentMenuDialog.dismiss();
            }
        });
        commentMenuDialog.show(strings);
    }

    /**
     * Focuses the input and sets the reply target. The hint names the comment's remark, or its
     * uname when the remark is empty. The keyboard is asked for 100 ms later through
     * commentLayout.postDelayed.
     */
    private void replyToComment(ModelComment comment) {
        commentEdit.requestFocus();
        commentEdit.setVisibility(View.VISIBLE);
        replyComment = comment;
        if (!TextUtils.isEmpty(comment.getRemark())) {
            commentEdit.setHint(String.format(getString(R.string.comment_format_reply), comment.getRemark()));
        } else {
            commentEdit.setHint(String.format(getString(R.string.comment_format_reply), comment.getUname()));
        }
        commentEdit.setSelection(commentEdit.length());
        commentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                SociaxUIUtils.showSoftKeyborad(ActivityWeiboDetail.this, commentEdit);
            }
        }, 100);
    }

    /**
     * The icon stays disabled until onFavoriteResult enables it, so taps cannot stack requests.
     */
    protected void toggleFavorite() {
        collectImage.setEnabled(false);
        presenter.favoriteWeibo(weibo);
    }

    /**
     * 获取Intent对象中的数据
     */
    private void parseIntent() {
        // weibo_id is read first. A full "weibo" extra then overrides it with its own id. A
        // resulting 0 shows an error toast and finishes. position defaults to 0.
        if (getIntent().hasExtra("weibo_id")) {
            weiboId = getIntent().getIntExtra("weibo_id", 0);
        }
        if (getIntent().hasExtra("weibo")) {
            weibo = (ModelWeibo) getIntent().getSerializableExtra("weibo");
            if (weibo != null) {
                weiboId = weibo.getWeiboId();
            }
        }
        if (weiboId == 0) {
            Toast.makeText(this, "读取错误", Toast.LENGTH_SHORT).show();
            finish();
        }
        position = getIntent().getIntExtra("position", 0);
    }


    /**
     * 初始化View
     */
    private void initView() {
        // The player is made before any view lookup. playVoice also makes one if it is null.
        initPlayer();
        System.out.println("initView()");
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        backImage = (ImageView) findViewById(R.id.iv_back);
        shareImage = (ImageView) findViewById(R.id.iv_share);
        // Reads the weibo taken from the intent; opened with only weibo_id there is none yet.
        if (weibo != null && weibo.hasVoice()) {
            shareImage.setImageResource(R.drawable.ico_more_white);
        }
        userHeadImage = (ImageView) findViewById(R.id.tv_title_center);

        emptyLayout = (EmptyLayout) findViewById(R.id.error_layout);
        emptyLayout.setNoDataContent(getResources().getString(R.string.empty_user_comment));

        // The header is inflated with no parent. Its views are found through headerView until
        // showWeibo adds it to the list.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_activity_weibo_detail, null);
        //私人定制 start
        listenNumText = (TextView) headerView.findViewById(R.id.record_list_num);
        publishNameText = (TextView) headerView.findViewById(R.id.record_publish_name);
        operateText = (TextView) headerView.findViewById(R.id.record_list_operate);
        schoolText = (TextView) headerView.findViewById(R.id.record_school);
        signText = (TextView) headerView.findViewById(R.id.record_sign);
        followButton = (TextView) headerView.findViewById(R.id.record_follow);
        voiceContainerLayout = (RelativeLayout) headerView.findViewById(R.id.record_voice_rll);
        voiceTimeText = (TextView) headerView.findViewById(R.id.record_list_time);
        voicePriceText = (TextView) headerView.findViewById(R.id.record_list_price);
        voicePlayImage = (ImageView) headerView.findViewById(R.id.record_list_voice);
        voiceLayout = (RelativeLayout) headerView.findViewById(R.id.record_voice_rl);
        republishImage = (RoundedImageView) headerView.findViewById(R.id.record_republish_img);
        progressBar = (ProgressBar) headerView.findViewById(R.id.play_progress);
        voiceBgLayout = (LinearLayout) headerView.findViewById(R.id.voice_rl);
        ((ImageView) headerView.findViewById(R.id.iv_weibo_user_head)).setVisibility(View.GONE);
        //私人定制 end
        unameLayout = (LinearLayout) findViewById(R.id.ll_uname_adn);
        imageLayout = (LinearLayout) findViewById(R.id.ll_image);
        gridView = (GridView) findViewById(R.id.gv_weibo);

        userNameText = (TextView) headerView.findViewById(R.id.tv_weibo_user_name);
        // The header's copy replaces the activity-level lookups of unameLayout, imageLayout and
        // gridView made just above.
        unameLayout = (LinearLayout) headerView.findViewById(R.id.ll_uname_adn);
        userAvatarImage = (ImageView) headerView.findViewById(R.id.iv_weibo_user_head);

        unit = new UnitSociax(this);
        contentText = (TextView) headerView.findViewById(R.id.tv_weibo_content);

        imageFrame = (FrameLayout) headerView.findViewById(R.id.rl_image);
        weiboImage = (ImageView) headerView.findViewById(R.id.iv_weibo_image);
        gridView = (GridView) headerView.findViewById(R.id.gv_weibo);
        mediaLayout = (LinearLayout) headerView.findViewById(R.id.ll_media);
        imageLayout = (LinearLayout) headerView.findViewById(R.id.ll_image);
        addressLayout = (LinearLayout) headerView.findViewById(R.id.ll_address);

        diggUsersLayout = (LinearLayout) headerView.findViewById(R.id.ll_digg_users);
        diggUsersLayout.setOnClickListener(this);
        diggInfoLayout = (LinearLayout) headerView.findViewById(R.id.ll_digg_info);
        digImage = (ImageView) headerView.findViewById(R.id.iv_dig);
        diggListLayout = (LinearLayout) headerView.findViewById(R.id.ll_digglist);
        diggCountText = (TextView) headerView.findViewById(R.id.tv_weibo_diggcount);
        commentInfoLayout = (LinearLayout) headerView.findViewById(R.id.ll_comment_info);
        allCommentText = (TextView) headerView.findViewById(R.id.tv_all_comment);

        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        refreshList.setOnRefreshListener(this);
        // Both pull directions start on. onCommentsLoaded and showComments narrow this once
        // comments are known.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        listView = refreshList.getRefreshableView();
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.bg_ios)));
        listView.setDividerHeight(UnitSociax.dip2px(ActivityWeiboDetail.this, 0.5f));
        fromText = (TextView) headerView.findViewById(R.id.tv_weibo_from);
        ctimeText = (TextView) headerView.findViewById(R.id.tv_weibo_ctime);
        transportLayout = (LinearLayout) headerView.findViewById(R.id.ll_transport);
        arrowImage = (ImageView) headerView.findViewById(R.id.iv_arrow);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        moreLayout = (RelativeLayout) findViewById(R.id.rl_more);

        // Built on the main thread, so the background delete in deleteComment reports back on it.
        messageHandler = new MessageHandler();
        sociaxLayout = (LinearLayout) findViewById(R.id.ll_sociax);
        commentEdit = (EditText) findViewById(R.id.et_comment);
        commentEdit.clearFocus();
        sendButton = (Button) findViewById(R.id.btn_send_comment);
        faceButton = (ImageView) findViewById(R.id.img_face);
        likeImage = (ImageView) findViewById(R.id.iv_dig);
        collectImage = (ImageView) findViewById(R.id.iv_collect);
        transportImage = (ImageView) findViewById(R.id.iv_transport);
        faceView = (ListFaceView) findViewById(R.id.face_view);
        // The face panel is tied to commentEdit, where picked faces are inserted.
        faceView.initSmileView(commentEdit);

        commentData = new ListData<>();
        // The adapter takes weiboId here, so parseIntent must run first. It is set on the list now
        // and set again after showWeibo adds the header.
        commentAdapter = new WeiboCommentAdapter(this, commentData, weiboId);
        commentAdapter.setType("weibo");
        listView.setAdapter(commentAdapter);

        // 分享已经被删除
        postDeleteText = (TextView) headerView.findViewById(R.id.tv_post_is_delete);
        postNoDeleteLayout = (LinearLayout) headerView.findViewById(R.id.ll_post_no_delete);
        fromWeiboLayout = (LinearLayout) headerView.findViewById(R.id.ll_from_weibo_content);
        fromWeibaLayout = (LinearLayout) headerView.findViewById(R.id.ll_from_weiba_content);
        postTitleText = (TextView) headerView.findViewById(R.id.tv_post_title);
        postContentText = (TextView) headerView.findViewById(R.id.tv_post_content);
        postFromText = (TextView) headerView.findViewById(R.id.tv_post_from);

        appendWeibo = new AppendWeibo(this);

        // unameStub comes from the activity layout; every other stub comes from the header.
        unameStub = (ViewStub) findViewById(R.id.stub_uname_adn);
        weibaStub = (ViewStub) headerView.findViewById(R.id.stub_weiba);
        imageStub = (ViewStub) headerView.findViewById(R.id.stub_image);
        imageGroupStub = (ViewStub) headerView.findViewById(R.id.stub_image_group);
        mediaStub = (ViewStub) headerView.findViewById(R.id.stub_media);
        fileStub = (ViewStub) headerView.findViewById(R.id.stub_file);
        addressStub = (ViewStub) headerView.findViewById(R.id.stub_address);
        addFollowStub = (ViewStub) headerView.findViewById(R.id.stub_add_follow);
        transportStub = (ViewStub) headerView.findViewById(R.id.stub_transport);
        weibaTransportStub = (ViewStub) headerView.findViewById(R.id.stub_weiba_transport);

    }

    public void initPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        // Uses the ExoPlayer 2 factory with an adaptive track selector and default bandwidth
        // meter. No listener is attached here.
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(trackSelectionFactory));
    }

    /**
     * Builds an extractor media source for the URL and prepares the shared player with it. The
     * player starts as soon as it is ready. Each call replaces the source the player had.
     */
    public void playVoiceUrl(String url) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // 创建传入ExoPlayer的源
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "yourApplicationName"), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        Uri voiceUri = Uri.parse(url);
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(voiceUri, dataSourceFactory, extractorsFactory, null, null);

        player.prepare(mediaSource);
        player.setPlayWhenReady(true);

    }


    /**
     * Maps player states onto the voice UI. READY hides the loading view and starts the icon's
     * frame animation. ENDED stops it, restores the idle icon and clears playWhenReady, so the
     * next playVoice call starts over instead of pausing.
     */
    public class PlaybackStateListener implements ExoPlayer.EventListener {
        private View loadingView;
        private ImageView playIcon;

        public PlaybackStateListener(View loadingView, ImageView playIcon) {
            this.loadingView = loadingView;
            this.playIcon = playIcon;
        }


        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroup, TrackSelectionArray trackSelection) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i("onPlayerStateChanged", "onPlayerStateChanged: playWhenReady = " + String.valueOf(playWhenReady)
                    + " playbackState = " + playbackState);
            switch (playbackState) {
                case ExoPlayer.STATE_IDLE:
                    Log.i("onPlayerStateChanged", "ExoPlayer idle!");
                    break;

                case ExoPlayer.STATE_BUFFERING:
                    Log.i("onPlayerStateChanged", "Playback buffering!");
                    break;

                case ExoPlayer.STATE_READY:
                    Log.i("onPlayerStateChanged", "ExoPlayer ready! pos: ");
                    playIcon.setImageResource(R.drawable.record_play_l_process);
                    // The cast needs record_play_l_process to be an AnimationDrawable. The stored
                    // animation is what the pay dialog, playVoice and onPause stop later.
                    playAnimation = (AnimationDrawable) playIcon.getDrawable();
                    loadingView.setVisibility(View.GONE);
                    playAnimation.start();

                    break;

                case ExoPlayer.STATE_ENDED:
                    Log.i("onPlayerStateChanged", "Playback ended!");
                    loadingView.setVisibility(View.GONE);
                    // Relies on READY having set playAnimation earlier in the same playback.
                    playAnimation.stop();
                    playIcon.setImageResource(R.drawable.chat_yuyin_three);
                    player.setPlayWhenReady(false);   // 播完即停，下次点击重新播放
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
        }

        @Override
        public void onPositionDiscontinuity() {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }


    }

    /**
     * Asks the server for a listen of feedId and reads the reply by voiceState. In state 0, status
     * 1 plays and marks the voice bought, and status 0 opens the pay dialog. In state 1, status 1
     * closes the dialog, returns to state 0 and plays, and status 0 turns the dialog into its
     * top-up look. onError does nothing.
     */
    private void loadVoice(int feedId) {

        System.out.println("1 feedId =" + feedId);

        Api.WeiboApi voiceApi = new Api.WeiboApi();
        voiceApi.listenVoice(feedId + "", new ApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                System.out.println(data.toString());
                try {
                    JSONObject obj = new JSONObject(data.toString());
                    int status = obj.getInt("status");
                    if (voiceState == 0) {
                        if (status == 1) {
                            JSONObject dataJSONObject = obj.getJSONObject("data");
                            // The icon is found through the activity, which only works once
                            // showWeibo has put the header into the list.
                            ImageView imageView = (ImageView) findViewById(R.id.record_list_voice);
                            voiceStarted = false;
                            playVoice(dataJSONObject.getString("voice_url"), imageView);
                            if (pendingVoice != null) {
                                pendingVoice.setVoice_record(true);
                            }
                            // Marking both the pending voice and the shown attachment as bought
                            // lets later taps skip the dialog. dataChanged makes finish report it.
                            weibo.getAttachVoice().setVoice_record(true);
                            dataChanged = true;
                        } else if (status == 0) {
                            payDialog.show();
                        }
                    } else if (voiceState == 1) {
                        if (status == 1) {
                            payDialog.dismiss();
                            voiceState = 0;
                            JSONObject dataJSONObject = obj.getJSONObject("data");
                            ImageView imageView = (ImageView) findViewById(R.id.record_list_voice);
                            voiceStarted = false;
                            playVoice(dataJSONObject.getString("voice_url"), imageView);
                            if (pendingVoice != null) {
                                pendingVoice.setVoice_record(true);
                            }
                            weibo.getAttachVoice().setVoice_record(true);
                            dataChanged = true;
                        } else if (status == 0) {
                            integralYesLayout.setVisibility(View.GONE);
                            integralNoLayout.setVisibility(View.VISIBLE);
                            sureButton.setText("去充值");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
            }
        });
    }

    /*
    记录删除
     */
    private void showWeiboMenu(List<String> strings) {
        // The only action is position 0, delete, which opens the confirm dialog; any choice closes
        // the menu.
        weiboMenuDialog = new ListDialog.Builder(ActivityWeiboDetail.this);
        weiboMenuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    showDeleteDialog();
                }
                weiboMenuDialog.dismiss();
            }
        });
        weiboMenuDialog.show(strings);
    }

    private void showDeleteDialog() {
        // A new handler is made on the UI thread for each confirm dialog. It is stored in the
        // field the worker thread reads.
        deleteHandler = new DeleteHandler();

        AlertDialogBuilder.DialogBuilder dialog = new AlertDialogBuilder.DialogBuilder(
                this);
        dialog.setMessage("确认删除?", 16);
        dialog.setTitle(null, 0);
        dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The worker sets arg1 1 when RecordClassifyApi.deleteWeibo returns, with its
                // result in obj, and 2 on an API or JSON error. DeleteHandler decides from that.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Message msg = deleteHandler.obtainMessage();
                        try {
                            msg.what = 20;
                            Api.RecordClassifyApi weiboapi = new Api.RecordClassifyApi();
                            msg.obj = weiboapi.deleteWeibo(weibo);
                            msg.arg1 = 1;
                        } catch (ApiException e) {
                            msg.arg1 = 2;

                            e.printStackTrace();
                        } catch (JSONException e) {
                            msg.arg1 = 2;
                            e.printStackTrace();
                        }
                        deleteHandler.sendMessage(msg);
                    }
                }).start();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /*
    以下内容为记录播放开始
     */

    //播放

    private void playVoice(String url, ImageView imageView) {
        if (player == null) {
            initPlayer();
        }
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            if (playAnimation != null) {
                playAnimation.stop();
            }
            imageView.setImageResource(R.drawable.chat_yuyin_three);
        } else {
            player.stop();
            String path = VoiceUrlCache.getInstance(this).getPlayUrl(url);
            playVoiceUrl(path);
            // One listener, made at the first start, bound to the progress bar and to the icon
            // passed in, serves every later start.
            if (playbackListener == null) {
                playbackListener = new PlaybackStateListener(progressBar, imageView);
                player.addListener(playbackListener);
            }
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Only the animation and icon are reset here; the player is left as it is.
        if (playAnimation != null) {
            playAnimation.stop();
            ImageView imageView = (ImageView) findViewById(R.id.record_list_voice);
            imageView.setImageResource(R.drawable.chat_yuyin_three);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released before the references are cleared. The EventBus
        // registration from onCreate ends here.
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        playbackListener = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Built on the main thread in initView. Every message first ends the pull-to-refresh state,
     * then acts on its what code.
     */
    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshList.onRefreshComplete();
            // 监听消息队列
            switch (msg.what) {
                // Draws the diggUsers field, a ModelDiggUser list, as a row of 27dp avatars. arg1
                // 33, a null list or an empty list hides the row and its arrow instead.
                case 31:
                    if (msg.arg1 == 33 || diggUsers == null
                            || diggUsers.size() == 0) {
                        diggListLayout.setVisibility(View.GONE);
                        arrowImage.setVisibility(View.GONE);
                        break;
                    }
                    diggListLayout.removeAllViews();
                    for (int i = 0; i < diggUsers.size(); i++) {
                        final ModelDiggUser diggUser = diggUsers.get(i);
                        ImageView avatar = new ImageView(getApplicationContext());
                        avatar.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (weibo.getUid() != Quareto.getCurrentUser().getUid() && 1 == diggUser.getSpace_privacy()) {
                                    ToastUtil.show(R.string.tip_no_oauth_to_other_home);
                                    return;
                                }
                                Intent intent = new Intent(
                                        ActivityWeiboDetail.this,
                                        ActivityUserInfo_2.class);
                                intent.putExtra("uid",
                                        diggUser.getUid());
                                startActivity(intent);
                                if (player != null && player.getPlayWhenReady()) {
                                    player.stop();
                                }
                            }
                        });
                        Glide.with(getApplicationContext())
                                .load(diggUsers.get(i).getAvatar())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new GlideCircleTransform(getApplicationContext()))
                                .crossFade()
                                .into(avatar);
                        int size = UnitSociax.dip2px(ActivityWeiboDetail.this, 27);
                        LinearLayout.LayoutParams layoutParams =
                                new LinearLayout.LayoutParams(size, size);
                        layoutParams.setMargins(0, 0, SociaxUIUtils.dip2px(getApplicationContext(), 4), 0);
                        avatar.setLayoutParams(layoutParams);
                        diggListLayout.addView(avatar);
                    }
                    diggListLayout.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.VISIBLE);
                    break;
                // A comment succeeded when arg1 is 1: the count goes up, the label uses the full
                // comment format, comments reload and a change is broadcast. The send button is
                // enabled again either way.
                case 16:
                    sendButton.setEnabled(true);
                    commentEdit.setTag(null);
                    if (msg.arg1 == 1) {
                        Toast.makeText(ActivityWeiboDetail.this, "评论成功", Toast.LENGTH_SHORT).show();
                        // 隐藏软键盘
                        SociaxUIUtils.hideSoftKeyboard(
                                ActivityWeiboDetail.this, commentEdit);
                        weibo.setCommentCount(weibo.getCommentCount() + 1);
                        allCommentText.setText("全部评论(" + weibo.getCommentCount() + ")");
                        commentEdit.setText("");
                        if (commentAdapter != null) {
                            commentAdapter.reloadData();
                        }
                        notifyWeiboChanged();
                        dataChanged = true;
                    } else {
                        Toast.makeText(ActivityWeiboDetail.this, "评论失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Sent by deleteComment. arg1 1 removes the comment from the adapter and from the
                // weibo's list, lowers the count, redraws the post and broadcasts the change.
                case 12:
                    if (msg.arg1 == 0) {
                        Toast.makeText(ActivityWeiboDetail.this, "操作失败", Toast.LENGTH_SHORT).show();
                    } else {
                        commentAdapter.removeItem((ModelComment) msg.obj);
                        weibo.setCommentCount(weibo.getCommentCount() - 1);
                        allCommentText.setText("评论 " + weibo.getCommentCount());
                        weibo.getCommentList().remove(msg.obj);
                        showWeibo(weibo);
                        dataChanged = true;
                        notifyWeiboChanged();
                    }
                    break;
                // Only marks the data as changed and broadcasts; nothing on screen is redrawn.
                case 29:
                    dataChanged = true;
                    notifyWeiboChanged();
                    break;
            }
        }
    }

    protected MessageHandler messageHandler;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_face:

                // The face button switches between the keyboard and the face panel, changing its
                // own icon to show which one is next.
                if (faceView.getVisibility() == View.VISIBLE) {
                    SociaxUIUtils.showSoftKeyborad(this, commentEdit);
                    faceButton.setImageResource(R.drawable.face_bar);
                    faceView.setVisibility(View.GONE);

                } else {
                    SociaxUIUtils.hideSoftKeyboard(this,
                            commentEdit);
                    faceButton.setImageResource(R.drawable.key_bar);
                    faceView.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.iv_back: {
                this.finish();
            }
            break;
            case R.id.iv_share: {
                // Voice posts get a delete/cancel menu. Other posts use the shared WeiboMoreMenu,
                // made once and anchored to the comment bar.
                ModelVoice voice = weibo.getAttachVoice();
                if (weibo.hasVoice() && voice != null) {
                    List<String> strings = new ArrayList<>();
                    strings.add("删除");
                    strings.add("取消");
                    showWeiboMenu(strings);
                } else {
                    if (moreMenu == null) {
                        moreMenu = new WeiboMoreMenu(this, weibo);
                    }
                    moreMenu.show(commentLayout, weibo);
                }
            }
            break;
            case R.id.iv_dig: {
                // Disabled until onDiggResult enables it, so one request is in flight at a time.
                likeImage.setEnabled(false);
                presenter.diggWeibo(weibo);
            }
            break;
            case R.id.iv_collect:
                if (weibo != null) {
                    toggleFavorite();
                }
                break;
            case R.id.iv_transport:
                // Repost is refused with a toast while no weibo is loaded. Otherwise it reuses the
                // same WeiboMoreMenu as share.
                if (weibo == null) {
                    Toast.makeText(this, "操作已阻止", Toast.LENGTH_SHORT).show();
                } else {
                    if (moreMenu == null) {
                        moreMenu = new WeiboMoreMenu(this, weibo);
                    }
                    moreMenu.showRepost();
                }
                break;
            case R.id.ll_digg_users: {
                Intent intent = new Intent(this, ActivitySearchUser.class);
                // Opens the digg user list as type 400 for this weiboId and stops audio that is
                // playing.
                intent.putExtra("type", 400);
                intent.putExtra("title", "点赞列表");
                intent.putExtra("weibo_id", weiboId);
                startActivity(intent);
                if (player != null && player.getPlayWhenReady()) {
                    player.stop();
                }
            }
            break;
        }
    }

    /**
     * Delete confirmation for the whole weibo. It acts only on what 20; only arg1 1 with a
     * ModelBackMessage status of 1 counts as deleted, anything else shows the failure. On success
     * the weibo is dropped from the local cache and the screen closes.
     */
    class DeleteHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20:
                    if (msg.arg1 == 1) {
                        if (((ModelBackMessage) msg.obj).getStatus() == 1) {
                            Toast.makeText(ActivityWeiboDetail.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // On success the post is dropped from the ALL_WEIBO cache before the
                            // screen closes.
                            WeiboCache.getInstance(Api.context,
                                    ListData.DataType.ALL_WEIBO).deleteWeibo(weibo);
                            if (commentAdapter != null) {
                                commentAdapter.removeItemAt(position);
                            }
                            finish();
                        } else {
                            Toast.makeText(ActivityWeiboDetail.this, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ActivityWeiboDetail.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    // 评论框输入的watcher
    private TextWatcher commentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Non-empty text gives the send button its blue style and makes it clickable. Empty
            // text gives the gray style and makes it unclickable.
            if (s.length() > 0) {
                sendButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.roundbackground_blue_chat_item));
                sendButton.setClickable(true);
            } else {
                sendButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.roundbackground_gray_chat_item));
                sendButton.setClickable(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // 表情监听事件
    protected ListFaceView.FaceAdapter faceAdapter = new ListFaceView.FaceAdapter() {

        // Inserts "[resId]" at the cursor: the text before start, then the token, then the text
        // from end on. The result goes through showContentFaceView, is set back, and the cursor
        // moves past the token. Example: "ab|c" with resId "smile" gives "ab[smile]c" with the
        // cursor at 2 + 7 = 9.
        @Override
        public void doAction(int type, String resId) {
            EditText editText = commentEdit;
            int start = editText.getSelectionStart();
            int end = editText.getSelectionStart();
            String insertText = "[" + resId + "]";
            String ed = editText.getText().toString();
            SpannableStringBuilder sp = new SpannableStringBuilder();
            sp.append(ed, 0, start);
            sp.append(insertText);
            sp.append(ed, end, ed.length());
            UnitSociax.showContentFaceView(ActivityWeiboDetail.this, sp);
            editText.setText(sp, TextView.BufferType.SPANNABLE);
            editText.setSelection(start + insertText.length());
            Log.v("Tag", editText.getText().toString());
        }
    };

    protected LinearLayout transportLayout;
    public ImageView voicePlayImage;
    protected Button sendButton;
    protected ImageView faceButton;
    protected ListFaceView faceView;
    /**
     * Set to true on every draw that is not a weiba_post.
     */
    boolean hasTransport = false;


    @Subscribe
    public void updateWeibo(ModelWeiboEvent event) {
        // Only events about an equal weibo are used, and only their favorite flag is copied. The
        // activity's own finish posts such events as well.
        if (event.weibo != null && event.weibo.equals(weibo)) {
            weibo.setFavorited(event.weibo.isFavorited());
            collectImage.setImageResource(weibo.isFavorited() ? R.drawable.ic_share_detail_collect_blue : R.drawable.ic_share_detail_collect);
        }
    }

    public TextView postDeleteText;
    public LinearLayout postNoDeleteLayout;
    public LinearLayout fromWeiboLayout;
    public LinearLayout fromWeibaLayout;
    public TextView postContentText;
    public TextView postFromText;
    /**
     * Anchors the keyboard delay in replyToComment and the more menu opened from share and repost.
     */
    public LinearLayout commentLayout;
}
