/*
 * Supplies the seven pager pages, one for each position constant 0 to 6, each built as a new
 * fragment. It also supplies an icon for each page from ICONS at the same index. getCount's 7 has
 * to match both the constants and the ICONS length, so adding a page needs a constant, a case, an
 * icon in the matching slot and a new count. Every page title is empty.
 */
package elite;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyralin.R;
import com.viewpagerindicator.IconPagerAdapter;

public class FragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    static final int Contacts = 0;
    static final int Flags = 1;
    static final int AllEmail  = 2;
    static final int Vault = 3;
    static final int Calendar = 4;
    static final int AutoTexts = 5;
    static final int EmailLists = 6;
    /**
     * Indexed by the position constants, so the order must match them: ICONS[1] is the flags icon
     * for Flags = 1. An index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] ICONS = new int[]{
            R.drawable.perm_group_contacts,
            R.drawable.perm_group_flags,
            R.drawable.perm_group_all_email,
            R.drawable.perm_group_email_vault,
            R.drawable.perm_group_calendar,
            R.drawable.perm_group_autotext,
            R.drawable.perm_group_list
    };
    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getIconResId(int index) {
        return ICONS[index];
    }

    @Override
    public Fragment getItem(int position) {
        // Any position no case matches, such as 7, falls through to this ContactsFragment.
        Fragment fragment = new ContactsFragment();
        switch (position)
        {
            case Contacts:
            {
                fragment = new ContactsFragment();
                break;}
            case Flags:
            {   fragment = new FlagsFragment();

                break;
            }
            case AllEmail:
            {   fragment = new AllEmailFragment();

                break;}
            case Vault:
            {   fragment = new VaultFragment();

                break;}
            case Calendar:
            {
                fragment = new CalendarFragment();

                break;
            }
            case AutoTexts:
            {
                fragment = new AutoTextsFragment();
                break;

            }
            case EmailLists:
            {
                fragment = new EmailListsFragment();
                break;
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 7;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        switch(position)
        {

        }
        // Every position gets an empty title.
        return "";
    }

}
