/*
 * Checks QrCodeReader against codes made by ZXing's own QRCodeWriter. It decodes with no hints and
 * with the pure-barcode hint, and it fails on an image holding no code.
 */
package app.qrcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

import org.junit.Test;

public class QrCodeReaderTest {

    /**
     * Turns a BitMatrix into the BinaryBitmap the reader takes. Each set module becomes an opaque
     * black pixel and each clear one opaque white, row by row, and HybridBinarizer then thresholds
     * the luminance back into bits.
     */
    private static BinaryBitmap bitmap(BitMatrix matrix) {
        int width = matrix.getWidth(), height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }

    private static BinaryBitmap qr(String text) throws Exception {
        return bitmap(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 210, 210));
    }

    @Test
    public void decodesThroughTheDetector() throws Exception {
        assertEquals("TRX-20261216-0042", new QrCodeReader().decode(qr("TRX-20261216-0042")).getText());
    }

    @Test
    public void decodesAPureBarcode() throws Exception {
        assertEquals("https://example.test/deposit/7", new QrCodeReader().decode(qr("https://example.test/deposit/7"),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    }

    @Test(expected = NotFoundException.class)
    public void aBlankImageHoldsNoCode() throws Exception {
        // A new BitMatrix has every bit clear, so the image is all white and decoding throws
        // NotFoundException.
        new QrCodeReader().decode(bitmap(new BitMatrix(120, 120)));
    }
}
