/*
 * Shows a web page named by the launching intent in a WebView and, when the intent carries a
 * non-zero id, a paged comment list with an input bar below it. onCreate reads the extras, builds
 * the views and listeners, then either hands an audio or video URL to another app and closes, or
 * loads the page. Each time page progress reaches 100, the first page of comments is fetched.
 * lastCommentId is the paging cursor shared by first load, pull-up paging, delete and send: 0 asks
 * for the first page, otherwise it holds the id of the last comment received. Tapping a comment
 * stores it in selectedComment and opens an options dialog whose first entry deletes the user's
 * own comment or sets the reply fields read by the send button.
 */
package com.quareto.sociax.t4.android.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.phonechain.www.R;
import com.quareto.sociax.t4.adapter.CommentListAdapter;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.dialog.ShareDialog;
import com.quareto.sociax.t4.android.dialog.ListDialog;
import com.quareto.sociax.t4.android.img.ImageUtil;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.util.AppLogger;
import com.quareto.sociax.t4.model.InfomationCommentModel;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.activity.widget.ListFaceView;
import com.quareto.sociax.unit.SociaxUIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NetActivity extends QuaretoAbscractActivity {

    /**
     * Set up by loadWebPage and driven by the activity lifecycle methods below, which all assume
     * it was found in initViews.
     */
    private WebView mView = null;
    private Intent intent = null;
    /**
     * Normalized by readIntentExtras to start with "http" before it is used to open media or load
     * the page.
     */
    private String url = null;
    /**
     * Item id whose comments are loaded and posted to; zero hides the comment list and input bar
     * in initViews.
     */
    private int id = 0;
    private ImageView back = null;

    private ImageView faceButton;
    private EditText commentEdit;
    private ListView commentListView;
    private Button sendButton;
    private ProgressBar loadProcessBar;
    private TextView tv_title;
    private TextView recieve_title;
    private ListFaceView faceView;
    private TextView no_data_tv;

    private PullToRefreshScrollView mPullToRefreshScrollView;

    private RelativeLayout ll_sendcomment;

    private int flag = 0;// 非0时用网页标题更新顶部标题

    private final Handler handler = new Handler();

    /**
     * Image URL from the intent, passed to each ShareDialog built after a comment load.
     */
    private String imageUrl;
    /**
     * Null until the first successful comment load, and rebuilt on every load from the returned
     * url and subject.
     */
    private ShareDialog shareDialog;

    private Toolbar toolbar;

    /**
     * Order matters: readIntentExtras must run before initViews, which reads id to show or hide
     * the comment area, and openMediaIfNeeded needs the normalized url.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState);

        readIntentExtras();
        initViews();
        initListeners();

        // When the URL was handed off as media, the activity has already finished and the WebView
        // is never loaded.
        if (!openMediaIfNeeded(url)) {
            loadWebPage();
        }
    }

    /**
     * Extras that are missing keep the defaults: url null, flag and id 0.
     */
    public void readIntentExtras() {
        intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            flag = intent.getIntExtra("flag", 0);
            id = intent.getIntExtra("id", 0);
            imageUrl = intent.getStringExtra("image");
        }
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = String.format("http://%s", url);
            }
        }
    }

    /**
     * Returns true only when the MIME type guessed from the URL starts with "audio" or "video";
     * then it starts an ACTION_VIEW intent with that type and finishes this activity. Empty URLs
     * return false.
     */
    private boolean openMediaIfNeeded(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String mime = ImageUtil.getMimeType(url);
        if (mime.startsWith("audio") || mime.startsWith("video")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mime);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Ownership is decided by comparing the comment's uid, parsed as an int, with the current
     * user's uid. The options list puts delete (own) or reply (others) at position 0, copy at 1
     * and cancel at 2, matching the positions handled in showOptions.
     */
    private void showCommentMenu(ModelComment comment) {

        boolean isMine = Integer.parseInt(comment.getUid()) == Quareto.getCurrentUser().getUid();
        // Stored in a field because the dialog listener in showOptions reads it later.
        selectedComment = comment;

        List<String> options = new ArrayList<>();
        if (isMine) {
            options.add("删除");
        } else {
            options.add("评论");
        }
        options.add("复制");
        options.add("取消");
        showOptions(options);
    }


    /**
     * Items inflated here are handled by the toolbar click listener set in initToolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.enterprise_menu, menu);
        return true;
    }

    /**
     * Clears the toolbar title, installs the toolbar as the support action bar and sets its
     * navigation icon.
     */
    private void initToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        openOptionsMenu();
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.title);
        tvTitle.setText(" ");
        initToolbarNavigation(toolbar, R.drawable.img_back);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // 分享对话框在评论加载完成后才创建
                if (shareDialog != null) {
                    // Every menu item opens the same share dialog, anchored on the comment bar
                    // with an empty ModelWeibo; returning true consumes the click.
                    shareDialog.show(ll_sendcomment, new ModelWeibo());
                }
                return true;
            }
        });
    }

    /**
     * Finds the views, shows the comment area only for a non-zero id, and wires pull-to-refresh,
     * comment taps and the emoji panel toggle.
     */
    public void initViews() {

        initToolbar();
        commentEdit = (EditText) findViewById(R.id.et_comment);
        sendButton = (Button) findViewById(R.id.btn_send_comment);
        mView = (WebView) findViewById(R.id.wv_net);
        back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.title);
        loadProcessBar = (ProgressBar) findViewById(R.id.pb_bar);
        commentListView = (ListView) findViewById(R.id.net_listview);
        recieve_title = (TextView) findViewById(R.id.recieve_tv);
        faceView = (ListFaceView) findViewById(R.id.face_view);
        ll_sendcomment = (RelativeLayout) findViewById(R.id.ll_send_comment);

        faceView.initSmileView(commentEdit);
        faceButton = (ImageView) findViewById(R.id.img_face);

        no_data_tv = (TextView) findViewById(R.id.no_data_tv);

        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_scroll_view);

        if (id != 0) {
            commentListView.setVisibility(View.VISIBLE);
            ll_sendcomment.setVisibility(View.VISIBLE);
        } else {
            commentListView.setVisibility(View.GONE);
            ll_sendcomment.setVisibility(View.GONE);
        }

        // Starts with both pull directions; loadComments narrows this to pull-down only when no
        // comments come back.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        //刷新评论
                        loadComments();
                    }

                    // Pulling up loads the next page only when the cursor is not 1. When it is 1,
                    // no request is sent and the indicator is closed at once. Without
                    // onRefreshComplete the pull-up spinner would stay visible. Before a first
                    // load has made the adapter, the first page is loaded instead.
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        //评论加载
                        if (commentAdapter == null) {
                            loadComments();
                        } else if (lastCommentId != 1) {
                            loadMoreComments();
                        } else {
                            mPullToRefreshScrollView.onRefreshComplete();
                            ToastUtil.showToast(NetActivity.this, "没有更多评论了");

                        }


                    }
                });

        // The keyboard starts hidden so the page is visible first.
        SociaxUIUtils.hideSoftKeyboard(this, commentEdit);

        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Id, uid, name and text are copied into the new comment. Those are the fields used
                // by the menu, the delete, the reply target and the copy.
                ModelComment comment = new ModelComment();
                comment.setComment_id(commentAdapter.getComment(position).getComment_id());
                comment.setUid(""+commentAdapter.getComment(position).getUser_info().getUid());
                comment.setToName(""+commentAdapter.getComment(position).getUser_info().getUname());
                comment.setContent(commentAdapter.getComment(position).getContent());
                showCommentMenu(comment);

            }
        });

        // Toggles between the emoji panel and the soft keyboard; the button shows the other input
        // mode, key_bar while the panel is open and face_bar while typing.
        faceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (faceView.getVisibility() == View.VISIBLE) {
                    SociaxUIUtils.showSoftKeyborad(NetActivity.this,
                            commentEdit);
                    faceButton.setImageResource(R.drawable.face_bar);
                    faceView.setVisibility(View.GONE);
                } else {
                    SociaxUIUtils
                            .hideSoftKeyboard(NetActivity.this, commentEdit);
                    faceButton.setImageResource(R.drawable.key_bar);
                    faceView.setVisibility(View.VISIBLE);
                }

            }
        });

        commentEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text field closes the emoji panel so only the keyboard is used.
                faceView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Set by showCommentMenu and read by the options dialog listener; the builder is recreated on
     * each showOptions call.
     */
    private ModelComment selectedComment;
    private ListDialog.Builder optionsDialog;

    /**
     * Position 0 rechecks ownership to choose between delete and reply, position 1 copies the
     * text, and any other position (cancel) only dismisses. The dialog is dismissed after every
     * choice.
     */
    private void showOptions(List<String> options) {
        optionsDialog = new ListDialog.Builder(this);
        optionsDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    if (Integer.parseInt(selectedComment.getUid()) == Quareto.getCurrentUser().getUid()) {
                        deleteComment(selectedComment);
                    } else {
                        setReplyTarget(selectedComment);
                    }
                } else if (position == 1) {
                    UnitSociax.copy(selectedComment.getContent(), NetActivity.this);
                }

                optionsDialog.dismiss();
            }
        });
        optionsDialog.show(options);
    }


    /**
     * replyToId and replyToUid stay 0 for a plain comment; setReplyTarget fills them and a
     * successful send resets them to 0.
     */
    private String replyPrefix;
    private int replyToId = 0;
    private int replyToUid = 0;
    /**
     * Paging cursor: 0 asks for the first page, otherwise it holds the id of the last comment
     * received.
     */
    private int lastCommentId = 0;

    /**
     * Stores the target comment's id and author uid and builds the text prefix, e.g. a target
     * named "abc" gives "回复@abc：", so sending "hi" posts "回复@abc：hi". The hint shows the target
     * and the keyboard opens.
     */
    private void setReplyTarget(ModelComment comment) {
        replyToId = comment.getComment_id();
        replyToUid = Integer.parseInt(comment.getUid());
        replyPrefix = "回复@" + comment.getToName() + "：";
        commentEdit.setHint(String.format(getString(R.string.comment_format_reply), comment.getToName()));
        SociaxUIUtils.showSoftKeyborad(this, commentEdit);
    }

    /**
     * On success the cursor is reset and the first page reloaded, so the list is rebuilt without
     * the deleted comment; on failure only a toast is shown and the list stays as it was.
     */
    private void deleteComment(ModelComment comment) {
        Quareto.getInstance().getInfoApi().deleteComment(comment.getComment_id(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                ToastUtil.showMessage("删除成功");
                lastCommentId = 0;
                loadComments();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                ToastUtil.showMessage("删除失败");
            }
        });
    }

    /**
     * Null until the first successful load; the pull-up handler uses that to choose a first load
     * over paging.
     */
    private CommentListAdapter commentAdapter;

    /**
     * Always asks for the first page (cursor 0). On success it parses the JSON with Gson, rebuilds
     * the share dialog, replaces the adapter, records the new cursor and sets the empty-text and
     * pull mode. Success and failure both call onRefreshComplete to close the spinner.
     */
    private void loadComments() {
        Quareto.getInstance().getInfoApi().getComments(0, id, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
                String info = new String(response);
                InfomationCommentModel msg = new Gson().fromJson(info, InfomationCommentModel.class);
                shareDialog = new ShareDialog(NetActivity.this, msg.getData().getUrl(), msg.getData().getSubject(), imageUrl);
                AppLogger.log(msg.toString());
                // A new adapter replaces the old one, so pages added by pull-up are dropped on
                // reload.
                commentAdapter = new CommentListAdapter(NetActivity.this, msg.getData().getComment_info());
                commentListView.setAdapter(commentAdapter);
                if (msg.getData().getComment_info().size() > 0) {
                    // The cursor becomes the id of the last item, e.g. ids 30, 29, 28 give 28, and
                    // the next pull-up calls getComments(28, id). An empty list leaves the cursor
                    // unchanged.
                    lastCommentId = msg.getData().getComment_info().get(msg.getData().getComment_info().size() - 1).getComment_id();
                }
                if (msg.getData().getComment_info().size() != 0) {
                    no_data_tv.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                } else if (msg.getData().getComment_info().size() == 0) {
                    // With no comments, the pull mode drops to PULL_FROM_START, so pull-up paging
                    // is switched off and only pull-down refresh stays, until a load finds some.
                    no_data_tv.setVisibility(View.VISIBLE);
                    mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                mPullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                mPullToRefreshScrollView.onRefreshComplete();
                ToastUtil.show(R.string.load_fail);
            }
        });
    }

    /**
     * Asks for the page after lastCommentId and appends it to the existing adapter, which the
     * pull-up handler has already checked is non-null. An empty page shows "no more comments" and
     * keeps the cursor; a non-empty page moves it to its last id.
     */
    private void loadMoreComments() {
        Quareto.getInstance().getInfoApi().getComments(lastCommentId, id, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
                String info = new String(response);
                InfomationCommentModel msg = new Gson().fromJson(info, InfomationCommentModel.class);
                AppLogger.log(msg.toString());
                commentAdapter.addComments(msg.getData().getComment_info());
                // Sets the section label once a further page has arrived.
                recieve_title.setText("评论");
                if (msg.getData().getComment_info().size() == 0) {
                    ToastUtil.showToast("没有更多评论了");
                    mPullToRefreshScrollView.onRefreshComplete();
                }
                if (msg.getData().getComment_info().size() > 0) {
                    lastCommentId = msg.getData().getComment_info().get(msg.getData().getComment_info().size() - 1).getComment_id();
                    mPullToRefreshScrollView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                // The spinner is closed on failure too, otherwise the pull-up indicator would stay
                // on screen.
                mPullToRefreshScrollView.onRefreshComplete();
                ToastUtil.show(R.string.load_fail);
            }
        });
    }

    /**
     * Wires the back arrow and the send button; sending needs id, and reply fields that are 0
     * unless setReplyTarget ran.
     */
    public void initListeners() {
        //标题栏返回
        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                NetActivity.this.finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String content = commentEdit.getText().toString();
                // Whitespace-only input is rejected, e.g. "   " trims to "" and nothing is posted.
                if(commentEdit.getText().toString().trim().equals("")){
                    ToastUtil.showToast("评论不能为空");

                }else{

                    // The prefix is added only in reply mode; the text itself is sent untrimmed.
                    if (replyToUid != 0) {
                        //如果不为0就是 回复人评论
                        content = replyPrefix +commentEdit.getText().toString();
                    }


                    AppLogger.log("cotent" +content);
                    // Posts to item id with the reply comment id and uid, both 0 for a plain
                    // comment.
                    Quareto.getInstance()
                            .getInfoApi()
                            .postComment(id, content, replyToId, replyToUid, new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                                    AppLogger.log("statusCode" + statusCode);
                                    AppLogger.log("statusCode" + new String(body));

                                    // Only status 200 clears the input, hint, reply fields, emoji
                                    // panel and keyboard, then resets the cursor and reloads the
                                    // first page so the new comment appears.
                                    if (statusCode == 200) {
                                        ToastUtil.showToast(NetActivity.this, "评论成功");
                                        commentEdit.setText("");
                                        commentEdit.setHint("发表评论");
                                        replyToId = 0;
                                        replyToUid = 0;
                                        faceView.setVisibility(View.GONE);
                                        faceButton.setImageResource(R.drawable.face_bar);
                                        SociaxUIUtils.hideSoftKeyboard(NetActivity.this, commentEdit);
                                        commentEdit.clearFocus();
                                        lastCommentId=0;
                                        loadComments();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                                    AppLogger.log("statusCode" + statusCode);
                                    AppLogger.log("statusCode" +error.getMessage());
                                }

                            });

                }

            }
        });
    }

    /**
     * A null URL returns at once, so neither the page nor the comments (loaded when progress
     * reaches 100) are fetched. JavaScript, DOM storage, database and app cache are on, file
     * access and form-data saving are off, and pages use a wide viewport with built-in zoom.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadWebPage() {
        if (url == null) {
            return;
        }

        final Activity activity = this;
        final WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                activity.setProgress(progress * 1000);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (flag != 0) {
                    //更新顶部显示文字
                    tv_title.setText(title);
                }
            }
        };

        mView.setWebChromeClient(chromeClient);

        WebSettings setting = mView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(false);
        setting.setBuiltInZoomControls(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setSaveFormData(false);
        setting.setAppCacheEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setLoadWithOverviewMode(false);
        setting.setUseWideViewPort(true);
        // Load errors are shown as a toast with the WebView's error description.
        mView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });

        // At 100 the bar is hidden and the first page of comments is requested, so comments load
        // after the page; below 100 the bar is shown again if needed and its progress updated.
        mView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    loadProcessBar.setVisibility(View.INVISIBLE);
                    loadComments();
                } else {
                    if (View.INVISIBLE == loadProcessBar.getVisibility()) {
                        loadProcessBar.setVisibility(View.VISIBLE);
                    }
                    loadProcessBar.setProgress(newProgress);
                }


                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (flag != 0) {
                    //更新顶部显示文字
                    tv_title.setText(title);
                }
            }

        });

        // Starts the load; the progress and title callbacks above drive the bar, comments and
        // toolbar title from here.
        mView.loadUrl(url);
    }

    /**
     * Lets the WebView resume its own processing along with the activity.
     */
    protected void onResume() {
        super.onResume();
        mView.onResume();
    }

    /**
     * Lets the WebView pause its own processing while the activity is not in front.
     */
    protected void onPause() {
        super.onPause();
        mView.onPause();
    }

    /**
     * Stops any load and releases the WebView before the base class tears down; the WebView must
     * not be used after destroy.
     */
    @Override
    protected void onDestroy() {
        mView.stopLoading();
        mView.destroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    /**
     * 重写Back键点击处理事件：goBack，这样就不会直接终止当前Activity
     */
    @Override
    public void onBackPressed() {
        // Back closes the activity only when the WebView has no earlier page in its history.
        if (mView.canGoBack()) {
            mView.goBack();
            return;
        }
        super.onBackPressed();
    }


    /**
     * No fixed page title; the toolbar title comes from initToolbar and, when flag is non-zero,
     * from the web page.
     */
    @Override
    public String getPageTitle() {
        return null;
    }

    /**
     * Layout holding the toolbar, WebView, pull-to-refresh scroll view, comment list and comment
     * bar that initViews looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.net_activity;
    }
}
