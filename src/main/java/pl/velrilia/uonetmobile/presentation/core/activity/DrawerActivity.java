/*
 * Base for screens with a navigation drawer. Drawer selections go to the shared navigator together
 * with the current app state. The drawer fragment is set up again on each header refresh and each
 * resume, so it follows whatever appState holds at that moment. Subclasses assign drawerFragment,
 * drawerLayout and hiddenView. launchHomeScreen restarts the task on a fresh state that carries
 * over only the demo flag.
 */
package pl.velrilia.uonetmobile.presentation.core.activity;

import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import org.androidannotations.api.builder.IntentBuilder;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.presentation.core.fragment.DrawerFragment;
import pl.velrilia.uonetmobile.presentation.screens.auxiliary.FirstStartActivity_;
import pl.velrilia.uonetmobile.presentation.screens.pupils.PupilListActivity_;

public abstract class DrawerActivity extends TemplateActivity implements DrawerFragment.NavigationDrawerCallbacks
{
    protected boolean drawerEnabled = true;
    protected DrawerFragment drawerFragment;
    protected DrawerLayout drawerLayout;
    protected View hiddenView;

    @Override
    public void onDrawerItemSelected(int position)
    {
        navigator.navigate(this, appState, position);
    }

    @Override
    protected void refreshHeader()
    {
        super.refreshHeader();

        // Null when the subclass has no drawer; setup and the menu build are then skipped.
        if (drawerFragment != null)
        {
            drawerFragment.setUp(R.id.navigation_drawer, drawerLayout, appState);
            drawerFragment.buildMenu();
        }

        // The view is hidden only when the drawer is disabled and a subclass has supplied
        // hiddenView; with the default of true nothing is hidden.
        if (!drawerEnabled && hiddenView != null)
            hiddenView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Setup is repeated on resume without rebuilding the menu, so the drawer uses the appState
        // held at that time.
        if (drawerFragment != null)
            drawerFragment.setUp(R.id.navigation_drawer, drawerLayout, appState);
    }

    public void launchHomeScreen()
    {
        // Demo sessions return to the first-start screen and others go to the pupil list. In both
        // cases the new state keeps only the demo flag, NEW_TASK with CLEAR_TASK drops the
        // existing back stack, and finish closes this screen.
        if (appState.demo)
        {
            FirstStartActivity_.IntentBuilder_ builder = FirstStartActivity_.builder(DrawerActivity.this);
            AppState state = AppState.create();
            state.setDemo(appState.demo);
            IntentBuilder starter = builder.withAppState(state);
            starter.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ((FirstStartActivity_.IntentBuilder_) starter).withKill(true).start();
        }
        else
        {
            PupilListActivity_.IntentBuilder_ builder = PupilListActivity_.builder(DrawerActivity.this);
            AppState state = AppState.create();
            state.setDemo(appState.demo);
            IntentBuilder starter = builder.withAppState(state);
            starter.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ((PupilListActivity_.IntentBuilder_) starter).withKill(true).start();
        }
        finish();
    }

    public void resetDrawer()
    {
        if (drawerFragment != null)
            drawerFragment.toggleDrawer();
    }
}
