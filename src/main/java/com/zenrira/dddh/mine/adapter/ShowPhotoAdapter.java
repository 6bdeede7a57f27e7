/*
 * Pages through PhotoBean images in a ViewPager. Each page inflates a layout, stretches its image
 * with FIT_XY and loads the photo through Picasso from a fixed server base plus the bean's path.
 * instantiateItem returns the page view itself as the page key, so isViewFromObject compares by
 * identity and destroyItem casts the key back to a View to remove it.
 */
package com.zenrira.dddh.mine.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zenrira.dddh.R;
import com.zenrira.dddh.mine.bean.PhotoBean;

import java.util.List;

public class ShowPhotoAdapter extends PagerAdapter {
    private Context mContext;
    private List<PhotoBean> mDataUrls;

    public ShowPhotoAdapter(Context context, List<PhotoBean> urls) {
        mContext = context;
        mDataUrls = urls;
    }

    @Override
    public int getCount() {
        return mDataUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The key object and the page view are the same instance, so plain reference equality is
        // enough.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("GoodsDetailPagerAdapter", "position=" + position + "url=" + mDataUrls.get(position));
        View v = LayoutInflater.from(mContext).inflate(R.layout.show_photo_item,container,false);
        ImageView imageView = (ImageView) v.findViewById(R.id.item_goods_detail_pic);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The page must be added to the container here, because PagerAdapter expects
        // instantiateItem to attach the view it returns.
        container.addView(v);
        PhotoBean bean = mDataUrls.get(position);
        Picasso.with(mContext).load("http://www.app-server.example" + bean.getPhotoImage()).into(imageView);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
