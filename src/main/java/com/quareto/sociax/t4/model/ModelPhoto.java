/*
 * Carries a photo's display, original and middle-size addresses across a Parcel; only the display
 * address can be read back.
 */
package com.quareto.sociax.t4.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 看大图用的图片：原图、中图、显示地址
 */
public class ModelPhoto implements Parcelable {

    private String url;
    private String oriUrl;
    private String middleUrl;

    public ModelPhoto() {
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them. Changing one order
     * without the other swaps the fields.
     */
    protected ModelPhoto(Parcel in) {
        url = in.readString();
        oriUrl = in.readString();
        middleUrl = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOriUrl(String oriUrl) {
        this.oriUrl = oriUrl;
    }

    public void setMiddleUrl(String middleUrl) {
        this.middleUrl = middleUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel writes and restores null strings as null, so unset fields survive the round trip.
        dest.writeString(url);
        dest.writeString(oriUrl);
        dest.writeString(middleUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR; the framework uses it to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<ModelPhoto> CREATOR = new Creator<ModelPhoto>() {
        @Override
        public ModelPhoto createFromParcel(Parcel in) {
            return new ModelPhoto(in);
        }

        @Override
        public ModelPhoto[] newArray(int size) {
            return new ModelPhoto[size];
        }
    };
}
