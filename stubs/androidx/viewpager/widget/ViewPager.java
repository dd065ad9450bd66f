package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for androidx.viewpager's ViewPager, which no reachable registry serves. It shows the
 * current page of its adapter, without swiping, and calls onPageSelected when setCurrentItem
 * changes the page.
 */
public class ViewPager extends FrameLayout {
    private PagerAdapter mAdapter;
    private OnPageChangeListener mListener;
    private int mCurItem;
    private Object mCurObject;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        mCurItem = 0;
        mCurObject = adapter.getCount() > 0 ? adapter.instantiateItem(this, 0) : null;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int item) {
        if (item == mCurItem || item < 0 || item >= mAdapter.getCount()) {
            return;
        }
        // Unlike the library's ViewPager, which keeps neighbouring pages attached, this stub
        // destroys the old page, so the pager holds one child.
        mAdapter.destroyItem(this, mCurItem, mCurObject);
        mCurItem = item;
        mCurObject = mAdapter.instantiateItem(this, item);
        if (mListener != null) {
            mListener.onPageSelected(item);
        }
    }
}
