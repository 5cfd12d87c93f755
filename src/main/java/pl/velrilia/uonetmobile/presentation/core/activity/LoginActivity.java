/*
 * Shared login logic. requestCertificate sends a certificate registration to a server and turns
 * the JSON reply into either a user message or a stored account. downloadAndParse fetches a file
 * over HTTP into app storage and hands its lines to a subclass hook. onAccountObtained stores the
 * account, replacing the data of a matching stored account, requests a pupil synchronisation and
 * opens the pupil list in a new task. Failures and unexpected replies are shown to the user, and
 * most are also sent as analytics events tagged "form" or "qr" by isFormLogin.
 */
package pl.velrilia.uonetmobile.presentation.core.activity;

import android.content.Intent;
import android.util.Pair;

import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.google.gson.GsonBuilder;

import app.api.service.PupilApi;
import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;

import org.androidannotations.api.builder.IntentBuilder;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.RequestType;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.model.requests.impl.CertificateRequest;
import pl.velrilia.uonetmobile.model.responses.TokenResponse;
import pl.velrilia.uonetmobile.presentation.screens.pupils.PupilListActivity_;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class LoginActivity extends TemplateActivity
{
    /**
     * The title is ignored, so only the message reaches the user, as a short toast.
     */
    public void showMessage(String title, String message)
    {
        showToast(message);
    }

    /**
     * Expects exactly three strings: the REST base URL at index 0, then strings[2] and strings[1],
     * passed in that order to the certificate request. Any other count returns without doing
     * anything.
     */
    public void requestCertificate(final String... strings)
    {
        if (strings.length != 3)
            return;
        // Trim only removes the ends, so newlines and spaces are also stripped inside; for example
        // " ab c\n" becomes "abc".
        String restUrl = strings[0].trim().replaceAll("\n", "").replaceAll(" ", "");
        PupilApi certificateService = this.apiClient.createStartApi(restUrl);
        // The dialog is shown before the token check; the missing-token branch and both callbacks
        // each dismiss it.
        showProgress(getString(R.string.request_wait_login));

        // An empty stored push token means the request is never sent; the user gets a toast
        // instead.
        if ("".equals(preferences.getFcmToken()))
        {
            dismissProgress();
            showToastRes(R.string.request_no_token);
        }
        else
            certificateService.registerCertificate(CertificateRequest.createCertificateRequest(this, strings[2], strings[1], preferences.getFcmToken())).enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    // Declared outside the try so the catch block can include any body text read
                    // before the failure.
                    String responseString = "";
                    try
                    {
                        if (response.isSuccessful())
                        {
                            ResponseBody body = response.body();
                            if (body != null)
                            {
                                responseString = body.string();

                                // Parsed leniently. An empty body gives a null result, and the
                                // next call then throws into the catch block below.
                                TokenResponse registerResponse = new GsonBuilder().setLenient().create().fromJson(responseString, TypeToken.of(TokenResponse.class).getType());
                                if (registerResponse.ismError())
                                {
                                    // Messages flagged for the user are shown as sent; other known
                                    // codes are mapped to local strings.
                                    if (registerResponse.ismMessageForUser())
                                        showToast(registerResponse.getmMessage());
                                    else
                                    {
                                        switch (registerResponse.getmMessage())
                                        {
                                            case "TokenNotFound":
                                                showToast(getString(R.string.text_login_token_exception));
                                                break;
                                            case "TokenDead":
                                                showToast(getString(R.string.request_token_dead));
                                                break;
                                            case "OnlyKindergarten":
                                                showToast(getString(R.string.request_pupils_no_kindergarden));
                                                break;
                                            case "NoPupils":
                                                showToast(getString(R.string.request_pupils_no));
                                                break;
                                            default:
                                                // Unknown codes show a generic login error and are
                                                // reported with the URL, code, raw body and login
                                                // path.
                                                showMessage(responseString, getString(R.string.text_login_exception));
                                                analyticsManager.sendEvent(null, "LoginException", call.request().url().toString() + "|x|" + (registerResponse != null ? registerResponse.getmMessage() : "x") + "|" + responseString + "|" + (isFormLogin() ? "form" : "qr"));
                                                break;
                                        }
                                    }
                                }
                                else
                                onAccountObtained(registerResponse.getmAccount());
                            } else
                            {
                                // A successful status with no body is shown with the status code
                                // appended, for example "text (204)".
                                showMessage("", String.format(Locale.getDefault(), "%s (%d)", getString(R.string.text_suspicious_server_null_exception), response.code()));
                                analyticsManager.sendEvent(null, "WeirdRegisterException", call.request().url().toString() + "|" + response.code() + "|" + (isFormLogin() ? "form" : "qr"));
                            }
                        } else
                        {
                            // Non-success status: shown with its code and reported as an
                            // unsuccessful response.
                            showMessage("", String.format(Locale.getDefault(), "%s (%d)", getString(R.string.text_weird_http_exception), response.code()));
                            analyticsManager.sendEvent(null, "UnsuccessfulResponse", call.request().url().toString() + "|" + response.code() + "|" + (isFormLogin() ? "form" : "qr"));
                        }
                    } catch (Exception e)
                    {
                        // Any exception while reading or parsing the body, including a null parse
                        // result, ends here.
                        showMessage(responseString, getString(R.string.text_suspicious_server_exception));
                        analyticsManager.sendEvent(null, "ServerCriticalException", call.request().url().toString() + "|" + e.getClass().toString() + "|" + e.getMessage() + "|" + responseString + "|" + (isFormLogin() ? "form" : "qr"));
                    } finally
                    {
                        // The finally block dismisses the dialog on every path through onResponse.
                        dismissProgress();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    // Dismissed first, so every failure branch leaves the dialog closed. Unknown
                    // hosts only show a toast; the other failure types are also reported with the
                    // exception class and message.
                    dismissProgress();
                    if (t instanceof UnknownHostException)
                        showToast(getString(R.string.text_host_exception));
                    else if (t instanceof ConnectException)
                    {
                        showToast(getString(R.string.text_server_exception));
                        analyticsManager.sendEvent(null, "ConnectException", "x" + "|" + t.getClass().toString() + "|" + t.getMessage());
                    } else if (t instanceof SocketTimeoutException)
                    {
                        showToast(getString(R.string.text_server_timeout_exception));
                        analyticsManager.sendEvent(null, "SocketTimeoutException", "x" + "|" + t.getClass().toString() + "|" + t.getMessage());
                    } else
                    {
                        showToast(getString(R.string.text_server_fatal_exception));
                        analyticsManager.sendEvent(null, "ServerFatalException", "x" + "|" + t.getClass().toString() + "|" + t.getMessage());
                    }
                }
            });
    }

    /**
     * Expects exactly two strings: a URL, with spaces removed, and a file name inside the app's
     * files directory. Any other count does nothing. Network and file I/O block the calling
     * thread.
     */
    public void downloadAndParse(String... strings)
    {
        if (strings.length != 2)
            return;
        InputStream in = null;
        OutputStream fos = null;
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(strings[0].replaceAll(" ", ""));
            String file = strings[1];
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // Only HTTP 200 is handled; other codes go straight to cleanup, with nothing written
            // or passed to the hook.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                in = conn.getInputStream();
                File outputFile = new File(getFilesDir(), file);
                fos = new FileOutputStream(outputFile);
                int read;
                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                byte[] buffer = new byte[4096];
                while ((read = in.read(buffer)) != -1)
                    fos.write(buffer, 0, read);
                // After copying, the saved file is read back as lines in the platform default
                // charset.
                List<String> lines = FileUtils.readLines(outputFile, Charset.defaultCharset());
                handleDownloadedLines(lines, strings);
            }
        } catch (Exception e)
        {
            // Any failure, such as a malformed URL or an I/O error, is only logged; the caller
            // gets no result or error.
            logger.logError("Error during login", e);
        } finally
        {
            // Streams are closed on every path. A close failure only prints its stack trace, and
            // the connection is still disconnected afterwards.
            try
            {
                if (fos != null)
                    fos.close();
                if (in != null)
                    in.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Empty hook; overrides receive the downloaded lines and the same two arguments given to
     * downloadAndParse.
     */
    public void handleDownloadedLines(List<String> lines, String... strings)
    {
        // For overriding
    }

    public void onAccountObtained(AccountEntity account)
    {
        logger.logMessage("Account obtained: " + account);

        // The new state keeps the current pupil but turns demo mode off, because a real account is
        // being stored.
        AppState state = AppState.create();
        state.setPupil(appState.pupil);
        state.setDemo(false);
        EntityRepository db = RepositoryFactory.get(accountStore, AccountEntity.class);
        // Looks for a stored account with the same user login and REST base address. If one
        // exists, its data is cleared before the new account is saved.
        AccountEntity existing = (AccountEntity) db.queryFirst(state, Pair.create("UzytkownikLogin", account.getmUserLogin()), Pair.create("AdresBazowyRestApi", account.getmBaseRest()));
        if (existing != null)
            accountStore.clearAccountData(state, existing);
        db.saveAll(state, Lists.newArrayList(new AccountEntity[]{account}));

        dataStore.synchronize(null, RequestType.PUPILS);

        // The pupil list opens in a fresh task with the new state, and this screen finishes.
        IntentBuilder starter = PupilListActivity_.builder(this).withAppState(state);
        starter.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ((PupilListActivity_.IntentBuilder_) starter).start();
        finish();
    }

    /**
     * Analytics events are tagged "qr" unless a subclass returns true here.
     */
    protected boolean isFormLogin() { return false; }
}
