/*
 * Decrypts Base64-encoded AES data into strings using one shared Cipher. A subclass must set
 * context and errorHandler and then call initCipher before decrypt is used. decrypt re-initialises
 * that cipher with a normalised key on every call. Any exception inside decrypt is logged and
 * reported through the error reporter, so the caller gets an empty string instead of an exception.
 */
package app.core;

import android.content.Context;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import pl.velrilia.uonetmobile.R;

public class AesStringDecryptor {
    protected Context context;

    protected ErrorReporter errorHandler;

    /**
     * Created once by initCipher and reused by every decrypt call; it stays null if the lookup
     * threw.
     */
    private Cipher cipher;

    protected AesStringDecryptor() {
    }

    /**
     * A missing algorithm is only logged locally, while a missing padding is also sent through the
     * reporter's remote logger.
     */
    protected void initCipher() {
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        } catch(NoSuchAlgorithmException e) {
            errorHandler.logError(context.getString(R.string.exception_cipher_init), e);
        } catch(NoSuchPaddingException e) {
            errorHandler.logErrorAndReport(context.getString(R.string.exception_cipher_init), e);
        }
    }

    // Pads or truncates the key to an AES key length (16, 24 or 32 bytes).
    private byte[] normalizeKey(byte[] rawKey) {
        byte[] keyBytes;

        // Arrays.copyOf appends zero bytes or cuts the array: a 10-byte key becomes 16 bytes, a
        // 20-byte key becomes 24, and a 40-byte key keeps only its first 32.
        if (rawKey.length <= 16) {
            keyBytes = Arrays.copyOf(rawKey, 16);
        } else if (rawKey.length <= 24) {
            keyBytes = Arrays.copyOf(rawKey, 24);
        } else {
            keyBytes = Arrays.copyOf(rawKey, 32);
        }

        return keyBytes;
    }

    /**
     * Synchronized because init, update and doFinal all act on the one shared cipher and must not
     * interleave between threads.
     */
    public synchronized String decrypt(byte[] data, byte[] key) {
        String strData = "";

        try {
            byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
            byte[] keyBytes = normalizeKey(key);
            SecretKeySpec cipherKey = new SecretKeySpec(keyBytes, "AES");

            cipher.init(Cipher.DECRYPT_MODE, cipherKey);

            // getOutputSize is an upper bound that counts the padding, so the buffer can be longer
            // than the plaintext; length records how many bytes are real.
            byte[] decoded = new byte[cipher.getOutputSize(encrypted.length)];
            int length = 0;
            length = cipher.update(encrypted, 0, encrypted.length, decoded, length);
            // doFinal writes after the update output and strips PKCS7 padding: 32 ciphertext bytes
            // holding 20 plaintext bytes might give 16 from update and 4 here, for a total of 20.
            length += cipher.doFinal(decoded, length);

            // Only the first length bytes are turned into text, using the platform default
            // charset.
            strData = new String(decoded, 0, length);
        } catch (Exception e) {
            errorHandler.logErrorAndReport(context.getString(R.string.exception_cipher_process), e);
        }

        return strData;
    }
}
