package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a BasePagerActivity, in list order. Each page's title is its getPageTitle().
 */
public final class MuPagerAdapter extends FragmentPagerAdapter {

  private final List<MuFragment3> fragments;

  public MuPagerAdapter(FragmentManager fm, List<MuFragment3> fragments) {
    super(fm);
    this.fragments = fragments;
  }

  @Override
  public MuFragment3 getItem(int position) {
    return fragments.get(position);
  }

  /**
   * After a recreation the fragment manager hands back the fragments it kept, so the list is
   * pointed at the ones actually shown.
   */
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    MuFragment3 fragment = (MuFragment3) super.instantiateItem(container, position);
    fragments.set(position, fragment);
    return fragment;
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return fragments.get(position).getPageTitle();
  }

  public MuFragment3 getFragmentByPosition(int position) {
    if (position < 0 || position >= fragments.size())
      return null;
    return fragments.get(position);
  }

  public MuFragment3 getFragmentByCustomTag(String tag) {
    for (MuFragment3 fragment : fragments) {
      if (tag != null && tag.equals(fragment.getFragmentTag()))
        return fragment;
    }
    return null;
  }

  public int getFragmentPosition(MuFragment3 fragment) {
    return fragments.indexOf(fragment);
  }
}
