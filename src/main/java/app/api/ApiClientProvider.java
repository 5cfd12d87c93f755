package app.api;

import android.content.Context;

import app.core.ErrorReporterImpl;

public final class ApiClientProvider extends ApiClient {

    private Context context;

    public static ApiClientProvider create(Context context) {
        return new ApiClientProvider(context);
    }

    /**
     * Sets client in the constructor, so it exists before any service is created.
     */
    private ApiClientProvider(Context context) {
        this.context = context;
        initClient();
    }

    private void initClient() {
        client = ErrorReporterImpl.getInstance(context);
    }
}
