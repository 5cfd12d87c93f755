package app.api.interceptor;

import java.io.IOException;

import app.core.ErrorReporter;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;

/**
 * Adds the account's certificate key to every request as the "CertyfikatKlucz" header, so the
 * server knows the login. A failed call is reported and passed on.
 */
public class AuthInterceptor implements Interceptor {

    private final AccountEntity account;
    private final ErrorReporter errorReporter;

    public AuthInterceptor(AccountEntity account, ErrorReporter errorReporter) {
        this.account = account;
        this.errorReporter = errorReporter;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any value already set under that name, so the request never carries
        // the key twice.
        Request request = chain.request().newBuilder()
                .header(AccountEntity.Columns.CERTIFICATE_KEY, account.getmCertificateKey())
                .build();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            // Only I/O failures are reported, and the same exception is rethrown so the caller
            // still sees it. An error status is a normal response and is not logged here.
            errorReporter.logError("Request failed: " + request.url(), e);
            throw e;
        }
    }
}
