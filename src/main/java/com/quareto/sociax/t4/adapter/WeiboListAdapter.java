/*
 * Binds shared posts into rows and handles voice playback on a MediaPlayer supplied by the page.
 * Tapping a voice button goes through onVoiceClick: the playing item stops, free audio plays at
 * once, and paid audio asks for confirmation first. listen then requests the play URL from the
 * server and play starts the audio asynchronously. playingId records the item being played so its
 * row shows a playing label, and every change to it redraws the list. Like, comment and follow
 * taps are passed to the listener, with the action bar hidden when there is none.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.phonechain.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.cache.VoiceUrlCache;
import com.quareto.sociax.t4.android.dialog.AlertDialogBuilder;
import com.quareto.sociax.t4.android.interfaces.WeiboListViewClickListener;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.model.ModelVoice;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.base.BaseListAdapter;
import com.quareto.sociax.thinksnsbase.network.ApiHttpClient;
import com.quareto.sociax.thinksnsbase.network.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 分享列表：作者、内容、语音（点了用页面的 MediaPlayer 播放；要积分的先确认）、赞、评论、关注。
 * 行上的操作交给 WeiboListViewClickListener（null 时不显示操作）。
 */
public class WeiboListAdapter extends BaseListAdapter<ModelWeibo> {

    private final WeiboListViewClickListener listener;
    /**
     * Supplied by the page and possibly shared; release frees it, after which this adapter cannot
     * play anything.
     */
    private final MediaPlayer mediaPlayer;
    /** 登录用户 */
    private final int myUid = Quareto.getCurrentUser().getUid();
    /** 正在播放的分享, 0 = 没有 */
    private int playingId;

