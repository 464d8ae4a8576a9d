/*
 * Shows a RecyclerView of round member avatars, each opening that user's profile when tapped.
 * setUsers copies the given users into the adapter's own list and refreshes everything. Binding
 * loads each face through Glide as a bitmap and crops it to a circle before it is set on the image
 * view. Both the load and the click look users up by the holder's layout position, not the bound
 * position argument.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.phonechain.www.R;
import com.quareto.sociax.t4.android.user.ActivityUserInfo_2;
import com.quareto.sociax.t4.util.AppLogger;
import com.quareto.sociax.t4.model.ModelUser;

import java.util.ArrayList;
import java.util.List;

public class MemberFaceAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<ModelUser> users;

    /**
     * The list passed in is kept and changed by setUsers; a null argument is replaced by an empty
     * ArrayList so getItemCount is never null-based.
     */
    public MemberFaceAdapter(Context context,List<ModelUser> users){
        this.context = context;
        this.users = users;
        if(users == null){
            this.users = new ArrayList<>();
        }
    }

    /**
     * Clears the list and copies every entry of the argument, then rebinds all items; a null
     * argument throws after the list is already emptied.
     */
    public void setUsers(List<ModelUser> users){
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindMemberHolder((MemberViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createMemberHolder(parent,viewType);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public MemberViewHolder createMemberHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(context);

        FrameLayout ret = (FrameLayout) inflater.inflate(R.layout.item_member_face,null);

        return new MemberViewHolder(ret);
    }

    public void bindMemberHolder(final MemberViewHolder holder, int position){

        // The image is loaded as a Bitmap so that setResource gets raw pixels to wrap. The
        // placeholder and error drawables are set directly and are not made circular.
        Glide.with(context).load(users.get(holder.getLayoutPosition()).getFace()).asBitmap()
                .placeholder(R.drawable.default_user)
                .error(R.drawable.default_user)
                .into(new BitmapImageViewTarget(holder.face) {
                    @Override
                    public void setResource(Bitmap resource) {
                        // RoundedBitmapDrawable with setCircular(true) clips the bitmap to a
                        // circle on the same image view the target wraps.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.face.setImageDrawable(circularBitmapDrawable);
                    }
                });

        holder.face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read again at click time, so the profile opened matches the
                // item's current layout position even after the list has shifted.
                AppLogger.log(users.get(holder.getLayoutPosition()).getUid()+"");
                Intent intent = new Intent(context,
                        ActivityUserInfo_2.class);
                intent.putExtra("uid",
                        users.get(holder.getLayoutPosition()).getUid());
                context.startActivity(intent);
            }
        });
    }

}
