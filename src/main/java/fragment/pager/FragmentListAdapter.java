/*
 * Backs a ViewPager2 page list with fragments that the caller adds in order. The pager reads the
 * page count and each page's fragment by position from that same list.
 */
package fragment.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentStateAdapter
{
    private final List<Fragment> fragments;
    
    public FragmentListAdapter(final FragmentActivity activity) {
        super(activity);
        this.fragments = new ArrayList<>();
    }
    
    public void addFragment(final Fragment fragment) {
        this.fragments.add(fragment);
    }
    
    @Override
    public Fragment createFragment(final int index) {
        // Returns the stored instance rather than building a new one, so a position outside the
        // list throws IndexOutOfBoundsException.
        return this.fragments.get(index);
    }
    
    public Fragment getFragment(final int index) {
        return this.fragments.get(index);
    }
    
    @Override
    public int getItemCount() {
        return this.fragments.size();
    }
}
