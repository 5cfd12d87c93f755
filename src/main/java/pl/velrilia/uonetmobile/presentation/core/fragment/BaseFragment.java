package pl.velrilia.uonetmobile.presentation.core.fragment;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettings;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager;

/**
 * Shared base for all fragments: the state and collaborators the generated subclasses inject,
 * and the hooks they run.
 */
public class BaseFragment extends Fragment
{
    /**
     * Null until the subclass injects them. Use them from setUp() on.
     */
    protected AppState appState;
    protected String title;
    protected ApplicationManager appManager;
    protected AppSettings dataManager;
    protected DatabaseManager database;

    /**
     * Runs at the end of the generated init, once every field has been injected.
     */
    protected void setUp()
    {
    }

    /**
     * Runs after the views have been bound.
     */
    protected void loadPreferences()
    {
    }

    protected void showToast(int resId)
    {
        // Call only while attached: getActivity() is null otherwise and makeText fails.
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }
}
