/*
 * Backs a ViewPager of zoomable full-screen images, one page per string in the given list. The
 * constructor builds every page view up front and loads each entry either through Glide or by
 * decoding it as Base64. instantiateItem and destroyItem only attach and detach those prebuilt
 * views, so no page view is recreated while the adapter lives.
 */
package com.elveria.im.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.elveria.im.ui.widget.ZoomableImageView;

import java.util.ArrayList;
import java.util.List;

public class BigImageAdapter extends PagerAdapter {
    /**
     * One prebuilt view per entry, in list order; index i is the page for position i.
     */
    List<View> image = new ArrayList<>();
    /**
     * Refers only to the most recently built view; every page is held in image.
     */
    private ZoomableImageView photoView;
    private final ArrayList<String> piclist;

    public BigImageAdapter(ArrayList<String> list, Context context, boolean base64, boolean canForward) {
        piclist = list;

        for (int i = 0; i < list.size(); i++) {
            photoView = new ZoomableImageView(context);
            if (!base64) {
                photoView.setCanForward(canForward);
                // Glide loads asynchronously into the view, so the page can be shown before its
                // bitmap arrives.
                Glide.with(context).asBitmap().load(list.get(i)).into(photoView);
            } else {
                photoView.setCanForward(canForward);
                // Decoded synchronously here; a decoding failure leaves the page with a null
                // bitmap.
                photoView.setImageBitmap(stringtoBitmap(list.get(i)));
            }
            image.add(photoView);
        }
    }


    @Override
    public int getCount() {
        if (piclist != null && piclist.size() != 0) {
            return piclist.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(image.get(position));
        return image.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in image, so the same instance is added back when the page comes into
        // range again.
        container.removeView(image.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public Bitmap stringtoBitmap(String string) {
        try {
            // When a comma is present, the string is cut to start at its first comma before
            // decoding. Any exception from Base64 or BitmapFactory is caught, and the method then
            // returns null.
            if (string.contains(",")) {
                string = string.substring(string.indexOf(","), string.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap =
                    BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
