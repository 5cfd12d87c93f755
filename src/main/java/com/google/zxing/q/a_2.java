package com.google.zxing.q;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.b_2;
import com.google.zxing.common.f_2;
import com.google.zxing.g_2;
import com.google.zxing.h;
import com.google.zxing.i;
import com.google.zxing.qrcode.decoder.d_2;
import com.google.zxing.qrcode.detector.c_2;

import java.util.List;
import java.util.Map;

/**
 * Reads a QR code. With the PURE_BARCODE hint it samples the bitmap directly on a module grid;
 * otherwise it uses the c_2 detector and keeps the corner points that detector returns.
 */
public class a_2 implements g_2 {
    private static final i[] b = new i[0];
    private final d_2 a = new d_2();

    @Override
    public final h a(b_2 bitmap, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {
        com.google.zxing.common.d_2 decoderResult;
        i[] points;

        // Only the presence of the key matters here; its value is never read.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            com.google.zxing.common.b_2 bits = a(bitmap.a());
            decoderResult = this.a.a(bits, hints);
            // The pure path finds no points, so the result carries the shared empty array.
            points = b;
        } else {
            f_2 detectorResult = new c_2(bitmap.a()).a(hints);
            decoderResult = this.a.a(detectorResult.a(), hints);
            points = detectorResult.b();
        }

        if (decoderResult.d() instanceof com.google.zxing.qrcode.decoder.f_2) {
            ((com.google.zxing.qrcode.decoder.f_2) decoderResult.d()).a(points);
        }
        h result = new h(decoderResult.h(), decoderResult.e(), points, BarcodeFormat.QR_CODE);

        List byteSegments = decoderResult.a();

        if (byteSegments != null) {
            result.a(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.b();
        if (ecLevel != null) {
            result.a(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }

        if (decoderResult.i()) {
            result.a(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, decoderResult.g());

            result.a(ResultMetadataType.STRUCTURED_APPEND_PARITY, decoderResult.f());
        }

        return result;
    }

    /**
     * Samples one bit per module from the region between the top-left and bottom-right black
     * pixels. Throws NotFoundException if either corner is missing, the box is empty or reversed,
     * or the grid is not square.
     */
    private static com.google.zxing.common.b_2 a(com.google.zxing.common.b_2 image) throws NotFoundException {
        com.google.zxing.common.b_2 bitsRaw;
        int[] leftTopBlack = image.d();
        int[] rightBottomBlack = image.a();

        if (leftTopBlack != null && rightBottomBlack != null) {
            float moduleSize = a(leftTopBlack, image);

            int top = leftTopBlack[1];
            int bottom = rightBottomBlack[1];
            int left = leftTopBlack[0];
            int right = rightBottomBlack[0];

            if (left >= right || top >= bottom) {
                throw NotFoundException.a();
            }

            int height = bottom - top;

            // A non-square box is squared using the height as the side. The result is rejected if
            // the new right edge reaches the image width.
            if (height != right - left) {

                right = left + height;

                if (right >= image.e()) {
                    throw NotFoundException.a();
                }
            }

            // The +1 makes the bounds inclusive. For example, left 0 and right 209 with a module
            // size of 10.0 give 210 / 10 = 21 modules.
            int matrixWidth = Math.round(((right - left) + 1) / moduleSize);
            int matrixHeight = Math.round((height + 1) / moduleSize);

            if (matrixWidth <= 0 || matrixHeight <= 0) {
                throw NotFoundException.a();
            }
            if (matrixHeight != matrixWidth) {
                throw NotFoundException.a();
            }
            // Sampling starts half a module in, so each point lands near a module centre. With a
            // module size of 10, nudge is 5.
            int nudge = (int) (moduleSize / 2.0f);
            int offsetTop = top + nudge;
            int offsetLeft = left + nudge;
            // If the last column would fall past the right edge, sampling shifts left by the
            // overshoot. The shift may be at most nudge; anything larger throws.
            int nudgedTooFarRight = (((int) ((matrixWidth - 1) * moduleSize)) + offsetLeft) - right;

            if (nudgedTooFarRight > 0) {
                if (nudgedTooFarRight > nudge) {
                    throw NotFoundException.a();
                }
                offsetLeft -= nudgedTooFarRight;
            }

            int nudgedTooFarDown = (((int) ((matrixHeight - 1) * moduleSize)) + offsetTop) - bottom;

            if (nudgedTooFarDown > 0) {
                if (nudgedTooFarDown > nudge) {
                    throw NotFoundException.a();
                }

                offsetTop -= nudgedTooFarDown;
            }

            com.google.zxing.common.b_2 bits = new com.google.zxing.common.b_2(matrixWidth, matrixHeight);
            for (int y = 0; y < matrixHeight; y++) {
                int sampleY = ((int) (y * moduleSize)) + offsetTop;
                for (int x = 0; x < matrixWidth; x++) {
                    if (image.b(((int) (x * moduleSize)) + offsetLeft, sampleY)) {
                        bits.c(x, y);
                    }
                }
            }

            bitsRaw = bits;

        } else {
            throw NotFoundException.a();
        }

        return bitsRaw;
    }

    // Walks the diagonal from the top-left corner until the fifth color change; that distance spans seven modules.
    private static float a(int[] leftTopBlack, com.google.zxing.common.b_2 image) throws NotFoundException {
        int height = image.c();
        int width = image.e();
        int x = leftTopBlack[0];
        int startX = x;
        int y = leftTopBlack[1];
        boolean inBlack = true;
        int transitions = 0;
        while (x < width && y < height) {
            if (inBlack != image.b(x, y)) {
                transitions++;
                if (transitions == 5) {
                    break;
                }
                inBlack = !inBlack;
            }
            x++;
            y++;
        }
        // Reaching the image border before the fifth transition means no finder pattern was
        // crossed.
        if (x == width || y == height) {
            throw NotFoundException.a();
        }
        // For example, a 70-pixel diagonal run gives a module size of 10.0.
        return ((float) (x - startX)) / 7.0f;
    }

    @Override public void a() {
    }
}
