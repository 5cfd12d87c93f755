package pl.velrilia.uonetmobile.model.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;

/**
 * Answer of the certificate registration: the account, or an error with its code (e.g.
 * "TokenNotFound") or with a message meant for the user.
 */
public class TokenResponse implements Serializable {

    /**
     * A missing key reads as false.
     */
    @SerializedName("IsError")
    private boolean mError;

    /**
     * Only meaningful together with mError.
     */
    @SerializedName("IsMessageForUser")
    private boolean mMessageForUser;

    /**
     * The error code, or the text to show when mMessageForUser is set.
     */
    @SerializedName("Message")
    private String mMessage;

    @SerializedName("Account")
    private AccountEntity mAccount;

    public boolean ismError() {
        return mError;
    }

    public boolean ismMessageForUser() {
        return mMessageForUser;
    }

    public String getmMessage() {
        return mMessage;
    }

    public AccountEntity getmAccount() {
        return mAccount;
    }
}
