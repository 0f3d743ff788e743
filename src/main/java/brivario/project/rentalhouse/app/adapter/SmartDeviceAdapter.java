/*
 * Serves ViewPager2 pages from a prebuilt fragment list, keyed by the custom id of the device at
 * the same position, so saved fragment state follows the device rather than the position.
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

public class SmartDeviceAdapter extends FragmentStateAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private List<SmartMerchant.CustomDevicesBean> customDevices=new ArrayList<>();
    /**
     * fragments and customDevices must line up by position; the passed lists replace the empty
     * initial ones.
     */
    public SmartDeviceAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Fragment> list,List<SmartMerchant.CustomDevicesBean> customDevices) {
        super(fragmentManager, lifecycle);
        this.fragments = list;
        this.customDevices=customDevices;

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

    @Override
    public long getItemId(int position) {
        // Positions past the end of the device list get the id -1.
        if(position>=customDevices.size()){
            return -1;
        }
        return customDevices.get(position).getCustomId();
    }

    @Override
    public boolean containsItem(long itemId) {
        // ViewPager2 keeps a page's fragment only while this finds its id; the id is narrowed to
        // int to compare with getCustomId.
        for (SmartMerchant.CustomDevicesBean device : customDevices) {
            if(device.getCustomId()==(int)itemId){
                return true;
            }
        }
        return false;
    }
}
