/*
 * Tests two ways into the app that skip the login form: the demo account and a scanned QR code.
 * The demo path clicks through first start, the pupil list and the schedule, then reads the file
 * log to show that no push-token work was logged. The QR path grants the camera permission, reads
 * ScannerActivity's private camera by reflection, fixes its preview size, and feeds it NV21 frames
 * built by frame. It sends three frames in turn: a blank one, a code with an unknown token, and a
 * valid code. The result of each frame is checked through the started activities and the last
 * toast.
 */
package pl.velrilia.uonetmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import app.logging.FileLogAppender;
import pl.velrilia.uonetmobile.AppTest;
import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.presentation.screens.accounts.MethodActivity_;
import pl.velrilia.uonetmobile.presentation.screens.accounts.ScannerActivity;
import pl.velrilia.uonetmobile.presentation.screens.auxiliary.FirstStartActivity_;
import pl.velrilia.uonetmobile.presentation.screens.pupils.PupilListActivity_;
import pl.velrilia.uonetmobile.presentation.screens.schedule.ScheduleActivity_;

public class DemoAndQrLoginTest extends AppTest {
    /**
     * Side length in pixels of both the camera preview and the drawn QR code. setPreviewSize and
     * frame must agree on it, or the buffer is read with the wrong dimensions.
     */
    private static final int SIZE = 240;

    @Test
    public void demoAccountShowsTheDemoDataWithoutPush() throws Exception {
        // A push token is stored first, so the demo run has a token it could use. The log check at
        // the end shows that nothing was done with it.
        AppSettingsProvider.getInstance(context).setFcmToken("push-token-1");
        Activity start = start(FirstStartActivity_.class,
                new Intent(context, FirstStartActivity_.class).putExtra("appState", AppState.create()));
        start.findViewById(R.id.button_demo_account).performClick();
        Activity list = startNext();
        assertTrue(list instanceof PupilListActivity_);
        ListView pupils = list.findViewById(R.id.list_data);
        // The adapter fills asynchronously, hence the polling. The assert after it pins the demo
        // data to exactly one pupil.
        settleUntil(() -> pupils.getAdapter() != null && pupils.getAdapter().getCount() > 0);
        assertEquals(1, pupils.getAdapter().getCount());
        pupils.performItemClick(null, 0, 0);
        Activity schedule = startNext();
        assertTrue(schedule instanceof ScheduleActivity_);
        assertTrue(((ListView) schedule.findViewById(R.id.list_data)).getAdapter().getCount() > 0);
        String log = new FileLogAppender(context).getLatestLogHtml(false);
        // The log is the assert's message, so a failure prints the whole log.
        assertFalse(log, log.contains("token refresh") || log.contains("GCM changed token"));
    }

    @Test
    public void scannedCodeLogsInLikeTheForm() throws Exception {
        startServer();
        AppSettingsProvider.getInstance(context).setFcmToken("push-token-1");
        // The camera permission is granted in advance, so the scanner opens its camera rather than
        // asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity method = start(MethodActivity_.class,
                new Intent(context, MethodActivity_.class).putExtra("appState", AppState.create()));
        method.findViewById(R.id.layout_method_scanner).performClick();
        Activity scanner = startNext();
        // The camera field is private. Reflection reads the instance the scanner opened, so frames
        // can be fed to its preview callback, and the same Field is reused for the second scanner.
        Field field = ScannerActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(SIZE, SIZE);
        camera.setParameters(parameters);

        // A frame without a code: scanning goes on.
        shadowOf(camera).invokePreviewCallback(frame(null));
        settle();
        // peekNextStartedActivity does not consume the intent. Null here means the blank frame
        // started no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // A code with a token the server does not know: the form's message.
        String address = server + "/gminadolna/mobile-api";
        shadowOf(camera).invokePreviewCallback(frame(address + ";3S1ZZZZZ;123456"));
        settleUntil(() -> context.getString(R.string.text_login_token_exception).equals(lastToast()));
        assertEquals(context.getString(R.string.text_login_token_exception), lastToast());

        // Scanned again from a new scanner screen, a valid code logs in.
        scanner = start(scanner.getClass(), scanner.getIntent());
        camera = (Camera) field.get(scanner);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame(address + ";3S1A2B3C;123456"));
        // Waits until the valid code has finished logging in and queued the next screen.
        settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity list = startNext();
        assertTrue(list instanceof PupilListActivity_);
        settleUntil(() -> ((ListView) list.findViewById(R.id.list_data)).getAdapter() != null
                && ((ListView) list.findViewById(R.id.list_data)).getAdapter().getCount() == 2);
        assertEquals(2, ((ListView) list.findViewById(R.id.list_data)).getAdapter().getCount());
    }

    /** A camera frame (NV21): luminance of the QR code holding the text, or a blank one. */
    private static byte[] frame(String text) throws Exception {
        // An NV21 buffer is a full Y plane followed by interleaved VU at quarter resolution, so it
        // needs 240*240*3/2 = 86400 bytes. Filling it with 128 makes the chroma neutral, and the Y
        // plane is overwritten below.
        byte[] data = new byte[SIZE * SIZE * 3 / 2];
        Arrays.fill(data, (byte) 128);
        // With null text, an empty BitMatrix gives a plain white frame that holds no code.
        BitMatrix code = text == null ? new BitMatrix(SIZE) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                data[y * SIZE + x] = (byte) (code.get(x, y) ? 0 : 255);
        return data;
    }
}
