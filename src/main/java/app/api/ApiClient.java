/*
 * Builds Retrofit service proxies for the REST API, each on its own newly built OkHttp client with
 * 25-second connect, read and write timeouts and lenient Gson parsing. The three AppState
 * factories take the pupil and its account from the state, append the pupil's unit symbol and a
 * service path to the account's REST base, and go through createService, which adds the
 * authentication interceptor. createStartApi needs only a base string and adds no authentication,
 * while createStartApiForAccount authenticates with the account it is given. errorReporter is
 * passed to every AuthInterceptor, so a subclass sets it before services are made.
 */
package app.api;

import com.google.gson.GsonBuilder;

import app.api.interceptor.AuthInterceptor;
import app.api.service.DataApi;
import app.api.service.PupilApi;
import app.api.service.PushApi;
import app.core.ErrorReporter;

import timber.log.Timber;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;

import retrofit2.Retrofit;

public class ApiClient {

    /**
     * Null unless a subclass assigns it; ApiClientProvider fills it in its constructor.
     */
    protected ErrorReporter errorReporter;

    protected ApiClient() {}

    /**
     * A new client and Retrofit instance are built on every call, so services share no connection
     * pool or interceptor state.
     */
    private <T> T createService(Class<T> cls, AccountEntity account, String baseUrl)   {
        HttpLoggingInterceptor interceptor =
                new HttpLoggingInterceptor(message -> Timber.tag("OkHttp").d(message));
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(25, TimeUnit.SECONDS);
        clientBuilder.readTimeout(25, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(25, TimeUnit.SECONDS);
        // Application interceptors run in the order added, so the logging interceptor added next
        // sees each request after AuthInterceptor has handled it.
        clientBuilder.addInterceptor(new AuthInterceptor(account, errorReporter)); // AuthInterceptor
        clientBuilder.addInterceptor(interceptor); // HttpLoggingInterceptor
        OkHttpClient httpClient = clientBuilder.build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(httpClient);
        // Lenient Gson accepts JSON that strict parsing would reject.
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(new GsonBuilder().setLenient().create()));
        return retrofitBuilder.build().create(cls);
    }

    /**
     * appState.pupil and its account must be non-null; a base of "B/" with unit "S" gives
     * "B/S/mobile-api/Uczen.v3.Uczen/", which keeps the trailing slash Retrofit requires of a base
     * URL.
     */
    public PupilApi createPupilApi(AppState appState) {
        PupilEntity pupil = appState.pupil;
        AccountEntity account = pupil.getmAccount();
        return createService(PupilApi.class, account, account.getmBaseRest() + pupil.getmUnitSymbol() + "/mobile-api/Uczen.v3.Uczen/");
    }

    public PushApi createPushApi(AppState appState) {
        PupilEntity pupil = appState.pupil;
        AccountEntity account = pupil.getmAccount();
        return createService(PushApi.class, account, account.getmBaseRest() + pupil.getmUnitSymbol() + "/mobile-api/Push.v1.Push/");
    }

    /**
     * Builds the client inline without AuthInterceptor, so requests go out with only logging
     * added.
     */
    public PupilApi createStartApi(String baseRest) {
        HttpLoggingInterceptor interceptor =
                new HttpLoggingInterceptor(message -> Timber.tag("OkHttp").d(message));
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(25, TimeUnit.SECONDS);
        clientBuilder.readTimeout(25, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(25, TimeUnit.SECONDS);
        clientBuilder.addInterceptor(interceptor); // HttpLoggingInterceptor
        OkHttpClient httpClient = clientBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // A slash is inserted here, so a base of "B" gives "B/Uczen.v3.UczenStart/".
        retrofitBuilder.baseUrl(baseRest + "/Uczen.v3.UczenStart/");
        retrofitBuilder.client(httpClient);
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(new GsonBuilder().setLenient().create()));
        return retrofitBuilder.build().create(PupilApi.class);
    }

    public DataApi createDataApi(AppState appState) {
        PupilEntity pupil = appState.pupil;
        AccountEntity account = pupil.getmAccount();
        return createService(DataApi.class, account, account.getmBaseRest() + pupil.getmUnitSymbol() + "/mobile-api/Data.v1.Data/");
    }

    public PupilApi createStartApiForAccount(AccountEntity accountEntity) {
        // No slash is inserted, so the account's base must end with one: "B/" gives
        // "B/mobile-api/Uczen.v3.UczenStart/".
        return createService(PupilApi.class, accountEntity, accountEntity.getmBaseRest() + "mobile-api/Uczen.v3.UczenStart/");
    }
}
