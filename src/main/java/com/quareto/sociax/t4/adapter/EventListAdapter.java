/*
 * Binds event summaries to list rows through BaseListAdapter and guards the row's apply button.
 * The button state comes from the event's end time and enrollment flag. On tap, the button checks
 * the start time, fetches the current user's credit and compares it with the event price. If the
 * credit is greater, the apply screen opens, otherwise a top-up dialog appears. That dialog is
 * built once in the constructor and shared by every row, so each insufficient-credit tap shows the
 * same instance.
 */
package com.quareto.sociax.t4.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.phonechain.www.R;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.event.EventApplyActivity;
import com.quareto.sociax.t4.android.gift.ActivityScoreTopUp;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.component.HolderSociax;
import com.quareto.sociax.t4.model.ModelEventDetail;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.quareto.sociax.thinksnsbase.base.BaseListAdapter;
import com.quareto.sociax.unit.DataUtils;

import java.util.List;

public class EventListAdapter extends BaseListAdapter<ModelEventDetail> {


    private UnitSociax unitSociax;
    private LinearLayout integralYesLayout;
    private RelativeLayout integralNoLayout;
    private TextView priceView;
    private Dialog payDialog;
    private Button sureButton;
    public EventListAdapter(Context context) {
        super(context);
        unitSociax = new UnitSociax(context);
        initPayDialog();
    }

    /**
     * Builds the top-up dialog once with the insufficient-credit layout visible and the other
     * layout hidden. The confirm button opens the score top-up screen and closes the dialog, and
     * cancel only closes it.
     */
    public void initPayDialog(){

        payDialog = new Dialog(context, R.style.dialog_style);
        payDialog.setContentView(R.layout.dialog_record_pay);
        payDialog.setCanceledOnTouchOutside(true);
        TextView title = (TextView) payDialog.findViewById(R.id.title);
        TextView notice = (TextView) payDialog.findViewById(R.id.notice);
        title.setText("");
        notice.setVisibility(View.INVISIBLE);
        integralYesLayout = (LinearLayout) payDialog
                .findViewById(R.id.integral_y_ll);
        integralNoLayout = (RelativeLayout) payDialog
                .findViewById(R.id.integral_n_rl);
        integralNoLayout.setVisibility(View.VISIBLE);
        integralYesLayout.setVisibility(View.GONE);
        priceView = (TextView) payDialog.findViewById(R.id.price);
        sureButton = (Button) payDialog.findViewById(R.id.sure);
        sureButton.setText("");
        priceView.setText("");


        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context,ActivityScoreTopUp.class);
                context.startActivity(intent);
                payDialog.dismiss();
            }
        });

        payDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
            }
        });


    }

    /**
     * Always returns the constant 0 to the base class.
     */
    @Override
    public int getState() {
        return 0;
    }

    @Override
    protected View getRealView(int position, View converView, ViewGroup parent) {
        HolderSociax holder = null;

        // The holder is stored under the tag_viewholder key, so a recycled view is reused only
        // when that keyed tag is present; the plain tag is left free.
        if (converView == null
                || converView
                .getTag(R.id.tag_viewholder) == null) {

            LayoutInflater inflater = getLayoutInflater(context);
            converView = inflater.inflate(
                    R.layout.event_list_item_new, null);
            holder = new HolderSociax();
            holder.event_item_img = (ImageView) converView
                    .findViewById(R.id.event_item_img);
            holder.event_item_name = (TextView)converView
                    .findViewById(R.id.event_item_name);
            holder.event_use_btn = (TextView) converView
                    .findViewById(R.id.event_use_btn);
            holder.event_item_fee = (TextView) converView
                    .findViewById(R.id.event_item_fee);
            holder.event_item_address = (TextView) converView
                    .findViewById(R.id.event_item_address);
            holder.event_item_time = (TextView)converView
                    .findViewById(R.id.event_item_time);
            converView.setTag(R.id.tag_viewholder, holder);
        } else {
            holder = (HolderSociax) converView
                    .getTag(R.id.tag_viewholder);
        }
        ModelEventDetail event = getItemData(position);
        // The current event is also attached to the row under tag_event, replaced on every bind so
        // it matches the row shown.
        converView.setTag(R.id.tag_event,event);
        holder.event_item_name.setText(event.getName());
        holder.event_item_fee.setText(event.getPrice() + "");
        holder.event_item_address.setText(event.getCity() + event.getLocation());
        // Start and end times are Unix seconds, so they are multiplied by 1000L to get
        // milliseconds before formatting. For example, 1500000000 becomes 1500000000000. The long
        // literal keeps an int value from overflowing.
        holder.event_item_time.setText(DataUtils.stampToDate(event.getStime()*1000L + "", "yyyy-MM-dd") + ""
                + DataUtils.stampToDate(event.getEtime()*1000L + "", "yyyy-MM-dd") + "");
        // An event that has ended is checked first, so it shows the disabled gray button even if
        // the user is enrolled; only an open, unenrolled event gets the enabled blue button.
        if (event.getEtime() * 1000L < System.currentTimeMillis()){
            holder.event_use_btn.setEnabled(false);
            holder.event_use_btn.setText("");
            holder.event_use_btn.setBackgroundResource(R.drawable.event_detail_button_gray_bg);
        } else if(event.getEnrollment()) {
            holder.event_use_btn.setEnabled(false);
            holder.event_use_btn.setText("");
            holder.event_use_btn.setBackgroundResource(R.drawable.event_detail_button_gray_bg);
        } else {
            holder.event_use_btn.setEnabled(true);
            holder.event_use_btn.setText("");
            holder.event_use_btn.setBackgroundResource(R.drawable.roundbackground_blue);
        }
        Glide.with(context).load(event.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.image120x120)
                .placeholder(R.drawable.image120x120)
                .into(holder.event_item_img);
        holder.event_use_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Applying is allowed only once the start time has passed; earlier taps
                        // show a fixed toast without any network call.
                        if (event != null && event.getStime() * 1000L  <= System.currentTimeMillis()){

                            // The current user's info is fetched fresh on each tap so the credit
                            // check uses the latest score.
                            Quareto.getInstance().getUserApi().getUserInfo(Quareto.getCurrentUser(),new AppSettings.RequestCallback() {
                                @Override
                                public void onSuccess(Object data) {

                                    // The credit must be strictly greater than the price, so a
                                    // score of 100 against a price of 100 opens the top-up dialog.
                                    // Both values are parsed as ints, and the success data is
                                    // taken to be a list whose first element is the current user;
                                    // non-numeric strings throw NumberFormatException here.
                                    if (Integer.parseInt(((List<ModelUser>)data).get(0).getUserCredit().getScore_value()) > Integer.parseInt(event.getPrice())){
                                        Intent intent = new Intent(context,
                                                EventApplyActivity.class);
                                        intent.putExtra("eid",
                                                event.getEid());
                                        // The price goes to the apply screen under the "cast" key,
                                        // together with the event id and a "list" type marking
                                        // where it came from.
                                        intent.putExtra("cast", event.getPrice());
                                        intent.putExtra("type", "list");

                                        context.startActivity(intent);
                                    } else {
                                        payDialog.show();
                                    }
                                }

                                @Override
                                public void onError(Object msg) {
                                    ToastUtil.showText("");
                                }
                            });

                        } else {
                            ToastUtil.showText("\u6d3b\u52a8\u8fd8\u672a\u5f00\u59cb,\u656c\u8bf7\u671f\u5f85");
                        }
                    }
                });
        return converView;
    }


}
