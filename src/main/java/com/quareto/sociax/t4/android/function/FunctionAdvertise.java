/*
 * Banner carousel that shows one image per ViewPager page and opens a screen chosen by each ad's
 * type when its image is clicked. A main-thread Handler reposts the turn runnable every TURN_DELAY
 * while turning, wrapping from the last ad back to the first. setAdsData swaps in a new list, and
 * because getItemPosition returns POSITION_NONE, every page is rebuilt from it. loadAds fetches
 * the list from the server and feeds it to setAdsData. open maps each type to an Intent, parsing
 * data as an int id where the target needs one.
 */
package com.quareto.sociax.t4.android.function;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.phonechain.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.channel.ActivityChannelWeibo;
import com.quareto.sociax.t4.android.topic.ActivityTopicWeibo;
import com.quareto.sociax.t4.android.user.ActivityUserInfo_2;
import com.quareto.sociax.t4.android.weiba.ActivityPostDetail;
import com.quareto.sociax.t4.android.weiba.ActivityWeibaDetail;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.android.weibo.NetActivity;
import com.quareto.sociax.t4.model.ModelAds;
import com.quareto.sociax.t4.model.ModelWeiba;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.network.AppSettings;

/**
 * 轮播广告：一页一张图，turning 时每 3 秒翻到下一张，最后一张之后回到第一张（mCycle 时平滑地翻，
 * 否则直接跳回）。点一张图按它的 type 打开它的页面。loadAds() 从服务器取广告条。
 */
public class FunctionAdvertise extends FrameLayout {

    /**
     * Milliseconds between automatic page turns and before the first turn after startTurning.
     */
    static final long TURN_DELAY = 3000;

    private final ViewPager pager;
    /**
     * Starts empty so the adapter reports zero pages until setAdsData replaces it.
     */
    private ListData<ModelAds> ads = new ListData<>();
    private boolean mCycle = true;
    /**
     * Only records whether startTurning or stopTurning was called last; the runnable itself does
     * not read it.
     */
    private boolean turning;
    /**
     * Bound to the main looper so the runnable changes the pager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With zero or one ad nothing moves, but the runnable still reposts itself below, so
            // it keeps ticking until stopTurning.
            if (ads.size() > 1) {
                // Example: with 4 ads on item 3, (3 + 1) % 4 gives 0, wrapping back to the first
                // ad.
                int next = (pager.getCurrentItem() + 1) % ads.size();
                // Every step but the wrap is smooth; the wrap to 0 is smooth only when mCycle is
                // true, and otherwise it jumps.
                pager.setCurrentItem(next, next != 0 || mCycle);
            }
            handler.postDelayed(this, TURN_DELAY);
        }
    };

    public FunctionAdvertise(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Follows whichever list setAdsData stored last.
                return ads.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Captured as final so the click listener opens the ad this page was built for.
                final ModelAds item = ads.get(position);
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setContentDescription(item.getTitle());
                Glide.with(getContext()).load(item.getImage()).placeholder(R.drawable.image750x375)
                        .error(R.drawable.image750x375).into(image);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(item);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Marks every existing page as gone on notifyDataSetChanged, so a new list redraws
                // all pages instead of keeping stale images.
                return POSITION_NONE;
            }
        });
    }

    /** 循环时从最后一张平滑翻到第一张 */
    public void setmCycle(boolean cycle) {
        mCycle = cycle;
    }

    /** 显示这些广告，从第一张开始 */
    public void setAdsData(ListData<ModelAds> list) {
        // Stores the caller's list itself, not a copy.
        ads = list;
        pager.getAdapter().notifyDataSetChanged();
        // Goes to the first ad without animation after the pages are rebuilt.
        pager.setCurrentItem(0, false);
    }

    public void startTurning() {
        // Removing any pending turn first keeps two copies of the runnable from running at once,
        // which would halve the interval.
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, TURN_DELAY);
        turning = true;
    }

    public void stopTurning() {
        handler.removeCallbacks(turn);
        turning = false;
    }

    public boolean isTurning() {
        return turning;
    }

    /** 从服务器取广告条并显示 */
    public void loadAds() {
        // Errors are ignored, so the ads already shown stay in place.
        new Api.HomeFindApi().getAds(new AppSettings.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // Unchecked cast; the callback is expected to deliver a ListData of ModelAds.
                setAdsData((ListData<ModelAds>) data);
            }

            @Override
            public void onError(Object errorMsg) {
            }
        });
    }

    /** 按广告的 type 打开：data 是 id、网址或话题名 */
    private void open(ModelAds item) {
        String data = item.getData();
        Intent intent;
        try {
            switch (item.getType()) {
                case "post":
                    intent = new Intent(getContext(), ActivityPostDetail.class).putExtra("post_id", Integer.parseInt(data));
                    break;
                case "url":
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                    break;
                case "channel":
                    intent = new Intent(getContext(), ActivityChannelWeibo.class).putExtra("channel_id", Integer.parseInt(data));
                    break;
                case "weiba":
                    ModelWeiba weiba = new ModelWeiba();
                    weiba.setWeiba_id(Integer.parseInt(data));
                    intent = new Intent(getContext(), ActivityWeibaDetail.class).putExtra("weiba", weiba);
                    break;
                case "weibo":
                    intent = new Intent(getContext(), ActivityWeiboDetail.class).putExtra("weibo_id", Integer.parseInt(data));
                    break;
                case "topic":
                    intent = new Intent(getContext(), ActivityTopicWeibo.class).putExtra("topic_name", data);
                    break;
                case "user":
                    intent = new Intent(getContext(), ActivityUserInfo_2.class).putExtra("uid", Integer.parseInt(data));
                    break;
                case "information":
                    // Example: data "12" gives the id 12 and the url base +
                    // "?mod=Information&act=reader&id=12".
                    intent = new Intent(getContext(), NetActivity.class).putExtra("flag", 303).putExtra("id", Integer.parseInt(data))
                            .putExtra("url", AppSettings.getBaseUrl() + "?mod=Information&act=reader&id=" + data);
                    break;
                default:
                    // Unknown types do nothing when clicked.
                    return;
            }
        } catch (NumberFormatException e) {
            // Any data that Integer.parseInt rejects drops the click silently, for all types
            // except url and topic.
            return;
        }
        getContext().startActivity(intent);
    }
}
