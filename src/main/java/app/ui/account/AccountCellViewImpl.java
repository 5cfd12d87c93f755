/*
 * Builds an account cell in code by inflating the cell layout into itself and then filling
 * avatarView and emailView from it. The constructor registers this view as a listener on its own
 * notifier. onFinishInflate inflates once and fires that notifier, which calls onViewChanged to
 * look up the child views. Use create, or run onFinishInflate some other way, before bind, because
 * the fields stay null until then.
 */
package app.ui.account;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;

public final class AccountCellViewImpl extends AccountCellView implements HasViews, OnViewChangedListener {
    private boolean initialized = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public AccountCellViewImpl(Context context) {
        super(context);
        init();
    }

    public static AccountCellView create(Context context) {
        AccountCellViewImpl instance = new AccountCellViewImpl(context);
        // A view built in code gets no onFinishInflate from an XML inflater, so it is called here
        // to inflate and bind the children at once.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes a repeat call skip inflation, so the layout is never added twice.
        if (!initialized) {
            initialized = true;
            RelativeLayout.inflate(getContext(), R.layout.cell_account, this);
            this.onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init() {
        // Swapping in this view's own notifier makes the registration below attach to it;
        // restoring the previous notifier leaves any enclosing one as it was.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public <T extends View> T internalFindViewById(int resourceId) {
        return findViewById(resourceId);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // findViewById returns null for an id missing from the layout, and bind then skips that
        // view.
        this.avatarView = (ImageView) finder.internalFindViewById(R.id.image_placeholder);
        this.emailView = (TextView) finder.internalFindViewById(R.id.text_mail);
    }
}
