/*
 * Lets the user pick mail recipients from employee addresses, or shows a fixed recipient list when
 * readOnly is set. loadData builds the list, sorts it by sender with a locale collator and creates
 * a new adapter, which setContentVisible attaches to listView. toggleReceiver adds or removes
 * tapped addresses in selectedAddresses, and row views read that set for their state.
 * confirmReceivers hands the set to the send screen, and teacher subject or school refresh events
 * rebuild the list.
 */
package pl.velrilia.uonetmobile.presentation.screens.mail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.common.eventbus.Subscribe;

import app.data.factory.RepositoryFactory;
import app.model.entity.EventAnnotation;
import app.ui.row.MailAddressRow;
import app.ui.row.ReadOnlyReceiverView;
import app.ui.row.ReceiverBaseView;
import app.ui.row.ReceiverView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.dictionaries.EmployeeEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAddress;
import pl.velrilia.uonetmobile.model.entities.mail.impl.WorkingCopyMailEntity;
import pl.velrilia.uonetmobile.model.entities.teachers.TeacherSchoolEntity;
import pl.velrilia.uonetmobile.model.entities.teachers.TeacherSubjectEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.SynchronizationActivity;

public class MailReceiversActivity
    extends SynchronizationActivity
{

    protected ListView listView;
    protected View footerView;
    protected WorkingCopyMailEntity workingCopy;
    /**
     * The same set instance is given to every row view through bindAddress. Toggling depends on
     * MailAddress equality and hashing.
     */
    protected HashSet<MailAddress> selectedAddresses;
    protected boolean readOnly;
    private MailAddressAdapter adapter;

    /**
     * Attaches whichever adapter the latest loadData created, so loadData must assign it before
     * this runs.
     */
    @Override
    protected void setContentVisible(boolean visible) {
        super.setContentVisible(visible);
        listView.setAdapter(adapter);
    }

    /**
     * Only refreshes of teacher subjects or teacher schools rebuild the list; events for any other
     * entity class are ignored.
     */
    @Subscribe
    public void catchRefreshEvent(EventAnnotation event) {
        if ((TeacherSubjectEntity.class.equals(event.entityClass)||TeacherSchoolEntity.class.equals(event.entityClass))) {
            loadData();
        }
    }

    /**
     * Does nothing in read-only mode. Tapping the same row twice adds its address and then removes
     * it. notifyDataSetChanged redraws the rows so they reflect the set.
     */
    public void toggleReceiver(int position) {
        if (!readOnly) {
            MailAddress address = adapter.getItem(position);
            if (address!= null) {
                if (selectedAddresses.contains(address)) {
                    selectedAddresses.remove(address);
                } else {
                    selectedAddresses.add(address);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void loadPupil() {
        super.loadPupil();
    }

    @Override
    protected void refreshHeader() {
        super.refreshHeader();
        // In read-only mode the footer is hidden, so the selection cannot be confirmed from it.
        footerView.setVisibility(((readOnly)?View.GONE:View.VISIBLE));
    }

    /**
     * Read-only mode lists exactly the preselected addresses. Otherwise the list is every
     * employee's address for the current pupil.
     */
    @Override
    protected void loadData() {
        super.loadData();
        final List<MailAddress> addresses = new ArrayList<MailAddress>();
        if (readOnly) {
            addresses.addAll(selectedAddresses);
        } else {
            List<EmployeeEntity> employees = new ArrayList<EmployeeEntity>();
            employees.addAll(RepositoryFactory.getEmployeeRepository(accountStore).getAllEmployees(appState));
            for (EmployeeEntity employee : employees) {
                addresses.add(employee.getAddress(appState.pupil));
            }
            // With no employees stored yet, this asks dataStore to load teacher subjects;
            // catchRefreshEvent rebuilds the list when a matching refresh event arrives.
            if (addresses.isEmpty()) {
                dataStore.loadTeacherSubjects(appState, true, true);
            }
        }
        // A collator for the default locale follows that language's ordering, so accented names
        // sort beside their base letters. Plain String comparison would put them after 'z'.
        final Collator collator = Collator.getInstance(Locale.getDefault());
        Collections.sort(addresses, new Comparator<MailAddress>() {


            public int compare(MailAddress first, MailAddress second) {
                return collator.compare(first.getmSender(), second.getmSender());
            }

        }
        );
        adapter = new MailAddressAdapter(addresses);
        setContentVisible(addresses.isEmpty());
    }

    /**
     * Does nothing in read-only mode. An empty selection shows a toast and stays on this screen.
     * Otherwise the send screen receives the app state, the working copy and the selected set.
     */
    public void confirmReceivers() {
        if (!readOnly) {
            if (selectedAddresses.isEmpty()) {
                showToastRes(R.string.text_mail_no_receiver);
            } else {
                MailSendActivity_
                    .intentBuilder(this)
                    .withAppState(appState)
                    .withMail(workingCopy)
                    .withReceivers(selectedAddresses)
                    .start();
            }
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    class MailAddressAdapter
        extends ArrayAdapter<MailAddress>
    {


        public MailAddressAdapter(List<MailAddress> mailAddresses) {
            super(MailReceiversActivity.this, R.layout.row_mail, mailAddresses);
        }

        /**
         * Every row gets the same type, chosen by readOnly. With two types declared, a recycled
         * view passed to getView always matches the current mode, which keeps the casts below
         * valid.
         */
        @Override
        public int getItemViewType(int position) {
            return ((readOnly)?0:1);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final MailAddress address = getItem(position);
            switch (getItemViewType(position)) {
                case  1 :
                    ReceiverBaseView receiverView;
                    if (view == null) {
                        receiverView = ReceiverView.create(MailReceiversActivity.this);
                    } else {
                        receiverView = ((ReceiverBaseView) view);
                    }
                    receiverView.bindAddress(address, selectedAddresses);
                    return receiverView;
                case  0 :
                    MailAddressRow readOnlyView;
                    if (view == null) {
                        readOnlyView = ReadOnlyReceiverView.create(MailReceiversActivity.this);
                    } else {
                        readOnlyView = ((MailAddressRow) view);
                    }
                    readOnlyView.bind(address);
                    return readOnlyView;
                default:
                    return null;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }

}
