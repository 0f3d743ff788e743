/*
 * Serves a fixed list of fragments, owned by the caller, to a ViewPager. The page count is the
 * list size, and each page is the fragment at that index.
 */
package brivario.project.rentalhouse.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments without titles.
 */
public class LeaseExpireFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> list;

    public LeaseExpireFragmentAdapter(FragmentManager fragmentManager, List<Fragment> list) {
        super(fragmentManager);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
