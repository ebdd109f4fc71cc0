// Stand-in for ViewPagerIndicator's TitlePageIndicator (served only as an apklib): a plain View that
// follows the ViewPager it is given and draws nothing.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TitlePageIndicator extends View {
    private ViewPager viewPager;

    public TitlePageIndicator(Context context) {
        super(context);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        invalidate();
    }
}
