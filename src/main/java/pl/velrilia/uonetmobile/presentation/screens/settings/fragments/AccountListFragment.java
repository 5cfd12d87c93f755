package pl.velrilia.uonetmobile.presentation.screens.settings.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.data.repository.EntityRepository;
import app.data.factory.RepositoryFactory;
import app.ui.row.AccountRow;
import app.ui.row.AccountSettingRow;

import java.util.ArrayList;
import java.util.List;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.BaseFragment;
import pl.velrilia.uonetmobile.presentation.screens.accounts.AccountActivity_;
import pl.velrilia.uonetmobile.presentation.screens.accounts.MethodActivity_;

/**
 * Lists stored accounts, plus a trailing row for adding a new one; tapping a row opens the account
 * or the add flow.
 */
public class AccountListFragment extends BaseFragment {  
    
    protected ListView listView;
    protected EntityRepository<AccountEntity> accountStore;
    private List<AccountEntity> accounts;
    
    class AccountAdapter extends ArrayAdapter<AccountEntity> {
        
        public AccountAdapter() {
            super(getActivity(), 0);
        }
        
        // One extra row past the accounts, whose item is null, for adding a new account.
        @Override
        public int getCount() {
            return accounts.size() + 1;
        }

        @Override
        public AccountEntity getItem(int location) {
            return location < accounts.size() ? accounts.get(location) : null;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AccountRow accountRow;
            // Rows are reused when possible; convertView is assumed to be an AccountRow made by
            // this adapter.
            if (convertView == null) {
                accountRow = AccountSettingRow.create(getActivity());
            } else {
                accountRow = (AccountRow) convertView;
            }
            accountRow.bind(this.getItem(position));
            return accountRow;
        }        
    }

    @Override
    public void onResume() {
        super.onResume();
        accountStore = RepositoryFactory.get(database, AccountEntity.class);
        // With demo set, the list is empty and only the add row appears.
        accounts = appState.demo ? new ArrayList<AccountEntity>() : accountStore.query(appState);
        listView.setAdapter(new AccountAdapter());
    }
    
    protected void openAccount(AccountEntity account) {
        // A null account means the trailing add row was tapped.
        if (account != null) {
            AccountActivity_.builderFor(this)
                    .withAppState(this.appState)
                    .withAccountEntity(account)
                    .start();
        } else {
            MethodActivity_.IntentBuilder builder = MethodActivity_.builder(this);
            // The add flow starts with a fresh AppState with its flag cleared, not with the
            // current state.
            AppState state = AppState.create();
            state.setDemo(false);
            builder.withAppState(state).start();
        }
    }
}
