package com.obvalia.haowen.app.views;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

// Banner adapter for a list of image URLs, each loaded with Glide.
public class BannerImgAdapter extends BannerImageAdapter<String> {

    public BannerImgAdapter(List<String> urls) {
        super(urls);
    }

    @Override
    public void onBindView(BannerImageHolder holder, String url, int position, int size) {
        Glide.with(holder.itemView).load(url).into(holder.imageView);
    }
}
