/*
 * Declares one accessor typed to return an account entity.
 */
package app.model.entity;

import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;

public class AccountWrapper {

    public AccountEntity getAccount() {
        throw null;
    }
}
