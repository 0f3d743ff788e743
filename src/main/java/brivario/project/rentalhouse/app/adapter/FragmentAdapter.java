/*
 * Serves a fixed list of fragments to a ViewPager and supplies tab titles, optionally suffixed
 * with a count in parentheses, such as "Orders(3)" when counts holds 3 at that position. titles
 * must have at least as many entries as the fragment list.
 */
package brivario.project.rentalhouse.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;
	private String[] titles;
	/**
	 * Stays null when the adapter is built with the three-argument constructor, since that
	 * constructor assigns the field to itself. Titles are then shown bare.
	 */
	private List<Integer> counts;
	public FragmentAdapter(FragmentManager fragmentManager,
                           List<Fragment> list, String[] titles) {
		super(fragmentManager);
		this.list = list;
		this.titles = titles;
		this.counts = counts;
	}

	public FragmentAdapter(FragmentManager fragmentManager,
						   List<Fragment> list, String[] titles,List<Integer> counts) {
		super(fragmentManager);
		this.list = list;
		this.titles = titles;
		this.counts = counts;
	}
	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if(counts == null){
			return titles[position];
		}else{
			int size = counts.size();
			// counts may be shorter than titles; positions past its end get the bare title.
			if(size>position){
				return titles[position]+(size==0?"":"("+String.valueOf(counts.get(position))+")");
			}else{
				return titles[position];
			}
		}
	}

}
