package app.api;

import com.google.gson.GsonBuilder;

import app.api.interceptor.AuthInterceptor;
import app.api.service.DataApi;
import app.api.service.PupilApi;
import app.api.service.PushApi;
import app.core.ErrorReporter;

import app.log.AppLog;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.x;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;

import retrofit2.t;

public class ApiClient {

    /**
     * Stays null unless a subclass sets it; every AuthInterceptor built here receives it.
     */
    protected ErrorReporter client;

    protected ApiClient() {}

    /**
     * Both client setups here apply the same three 25-second settings and BASIC logging. Only this
     * one attaches an AuthInterceptor for the account.
     */
    private <T> T createService(Class<T> cls, AccountEntity account, String baseUrl)   {
        HttpLoggingInterceptor interceptor =
                new HttpLoggingInterceptor(message -> AppLog.withTag("OkHttp").log(message));
        interceptor.a(HttpLoggingInterceptor.Level.BASIC);
        x.b_2 clientBuilder = new x.b_2();
        clientBuilder.a(25, TimeUnit.SECONDS);
        clientBuilder.c(25, TimeUnit.SECONDS);
        clientBuilder.b(25, TimeUnit.SECONDS);
        clientBuilder.a(new AuthInterceptor(account, client)); // AuthInterceptor
        clientBuilder.a(interceptor); // HttpLoggingInterceptor
        x httpClient = clientBuilder.a();
        t.b_2 retrofitBuilder = new t.b_2();
        retrofitBuilder.a(baseUrl);
        retrofitBuilder.a(httpClient);
        retrofitBuilder.a(retrofit2.y.a.a_2.a(new GsonBuilder().b().a()));
        return retrofitBuilder.a().a(cls);
    }

    public PupilApi createPupilApi(AppState appState) {
        PupilEntity pupil = appState.pupil;
        AccountEntity account = pupil.getmAccount();
        AccountEntity account2 = pupil.getmAccount();
        // Parts are joined without separators, so getmBaseRest() must end with '/' and the unit
        // symbol must not start with one. Each path ends with '/', which Retrofit requires of a
        // base URL.
        return createService(PupilApi.class, account, account2.getmBaseRest() + pupil.getmUnitSymbol() + "/mobile-api/Uczen.v3.Uczen/");
    }

    public PushApi createPushApi(AppState appState) {
        PupilEntity pupil = appState.pupil;
        AccountEntity account = pupil.getmAccount();
        AccountEntity account2 = pupil.getmAccount();
        return createService(PushApi.class, account, account2.getmBaseRest() + pupil.getmUnitSymbol() + "/mobile-api/Push.v1.Push/");
    }

    /**
     * Builds without an AuthInterceptor. The path begins with '/', unlike
     * createStartApiForAccount, which puts it directly after getmBaseRest().
     */
    public PupilApi createStartApi(String baseRest) {
        HttpLoggingInterceptor interceptor =
                new HttpLoggingInterceptor(message -> AppLog.withTag("OkHttp").log(message));
        interceptor.a(HttpLoggingInterceptor.Level.BASIC);
        x.b_2 clientBuilder = new x.b_2();
        clientBuilder.a(25, TimeUnit.SECONDS);
        clientBuilder.c(25, TimeUnit.SECONDS);
        clientBuilder.b(25, TimeUnit.SECONDS);
        clientBuilder.a(interceptor); // HttpLoggingInterceptor
        x httpClient = clientBuilder.a();

        t.b_2 retrofitBuilder = new t.b_2();
        retrofitBuilder.a(baseRest + "/Uczen.v3.UczenStart/");
        retrofitBuilder.a(httpClient);
        retrofitBuilder.a(retrofit2.y.a.a_2.a(new GsonBuilder().b().a()));
        return retrofitBuilder.a().a(PupilApi.class);
    }

    public DataApi createDataApi(AppState appState) {
        PupilEntity pupil = appState.pupil;
        AccountEntity account = pupil.getmAccount();
        AccountEntity account2 = pupil.getmAccount();
        return createService(DataApi.class, account, account2.getmBaseRest() + pupil.getmUnitSymbol() + "/mobile-api/Data.v1.Data/");
    }

    /**
     * No unit symbol is inserted; the start path follows the account's base URL directly.
     */
    public PupilApi createStartApiForAccount(AccountEntity accountEntity) {
        return createService(PupilApi.class, accountEntity, accountEntity.getmBaseRest() + "mobile-api/Uczen.v3.UczenStart/");
    }
}
