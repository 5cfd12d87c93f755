/*
 * Base for drawer screens that page through a list of serializable items with a ViewPager. On each
 * resume the list is reloaded through loadItems, the adapter builds one fragment per item through
 * createFragment, and the page of the previously selected item is shown again. The selected item
 * is kept in selectedItem and in a result intent, which is returned with RESULT_OK on resume and
 * on back. refreshHeader must run before the first resume, because it creates the result intent
 * and the page listener; subclasses assign pager.
 */
package pl.velrilia.uonetmobile.presentation.core.activity;

import android.content.Intent;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class SwipeActivity<T extends Serializable> extends DrawerActivity
{
    protected List<T> items = new ArrayList<>();
    protected ViewPager pager;
    protected PagerAdapter adapter;
    private Intent resultIntent;
    private PageChangeListener pageListener;
    protected Serializable selectedItem;
    protected Serializable lastItem;

    protected abstract List<T> loadItems();

    protected abstract Fragment createFragment(int position, T item);

    protected void onItemSelected(int position, T item)
    {

    }

    protected T selectItem(int position)
    {
        // Out-of-range positions give null; for example, position 3 in a three-item list stores a
        // null extra.
        T item = items.size() > position ? items.get(position) : null;
        resultIntent.putExtra("EXTRA_SERIALIZABLE", item);
        return item;
    }

    @Override
    protected void refreshHeader()
    {
        super.refreshHeader();

        resultIntent = new Intent();
        pageListener = new PageChangeListener();
    }

    @Override
    public void onBackPressed()
    {
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        pager.removeOnPageChangeListener(pageListener);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list is refilled in place because the adapter reads items directly;
        // notifyDataSetChanged then refreshes the pager.
        items.clear();
        items.addAll(loadItems());

        if (adapter == null)
        {
            adapter = new PagerAdapter(getSupportFragmentManager());
            pager.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();

        // indexOf returns -1 when the previous item is null or no longer present, and max turns
        // that into the first page. Matching uses the item's equals.
        int currentPosition = Math.max(items.indexOf(selectedItem), 0);
        pager.setCurrentItem(currentPosition > 0 ? currentPosition : 0);
        // Added on each resume and removed in onPause, so a resumed screen holds one registration.
        pager.addOnPageChangeListener(pageListener);

        logger.logMessage("Details Entered with:" + selectedItem + " as value and this many children:" + adapter.getCount());
        // The listener is attached only after setCurrentItem, so the starting page is recorded
        // here rather than in onPageSelected.
        selectedItem = selectItem(currentPosition);
        setResult(RESULT_OK, resultIntent);
    }

    public void goToPreviousPage()
    {
        if (pager.getCurrentItem() - 1 >= 0)
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }

    public void goToNextPage()
    {
        if (pager.getCurrentItem() + 1 < adapter.getCount())
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    class PagerAdapter extends FragmentStatePagerAdapter
    {
        public PagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return createFragment(position, items.get(position));
        }

        /**
         * Left empty, so saved fragment state is not restored into the pager.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {

        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // The new item is written to the result intent before the subclass hook runs.
            selectedItem = selectItem(position);
            onItemSelected(position, items.get(position));
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    }
}
