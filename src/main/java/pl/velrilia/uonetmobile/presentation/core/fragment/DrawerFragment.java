package pl.velrilia.uonetmobile.presentation.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import app.ui.account.AccountCellView;
import app.ui.account.AccountCellViewImpl;

import com.google.common.collect.Lists;

import java.util.List;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;

/**
 * The navigation drawer of the drawer screens: the account cell of the shown pupil, then the
 * screens in the default-view order (schedule, grades, attendance, notes, exams, homework, mail),
 * then teachers and settings. A tapped entry is passed to the host by its position.
 */
public class DrawerFragment extends BaseFragment
{
    public interface NavigationDrawerCallbacks
    {
        void onDrawerItemSelected(int position);
    }

    protected DrawerLayout drawerLayout;
    protected View containerView;
    protected ListView menuView;
    protected LinearLayout accountsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_drawer, container, false);
        menuView = (ListView) rootView.findViewById(R.id.list_drawer);
        accountsView = (LinearLayout) rootView.findViewById(R.id.layout_drawer_accounts);
        // Positions follow the order of entries in buildMenu. The host acts on the position alone,
        // so adding or reordering entries changes what each tap does.
        menuView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectItem(position);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared so a later buildMenu returns early instead of touching views that are gone.
        menuView = null;
        accountsView = null;
    }

    /**
     * Called on every header refresh and resume, so it only keeps the given values; the drawer
     * layout is null on screens that have none.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, AppState appState)
    {
        // The fragment must be attached. The id names the container that the drawer opens and
        // closes.
        this.containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.appState = appState;
    }

    public void buildMenu()
    {
        // Does nothing before onCreateView or after onDestroyView.
        if (menuView == null)
            return;

        // The account cell shows who is signed in for the pupil of this screen.
        accountsView.removeAllViews();
        // Emptied first so repeated builds keep a single cell. No cell is shown without a pupil.
        if (appState != null && appState.pupil != null)
        {
            AccountCellView accountCell = AccountCellViewImpl.create(getActivity());
            accountCell.bind(appState.pupil);
            accountsView.addView(accountCell);
        }

        // With the seven default-view screens, teachers lands at position 7 and settings at 8.
        List<String> entries = Lists.newArrayList(getResources().getStringArray(R.array.array_default_view));
        entries.add(getString(R.string.title_section_teachers));
        entries.add(getString(R.string.title_section_settings));
        menuView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_drawer, R.id.text_title, entries));
    }

    public void toggleDrawer()
    {
        // Screens without a drawer layout ignore the toggle.
        if (drawerLayout == null)
            return;

        if (drawerLayout.isDrawerOpen(containerView))
            drawerLayout.closeDrawer(containerView);
        else
            drawerLayout.openDrawer(containerView);
    }

    private void selectItem(int position)
    {
        // The host activity must implement NavigationDrawerCallbacks, or the cast below throws
        // ClassCastException.
        if (drawerLayout != null)
            drawerLayout.closeDrawer(containerView);
        ((NavigationDrawerCallbacks) getActivity()).onDrawerItemSelected(position);
    }
}
