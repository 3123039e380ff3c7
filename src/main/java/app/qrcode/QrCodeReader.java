package app.qrcode;

import d7.c_2;
import d7.f_2;
import d7.j_2;
import d7.l_2;
import d7.n_2;
import d7.o_2;
import d7.p_2;

import h7.b_2;
import h7.g_2;

import java.util.List;
import java.util.Map;

import y7.e_2;
import y7.i_2;

/**
 * This implementation can detect and decode QR Codes in an image.
 */
public class QrCodeReader implements l_2 {

  private static final p_2[] noPoints = new p_2[0];

  private final e_2 decoder = new e_2();

  /**
   * Locates and decodes a QR code in an image.
   */
  @Override
  public final n_2 a(c_2 image, Map hints)
      throws f_2, j_2 {
    h7.e_2 decoderResult;
    p_2[] points;
    // Only the presence of the PURE_BARCODE key matters; its value is never read. The pure path
    // skips detection, so the result carries an empty point array.
    if (hints != null && hints.containsKey(d7.e_2.PURE_BARCODE)) {
      b_2 bits = extractPureBits(image.a());
      decoderResult = decoder.b(bits, hints);
      points = noPoints;
    } else {
      z7.c_2 detector = new z7.c_2(image.a());
      g_2 detectorResult = detector.e(hints);
      decoderResult = decoder.b(detectorResult.a(), hints);
      points = detectorResult.b();
    }
    
    // When the decoder result's extra object is an i_2, it gets the same points that go into the
    // result below.
    if (decoderResult.d() instanceof i_2) {
      ((i_2) decoderResult.d()).a(points);
    }
    
    n_2 result = new n_2(decoderResult.h(), decoderResult.e(), points, d7.a_2.QR_CODE);
    List byteSegments = decoderResult.a();
    if (byteSegments != null) {
      result.h(o_2.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.b();
    if (ecLevel != null) {
      result.h(o_2.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    // The structured append sequence and parity are set only when decoderResult.i() is true.
    if (decoderResult.i()) {
      result.h(o_2.STRUCTURED_APPEND_SEQUENCE, decoderResult.g());
      result.h(o_2.STRUCTURED_APPEND_PARITY, decoderResult.f());
    }
    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }

  /**
   * This method detects a code in a "pure" image -- that is, pure monochrome image
   * which contains only an unrotated, unskewed, image of a code, with some white border
   * around it. This is a specialized method that works exceptionally fast in this special
   * case.
   */
  private static b_2 extractPureBits(b_2 image) throws j_2 {

    int[] leftTopBlack = image.k();
    int[] rightBottomBlack = image.g();
    if (leftTopBlack == null || rightBottomBlack == null) {
      throw j_2.a();
    }

    // Module size is measured from the top-left black pixel before any edge is adjusted below.
    float moduleSize = calculateModuleSize(leftTopBlack, image);
    
    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];
    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];
    
    // Sanity check!
    if (left >= right || top >= bottom) {
      throw j_2.a();
    }

    // Width and height must match. Otherwise the right edge is taken from the height, and it must
    // stay inside image.l().
    if (bottom - top != right - left) {
      // Assume a square code and derive the right edge from the height
      right = left + (bottom - top);
      if (right >= image.l()) {
        throw j_2.a();
      }
    }

    // For example, left 20 and right 229 span 210 pixels; at moduleSize 10 that rounds to 21
    // modules.
    int matrixWidth = Math.round((right - left + 1) / moduleSize);
    int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw j_2.a();
    }
    if (matrixHeight != matrixWidth) {
      // Only square codes
      throw j_2.a();
    }
    // Push in the "border" by half the module width so that we start
    // sampling in the middle of the module. Just in case the image is a
    // little off, this will help recover.
    int nudge = (int) (moduleSize / 2.0f);
    top += nudge;
    left += nudge;

    // But careful that this does not sample off the edge
    // "right" is the farthest-right valid pixel location -- right+1 is not necessarily
    // This is positive by how much the inner x loop below would be too large
    int nudgedTooFarRight = left + (int) ((matrixWidth - 1) * moduleSize) - right;
    if (nudgedTooFarRight > 0) {
      if (nudgedTooFarRight > nudge) {
        // Neither way fits; abort
        throw j_2.a();
      }
      left -= nudgedTooFarRight;
    }
    // See logic above
    int nudgedTooFarDown = top + (int) ((matrixHeight - 1) * moduleSize) - bottom;
    if (nudgedTooFarDown > 0) {
      if (nudgedTooFarDown > nudge) {
        // Neither way fits; abort
        throw j_2.a();
      }
      top -= nudgedTooFarDown;
    }

    // Now just read off the bits
    b_2 bits = new b_2(matrixWidth, matrixHeight);
    for (int y = 0; y < matrixHeight; y++) {
      // Each offset comes from y * moduleSize rather than a running sum, so rounding error does
      // not build up across rows.
      int iOffset = top + (int) (y * moduleSize);
      for (int x = 0; x < matrixWidth; x++) {
        if (image.f(left + (int) (x * moduleSize), iOffset)) {
          bits.n(x, y);
        }
      }
    }
    return bits;
  }

  /**
   * Five colour changes along the diagonal pass the 1:1:3:1:1 run of a finder pattern. x then sits
   * on the first pixel past its 7 modules, so 70 pixels give 10.0.
   */
  private static float calculateModuleSize(int[] leftTopBlack, b_2 image) throws j_2 {

    int height = image.i();
    int width = image.l();
    int x = leftTopBlack[0];
    int y = leftTopBlack[1];
    boolean inBlack = true;
    int transitions = 0;
    // Walk diagonally from the top-left corner across the finder pattern
    while (x < width && y < height) {
      if (inBlack != image.f(x, y)) {
        if (++transitions == 5) {
          break;
        }
        inBlack = !inBlack;
      }
      x++;
      y++;
    }
    // Reaching the image edge before the fifth change means no finder pattern was found.
    if (x == width || y == height) {
      throw j_2.a();
    }
    // The finder pattern is 7 modules wide
    return (x - leftTopBlack[0]) / 7.0f;
  }
}
