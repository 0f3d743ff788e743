/*
 * Serves ViewPager2 pages from a prebuilt fragment list, keying each fragment by the brand type of
 * the merchant at the same position.
 */
package brivario.project.rentalhouse.app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.entity.SmartMerchant;

public class SmartMerchantPagerAdapter extends FragmentStateAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<SmartMerchant> merchants=new ArrayList<>();
    public SmartMerchantPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Fragment> list,List<SmartMerchant> merchants) {
        super(fragmentManager, lifecycle);
        this.fragments = list;
        this.merchants=merchants;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * There is no bounds check here, so merchants needs at least as many entries as fragments, and
     * brand types must differ between pages for the ids to stay distinct.
     */
    @Override
    public long getItemId(int position) {
        return merchants.get(position).getBrandType();
    }

    @Override
    public boolean containsItem(long itemId) {
        // Returns true when any merchant's brand type equals the id narrowed to int; ViewPager2
        // drops saved fragments whose id is not found.
        for(SmartMerchant merchant:merchants){
            if(merchant.getBrandType()==(int)itemId){
                return true;
            }
        }
        return false;
    }
}
