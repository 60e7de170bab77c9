package com.talvirex.takenmate.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that shows the pages after the current one as a stack of cards behind it: each
 * further card a little smaller and lower. setVisibleStackCount sets how many cards show.
 */
public class StackViewPager extends ViewPager {

    private static final float SCALE_STEP = 0.06f;
    private static final float OFFSET_STEP_DP = 10f;

    private int visibleStackCount = 3;

    public StackViewPager(Context context) {
        super(context);
        init();
    }

    public StackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new StackTransformer());
        setOffscreenPageLimit(visibleStackCount);
    }

    public void setVisibleStackCount(int count) {
        visibleStackCount = Math.max(1, count);
        if (getOffscreenPageLimit() < visibleStackCount) {
            setOffscreenPageLimit(visibleStackCount);
        }
        requestLayout();
    }

    private class StackTransformer implements PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            if (position < 0) {
                // Leaving page slides away as usual.
                page.setTranslationX(0);
                page.setTranslationY(0);
                page.setScaleX(1f);
                page.setScaleY(1f);
                page.setAlpha(1f + position);
                return;
            }
            float offset = OFFSET_STEP_DP * getResources().getDisplayMetrics().density;
            float scale = 1f - SCALE_STEP * position;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setTranslationX(-page.getWidth() * position);
            page.setTranslationY(offset * position + page.getHeight() * (1f - scale) / 2f);
            page.setAlpha(position > visibleStackCount - 1 ? 0f : 1f);
        }
    }
}
