/*
 * Lets the user swipe through the built-in wallpapers in `Images.images` and pick one. Each page
 * is a center-cropped image loaded by Glide, moved by a parallax transformer. The pager opens on
 * the saved wallpaper index. `onSet` stores the page index, clears the no-background setting and
 * returns `RESULT_OK`; `onBack` just closes.
 */
package com.jalrilio.door.lock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.jalrilio.door.lock.common.ParallaxEffectTransformer;
import com.jalrilio.door.lock.common.PreferencesHelper;

public class WallpaperActivity extends Activity {

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        pager = (ViewPager) findViewById(R.id.pager);
        // The transformer is given `R.id.image`, which is why each page's image view receives that
        // id below.
        pager.setPageTransformer(false, new ParallaxEffectTransformer(R.id.image));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Images.images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // `instantiateItem` returns the page view itself as its key, so identity
                // comparison is enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                FrameLayout page = new FrameLayout(WallpaperActivity.this);
                ImageView image = new ImageView(WallpaperActivity.this);
                image.setId(R.id.image);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // `-1` is `MATCH_PARENT` for both width and height, so the image fills the page.
                page.addView(image, -1, -1);
                Glide.with(WallpaperActivity.this).load(Images.images[position]).into(image);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page added in `instantiateItem` when the pager drops it from the
                // nearby set.
                container.removeView((View) object);
            }
        });
        int current = PreferencesHelper.getInstance(this).getBgId();
        // Index 0 is already the pager's starting item. A negative id (such as -1 while "no
        // wallpaper" is on) or an out-of-range id also leaves it on page 0.
        if (current > 0 && current < Images.images.length)
            pager.setCurrentItem(current);
    }

    /**
     * Both handlers take a `View`, the form used for click handlers.
     */
    public void onBack(View view) {
        finish();
    }

    public void onSet(View view) {
        PreferencesHelper helper = PreferencesHelper.getInstance(this);
        // The stored id is the page index, the same index `ImageHelper` uses into `Images.images`.
        helper.setBgId(pager.getCurrentItem());
        // getBgId() gives -1 while "no wallpaper" is on, so a chosen wallpaper turns it off
        helper.setNoBackground(false);
        setResult(RESULT_OK);
        finish();
    }
}