    /** listView: 放这些行的列表（getView 时记下） */
    public WeiboListAdapter(Context context, WeiboListViewClickListener listener, ListView listView,
                            MediaPlayer mediaPlayer) {
        super(context);
        this.listener = listener;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    protected View getRealView(final int position, View convertView, ViewGroup parent) {
        // Inflated only for a new row; all text and click handlers are set again on every bind,
        // which keeps recycled rows correct.
        if (convertView == null) {
            convertView = getLayoutInflater(context).inflate(R.layout.item_weibo_list, parent, false);
        }
        final ModelWeibo weibo = getItemData(position);
        Glide.with(context).load(weibo.getUserface()).placeholder(R.drawable.default_user)
                .error(R.drawable.default_user).into((ImageView) convertView.findViewById(R.id.weibo_item_face));
        ((TextView) convertView.findViewById(R.id.weibo_item_name)).setText(weibo.getUsername());
        ((TextView) convertView.findViewById(R.id.weibo_item_content)).setText(weibo.getContent());

        TextView voiceView = (TextView) convertView.findViewById(R.id.weibo_item_voice);
        // Rows without voice hide the button and skip binding it, since hidden views cannot be
        // tapped.
        voiceView.setVisibility(weibo.hasVoice() ? View.VISIBLE : View.GONE);
        if (weibo.hasVoice()) {
            ModelVoice voice = weibo.getAttachVoice();
            // While this post is playing the label reads "播放中". Otherwise it shows the length,
            // plus the price if not free; a 12-second clip costing 5 reads "12''  5积分收听".
            voiceView.setText(playingId == weibo.getWeiboId() ? "播放中"
                    : voice.getVoice_second() + "''" + (isFree(weibo) ? "" : "  " + voice.getVoice_cost() + "积分收听"));
            voiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVoiceClick(weibo);
                }
            });
        }

        // With no listener the whole action bar is hidden, so the like, comment and follow
        // handlers below cannot be tapped.
        convertView.findViewById(R.id.weibo_item_actions).setVisibility(listener == null ? View.GONE : View.VISIBLE);
        TextView digView = (TextView) convertView.findViewById(R.id.weibo_item_dig);
        digView.setText("赞 " + weibo.getDiggNum());
        digView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like passes the row position, while comment and follow pass the post object.
                listener.onDigWeibo(position);
            }
        });
        TextView commentView = (TextView) convertView.findViewById(R.id.weibo_item_comment);
        commentView.setText("评论 " + weibo.getCommentCount());
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentWeibo(weibo, null);
            }
        });
        TextView followView = (TextView) convertView.findViewById(R.id.weibo_item_follow);
        // The follow button is hidden on the signed-in user's own posts.
        followView.setVisibility(weibo.getUid() == myUid ? View.GONE : View.VISIBLE);
        // Only a following value of 1 shows as already followed.
        followView.setText(weibo.getFollowing() == 1 ? R.string.fav_followed : R.string.fav_add_follow);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping when already following does nothing; only a value of 0 triggers the
                // follow.
                if (weibo.getFollowing() == 0) {
                    listener.onFollowWeibo(weibo);
                }
            }
        });
        return convertView;
    }

    /** 免费、自己的或已买过的语音 */
    private boolean isFree(ModelWeibo weibo) {
        // Any one of these makes the clip play without confirmation: voice_type 1, a cost of 0 or
        // less, an earlier purchase, or the user's own post.
        ModelVoice voice = weibo.getAttachVoice();
        return voice.getVoice_type() == 1 || voice.getVoice_cost() <= 0 || voice.isVoice_record()
                || weibo.getUid() == myUid;
    }

    /** 点语音：正在放就停；免费的直接听，要积分的先确认 */
    private void onVoiceClick(final ModelWeibo weibo) {
        // Tapping the playing post again stops it, so the same button toggles playback.
        if (playingId == weibo.getWeiboId()) {
            stopVoice();
        } else if (isFree(weibo)) {
            listen(weibo);
        } else {
            // Cancelling only closes the dialog; points are not spent until the server answers
            // listen.
            new AlertDialogBuilder.DialogBuilder(context)
                    .setMessage("收听这段语音需要 " + weibo.getAttachVoice().getVoice_cost() + " 积分", 16)
                    .setPositiveButton("收听", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listen(weibo);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    /** 向服务器要播放地址（要积分的这时扣），然后播放 */
    private void listen(final ModelWeibo weibo) {
        // The post id is sent as a string; the server decides the charge and returns the play URL.
        new Api.WeiboApi().listenVoice(weibo.getWeiboId() + "", new AppSettings.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject answer = new JSONObject(data.toString());
                    // Status 1 marks the clip as bought before playing, so later taps count as
                    // free and skip the dialog. Any other status shows the server's msg text.
                    if (answer.optInt("status") == 1) {
                        weibo.getAttachVoice().setVoice_record(true);
                        play(weibo.getWeiboId(), answer.getJSONObject("data").getString("voice_url"));
                    } else {
                        ToastUtil.showToast(context, answer.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or lacks data.voice_url, shows the generic
                    // load-failure text.
                    ToastUtil.showToast(context, ApiHttpClient.loadFail());
                }
            }

            @Override
            public void onError(Object errorMsg) {
                ToastUtil.showToast(context, String.valueOf(errorMsg));
            }
        });
    }

    private void play(int feedId, String url) {
        // Stops and clears the previous post first, so at most one post is marked as playing.
        stopVoice();
        // 另一个列表也可能在用这个播放器
        mediaPlayer.reset();
        try {
            // The server URL goes through VoiceUrlCache, which returns the address actually given
            // to the player.
            mediaPlayer.setDataSource(VoiceUrlCache.getInstance(context).getPlayUrl(url));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only when the async prepare finishes, which keeps the UI
                    // thread free.
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the clip ends, stopVoice clears playingId and the row goes back to its
                    // length label.
                    stopVoice();
                }
            });
            mediaPlayer.prepareAsync();
            // Set right after prepareAsync, so the refresh below already shows "播放中" while the
            // clip is still preparing.
            playingId = feedId;
        } catch (IOException | RuntimeException e) {
            // On failure the player is reset and playingId stays 0 (stopVoice cleared it), so no
            // row is marked as playing.
            mediaPlayer.reset();
            ToastUtil.showToast(context, "无法播放");
        }
        notifyDataSetChanged();
    }

    /** 停止播放 */
    public void stopVoice() {
        // Does nothing when nothing is playing, so it is safe to call repeatedly; this also avoids
        // needless refreshes.
        if (playingId != 0) {
            playingId = 0;
            mediaPlayer.reset();
            notifyDataSetChanged();
        }
    }

    /** 停止并释放播放器（页面不再用它） */
    public void release() {
        // Stops first so playingId and the rows are cleared before the player is released for
        // good.
        stopVoice();
        mediaPlayer.release();
    }
}
