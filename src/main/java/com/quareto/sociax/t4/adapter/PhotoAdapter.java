/*
 * Shows event images in a RecyclerView and opens a full-screen pager on tap. The adapter keeps its
 * own list of URL strings, which setImageUrls replaces as a whole. The tap handler turns the URLs
 * into photo models with getPhotos and passes them to the pager with the tapped index. Before
 * starting the pager, it stores the tapped view's measured size in a static field of the pager
 * activity.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.phonechain.www.R;
import com.quareto.sociax.t4.android.img.ActivityViewPager;
import com.quareto.sociax.t4.model.ModelPhoto;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> imageUrls;

    public PhotoAdapter(Context context, List<String> imageUrls){
        this.context= context;
        this.imageUrls = imageUrls;
        if(this.imageUrls == null){
            this.imageUrls = new ArrayList<>();
        }
    }

    /**
     * Clears and copies all given URLs, then rebinds every item; a null argument throws after the
     * list has been emptied.
     */
    public void setImageUrls(List<String> imageUrls){
        this.imageUrls.clear();
        this.imageUrls.addAll(imageUrls);
        notifyDataSetChanged();
    }

    /**
     * Builds a new list on each call. Each photo uses the same URL for its normal, original and
     * middle sizes, so the pager gets no separate resolutions.
     */
    public List<ModelPhoto> getPhotos(){
        List<ModelPhoto> ret = new ArrayList<>();
        for(int i=0 ;i<imageUrls.size();i++){
            ModelPhoto p = new ModelPhoto();
            p.setUrl(imageUrls.get(i));
            p.setOriUrl(imageUrls.get(i));
            p.setMiddleUrl(imageUrls.get(i));
            ret.add(p);

        }

        return  ret;
    }


    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageHolder((PhotoViewHolder) holder,position);
    }

    public PhotoViewHolder createItemHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View ret = inflater.inflate(R.layout.item_event_big_image,null);
        PhotoViewHolder holder = new PhotoViewHolder(ret,context);

        return holder;
    }

    public void bindImageHolder(final PhotoViewHolder holder, int pos){

        Glide.with(context).load(imageUrls.get(pos))
                .placeholder(R.drawable.image750x574)
                .error(R.drawable.image750x574)
                .into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ActivityViewPager.class);

                // The adapter position is read at click time, so the starting index stays correct
                // after items have moved.
                intent.putExtra("index", holder.getAdapterPosition());
                // getPhotos returns an ArrayList, so the raw cast holds; the extra needs
                // ModelPhoto to be Parcelable to be written.
                intent.putParcelableArrayListExtra("photolist", (ArrayList) getPhotos());
                // The static imageSize must be set before startActivity so the pager sees the
                // tapped image's measured size; a later tap overwrites it.
                ActivityViewPager.imageSize =new ImageSize(
                        holder.image.getMeasuredWidth(),
                        holder.image.getMeasuredHeight());
                context.startActivity(intent);
            }
        });

    }

}
