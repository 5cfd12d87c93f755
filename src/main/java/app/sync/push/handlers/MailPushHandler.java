/*
 * Handles a mail push in a single step: it reloads received mail synchronously, then looks up the
 * mail named by the push for the current pupil and opens it in the received-mail swipe screen.
 * There is no fetch by id and no fallback step.
 */
package app.sync.push.handlers;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import app.sync.push.PushHandler;
import org.androidannotations.api.builder.IntentBuilder;

import java.util.ArrayList;
import java.util.List;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.MailEnum;
import pl.velrilia.uonetmobile.model.entities.mail.impl.ReceivedMailEntity;
import pl.velrilia.uonetmobile.model.entities.push.CDCPush;
import pl.velrilia.uonetmobile.model.entities.push.PersistedPush;
import pl.velrilia.uonetmobile.presentation.screens.mail.MailSwipeActivity_;

public class MailPushHandler extends PushHandler {
    private Intent openMail(final Context context,
                            final AppState state,
                            final CDCPush cdcPush) {
        EntityRepository dbGetter = RepositoryFactory.get(cacheStore, ReceivedMailEntity.class);
        // Matched on WewIdUczen for state.pupil and WiadomoscId for the push's entity id;
        // queryFirst takes the first row that fits both.
        ReceivedMailEntity mail = (ReceivedMailEntity) dbGetter.queryFirst(
          state,
          Pair.create("WewIdUczen", state.pupil.getmIdentifier()),
          Pair.create("WiadomoscId", cdcPush.getmEntityId()));
        IntentBuilder builder = MailSwipeActivity_.newBuilder(context)
          .withAppState(state)
          .withData(mail)
          .withMode(MailEnum.RECEIVED);
        builder.flags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return builder.get();
    }

    private Intent syncMailAndOpen(final Context context,
                                   final AppState state,
                                   final CDCPush cdcPush,
                                   final PersistedPush push) {
        // The loader gets a new list already holding the received mail stored for this state.
        List mails = new ArrayList<>();
        mails.addAll(RepositoryFactory.get(cacheStore, ReceivedMailEntity.class).getAll(state));
        // Parallel is false, so the reload completes before openMail queries the store; state's
        // own pupil is used, with no proxy.
        dataLoader.loadReceivedMail(state, mails, true, false);
        return openMail(context, state, cdcPush);
    }

    @Override
    protected Intent createIntentForStep(Context context, AppState state, CDCPush cdcPush, PersistedPush push, int i) {
        return syncMailAndOpen(context, state, cdcPush, push);
    }

    @Override
    protected int getStepCount() {
        return 1;
    }
}
