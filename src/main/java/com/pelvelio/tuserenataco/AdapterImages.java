/*
 * Supplies a ViewPager with VisorImg.count carousel fragments and, as its page-change listener,
 * scales the current page's root layout while scrolling. The page at VisorImg.FIRST_PAGE starts at
 * full scale and every other page at 0.7. The fragment for a position is found through the tag
 * FragmentPagerAdapter assigns, which is built from the pager's id and the position.
 */
package com.pelvelio.tuserenataco;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public class AdapterImages extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 0.7f;
    /**
     * 0.3 is the range over which a page shrinks while it is scrolled away.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

    private VisorImg context;
    private FragmentManager fragmentManager;
    private float scale;

    public AdapterImages(VisorImg context, FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == VisorImg.FIRST_PAGE)
            scale = BIG_SCALE;
        else
            scale = SMALL_SCALE;
        return FCarruselImagenes.newInstance(context, position, scale);
    }

    @Override
    public int getCount() {
        return VisorImg.count;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The scale is 1.0 - 0.3 * offset, so an offset of 0.5 gives 0.85 and an offset of 1 gives
        // 0.7.
        if (positionOffset >= 0f && positionOffset <= 1f) {
            try {
                CarruselLayout cur = getRootView(position);
                cur.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private CarruselLayout getRootView(int position) {
        return fragmentManager.findFragmentByTag(getFragmentTag(position)).getView()
                .findViewById(R.id.root_container);
    }

    /**
     * This follows the "android:switcher:<pagerId>:<itemId>" tag that FragmentPagerAdapter gives
     * each fragment, with the position used as the item id.
     */
    private String getFragmentTag(int position) {
        return "android:switcher:" + context.pager.getId() + ":" + position;
    }
}
