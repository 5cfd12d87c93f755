/*
 * Login form for the token method, where the user enters a token, a client-group symbol chosen
 * with help from a bundled list, and a PIN. The first submit checks the token and requests the
 * routing rules. handleDownloadedLines then finds the rule whose prefix matches the token's first
 * three characters, stores that rule's base address in baseUrl and requests the certificate. Once
 * baseUrl is set, later submits skip the rules and call sendLoginRequest with the address rebuilt
 * from the current symbol.
 */
package pl.velrilia.uonetmobile.presentation.screens.accounts;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.presentation.core.activity.LoginActivity;

public class AccountFormActivity extends LoginActivity {

    protected EditText tokenField;
    protected AutoCompleteTextView clientGroupField;
    protected EditText pinField;

    private String baseUrl;
    private ArrayAdapter<String> symbolAdapter;

    @Override
    protected String getScreenName() {
        return "LOGIN_FORM";
    }

    @Override
    protected boolean isFormLogin() {
        return true;
    }

    /**
     * Appends every line of the assets file symbols.txt; on any failure the error is logged and
     * the list keeps whatever it already held, so the dropdown may end up empty.
     */
    private void loadSymbols(List<String> symbols) {
        try {
            InputStream inputStream = getAssets().open("symbols.txt");
            symbols.addAll(org.apache.commons.io.IOUtils.readLines(inputStream));
        } catch (Exception e) {
            logger.logError("Error during creation of the auxiliary form index", e);
        }
    }

    private String buildBaseUrl() {
        // For example, a baseUrl of "B" and a symbol field of " xyz " give "B/xyz/mobile-api".
        return baseUrl + "/" + clientGroupField.getText().toString().trim() + "/mobile-api";
    }

    public void submitForm() {
        if (baseUrl == null) {
            validateAndRequestRules(tokenField.getText().toString().trim(), clientGroupField.getText().toString().trim());
        } else {
            // Token and symbol are trimmed, but the PIN is passed exactly as typed.
            sendLoginRequest(buildBaseUrl(), tokenField.getText().toString().trim(), pinField.getText().toString());
        }
    }

    @Override
    protected void refreshHeader() {
        super.refreshHeader();

        ArrayList<String> symbols = new ArrayList<>();
        // The symbol list is read again from assets on every header refresh.
        loadSymbols(symbols);

        symbolAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, symbols);
        clientGroupField.setAdapter(symbolAdapter);
    }

    public void validateAndRequestRules(String token, String symbol) {
        // Tokens shorter than three characters after trimming are refused, which also keeps the
        // three-character prefix taken in handleDownloadedLines in range.
        if (token.length() < 3) {
            showToast(getString(R.string.request_token_invalid));
        } else {
            showProgress(getString(R.string.request_wait_list));
            // Loading runs on its own background task, which hides the progress dialog once the
            // rules are read.
            onLoadData(new String[]{preferences.getRoutingRulesUrl(), "MobileRoutingRules.txt"});
        }
    }

    /**
     * The rules' address and file name come from validateAndRequestRules; the generated subclass
     * runs this off the main thread.
     */
    @Override
    protected void onLoadData(Object[] parameters) {
        super.onLoadData(parameters);
        if (parameters instanceof String[]) {
            downloadAndParse((String[]) parameters);
            // A matching rule has already moved on to the login and its own dialog.
            if (baseUrl == null)
                dismissProgress();
        }
    }

    @Override
    public void showMessage(String title, String message) {
        // A title containing this fixed phrase is shown as the localized symbol-not-found toast
        // instead of a dialog; a null title goes on to the normal message.
        if (title != null && title.contains("Podany symbol grupujący jest nieprawidłowy")) {
            showToast(getString(R.string.text_symbol_not_found));
            return;
        }

        super.showMessage(title, message);
    }

    @Override
    public void handleDownloadedLines(List<String> lines, String... params) {
        super.handleDownloadedLines(lines);
        // The rules progress dialog is closed before matching, whatever the outcome.
        dismissProgress();

        // The prefix is taken from the trimmed token, as validateAndRequestRules checked its length.
        String token = tokenField.getText().toString().trim().substring(0, 3);

        // Each routing rule line is "<token prefix>,<base url>"
        for (String line : lines) {
            String[] ruleParts = line.split(",");
            // Matching ignores case and the first match wins. For example, token "ABC123" has the
            // prefix "ABC", which matches the line "abc,B" and sets baseUrl to "B".
            if (token.equalsIgnoreCase(ruleParts[0])) {
                baseUrl = ruleParts[1];
                requestCertificate(buildBaseUrl(), tokenField.getText().toString().trim(), pinField.getText().toString());
                break;
            }
        }

        // With no matching line baseUrl stays null, so the next submit requests the rules again.
        if (baseUrl == null) {
            showToast(getString(R.string.request_token_invalid));
        }
    }

    public void sendLoginRequest(String... params) {
        // Calls the inherited certificate request directly; the subclass override of this method
        // moves it off the main thread.
        super.requestCertificate(params);
    }

}
