package com.google.zxing.q;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.detector.Detector;

import java.util.List;
import java.util.Map;

/**
 * Reads a QR code. With the PURE_BARCODE hint it samples the bitmap directly on a module grid;
 * otherwise it uses the Detector and keeps the corner points that detector returns.
 */
public class a_2 implements Reader {
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    private final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        return decode(image, null);
    }

    @Override
    public final Result decode(BinaryBitmap bitmap, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {
        com.google.zxing.common.DecoderResult decoderResult;
        ResultPoint[] points;

        // Only the presence of the key matters here; its value is never read.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            com.google.zxing.common.BitMatrix bits = extractPureBits(bitmap.getBlackMatrix());
            decoderResult = this.decoder.decode(bits, hints);
            // The pure path finds no points, so the result carries the shared empty array.
            points = NO_POINTS;
        } else {
            DetectorResult detectorResult = new Detector(bitmap.getBlackMatrix()).detect(hints);
            decoderResult = this.decoder.decode(detectorResult.getBits(), hints);
            points = detectorResult.getPoints();
        }

        if (decoderResult.getOther() instanceof com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData) {
            ((com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData) decoderResult.getOther()).applyMirroredCorrection(points);
        }
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);

        List byteSegments = decoderResult.getByteSegments();

        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }

        if (decoderResult.hasStructuredAppend()) {
            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, decoderResult.getStructuredAppendSequenceNumber());

            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY, decoderResult.getStructuredAppendParity());
        }

        return result;
    }

    /**
     * Samples one bit per module from the region between the top-left and bottom-right black
     * pixels. Throws NotFoundException if either corner is missing, the box is empty or reversed,
     * or the grid is not square.
     */
    private static com.google.zxing.common.BitMatrix extractPureBits(com.google.zxing.common.BitMatrix image) throws NotFoundException {
        com.google.zxing.common.BitMatrix bitsRaw;
        int[] leftTopBlack = image.getTopLeftOnBit();
        int[] rightBottomBlack = image.getBottomRightOnBit();

        if (leftTopBlack != null && rightBottomBlack != null) {
            float moduleSize = moduleSize(leftTopBlack, image);

            int top = leftTopBlack[1];
            int bottom = rightBottomBlack[1];
            int left = leftTopBlack[0];
            int right = rightBottomBlack[0];

            if (left >= right || top >= bottom) {
                throw NotFoundException.getNotFoundInstance();
            }

            int height = bottom - top;

            // A non-square box is squared using the height as the side. The result is rejected if
            // the new right edge reaches the image width.
            if (height != right - left) {

                right = left + height;

                if (right >= image.getWidth()) {
                    throw NotFoundException.getNotFoundInstance();
                }
            }

            // The +1 makes the bounds inclusive. For example, left 0 and right 209 with a module
            // size of 10.0 give 210 / 10 = 21 modules.
            int matrixWidth = Math.round(((right - left) + 1) / moduleSize);
            int matrixHeight = Math.round((height + 1) / moduleSize);

            if (matrixWidth <= 0 || matrixHeight <= 0) {
                throw NotFoundException.getNotFoundInstance();
            }
            if (matrixHeight != matrixWidth) {
                throw NotFoundException.getNotFoundInstance();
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
                    throw NotFoundException.getNotFoundInstance();
                }
                offsetLeft -= nudgedTooFarRight;
            }

            int nudgedTooFarDown = (((int) ((matrixHeight - 1) * moduleSize)) + offsetTop) - bottom;

            if (nudgedTooFarDown > 0) {
                if (nudgedTooFarDown > nudge) {
                    throw NotFoundException.getNotFoundInstance();
                }

                offsetTop -= nudgedTooFarDown;
            }

            com.google.zxing.common.BitMatrix bits = new com.google.zxing.common.BitMatrix(matrixWidth, matrixHeight);
            for (int y = 0; y < matrixHeight; y++) {
                int sampleY = ((int) (y * moduleSize)) + offsetTop;
                for (int x = 0; x < matrixWidth; x++) {
                    if (image.get(((int) (x * moduleSize)) + offsetLeft, sampleY)) {
                        bits.set(x, y);
                    }
                }
            }

            bitsRaw = bits;

        } else {
            throw NotFoundException.getNotFoundInstance();
        }

        return bitsRaw;
    }

    // Walks the diagonal from the top-left corner until the fifth color change; that distance spans seven modules.
    private static float moduleSize(int[] leftTopBlack, com.google.zxing.common.BitMatrix image) throws NotFoundException {
        int height = image.getHeight();
        int width = image.getWidth();
        int x = leftTopBlack[0];
        int startX = x;
        int y = leftTopBlack[1];
        boolean inBlack = true;
        int transitions = 0;
        while (x < width && y < height) {
            if (inBlack != image.get(x, y)) {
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
            throw NotFoundException.getNotFoundInstance();
        }
        // For example, a 70-pixel diagonal run gives a module size of 10.0.
        return ((float) (x - startX)) / 7.0f;
    }

    @Override public void reset() {
    }
}
