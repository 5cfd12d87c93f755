package pl.velrilia.uonetmobile.presentation.screens.accounts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import pl.velrilia.uonetmobile.presentation.core.activity.LoginActivity;

/**
 * QR login: reads the camera preview until a code is found whose text holds the address, the
 * token and the PIN separated by ';', then logs in with them as the form does.
 */
public class ScannerActivity extends LoginActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    protected SurfaceView previewView;

    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private boolean surfaceReady;
    /**
     * Set while a frame is decoded and once a code has been read, so later frames are skipped.
     */
    private volatile boolean decoding;

    @Override
    protected String getScreenName() {
        return "LOGIN_QR";
    }

    @Override
    protected void refreshHeader() {
        super.refreshHeader();

        previewView.getHolder().addCallback(this);
        // Asked once; the camera opens on the resume that follows the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        decoding = false;
        if (camera == null && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            if (surfaceReady)
                startPreview(previewView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The camera is shared with other apps, so it is given back whenever the screen leaves.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            logger.logError("Error during start of the camera preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null)
            startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoding)
            return;
        decoding = true;
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /**
     * The preview frames are NV21, whose first width*height bytes are the luminance the reader
     * needs. A frame without a readable code, or with a text of another shape, lets the next
     * frame be tried.
     */
    public void decodeFrame(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            String[] values = result.getText().split(";");
            if (values.length == 3)
                requestCertificate(values);
            else
                decoding = false;
        } catch (ReaderException e) {
            decoding = false;
        } finally {
            reader.reset();
        }
    }
}
