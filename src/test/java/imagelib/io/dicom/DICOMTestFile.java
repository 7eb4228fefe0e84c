/*
 * Writes DICOM test files byte by byte with Util's write methods. An optional preamble is followed
 * by "DICM" and a TransferSyntaxUID element in explicit little endian. Then come patient name,
 * rows, columns, the sequence and the pixel data in the syntax's own VR mode and byte order.
 */
package imagelib.io.dicom;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes small 16-bit DICOM files with Util's write methods; an icon image sequence of undefined
 * length, holding Rows 99, follows Rows and Columns.
 */
public class DICOMTestFile {

  /**
   * IMPLICIT_LE and EXPLICIT_BE equal DICOMDecoder's constants, which it compares to choose VR
   * mode and byte order.
   */
  public static final String IMPLICIT_LE = "1.2.840.10008.1.2", EXPLICIT_LE = "1.2.840.10008.1.2.1",
      EXPLICIT_BE = "1.2.840.10008.1.2.2";

  public static File write(File f, String transferSyntax, boolean preamble, int rows, int cols,
      int[] pixels) throws IOException {
    BufferedOutputStream out = null;
    try {
      out = new BufferedOutputStream(new FileOutputStream(f));
      // Without the preamble there is no TransferSyntaxUID, and the decoder reads such a file as
      // implicit little endian. The shown tests pass false only with IMPLICIT_LE.
      if (preamble) {
        Util.writeBytes(new byte[128], out);
        Util.writeString("DICM", out);
        element(out, 0x00020010, Util.UI, transferSyntax, true, true);
      }
      boolean explicit = !transferSyntax.equals(IMPLICIT_LE);
      boolean le = !transferSyntax.equals(EXPLICIT_BE);
      element(out, 0x00100010, Util.PN, "Doe^J", explicit, le);
      element(out, 0x00280010, Util.US, "" + rows, explicit, le);
      element(out, 0x00280011, Util.US, "" + cols, explicit, le);
      // Length -1 is 0xFFFFFFFF, the undefined length. The group FFFE item and delimiters are
      // written with explicit false, so they carry only a 4-byte length and no VR.
      header(out, 0x00880200, Util.SQ, -1, explicit, le);
      header(out, 0xFFFEE000, 0, -1, false, le);
      element(out, 0x00280010, Util.US, "99", explicit, le);
      header(out, 0xFFFEE00D, 0, 0, false, le);
      header(out, 0xFFFEE0DD, 0, 0, false, le);
      // The pixel length is 2 bytes per pixel, e.g. 6 pixels give 12.
      header(out, 0x7FE00010, Util.OW, 2 * pixels.length, explicit, le);
      for (int i = 0; i < pixels.length; i++) {
        Util.writeShort(pixels[i], out, le);
      }
    } finally {
      if (out != null) {
        try { out.close(); } catch (Exception x) { }
      }
    }
    return f;
  }

  static void element(BufferedOutputStream out, int tag, int vr, String value, boolean explicit,
      boolean le) throws IOException {
    // US values take 2 bytes; strings are rounded up to an even length, so "Doe^J" gives 5 + 1 =
    // 6.
    int length = (vr == Util.US) ? 2 : (value.length() + 1) / 2 * 2;
    header(out, tag, vr, length, explicit, le);
    Util.writeDICOMHeaderValue(out, value, vr, length, le);
  }

  static void header(BufferedOutputStream out, int tag, int vr, int length, boolean explicit,
      boolean le) throws IOException {
    // For big endian, group and element are written as two big-endian shorts, e.g. 0x00280010
    // becomes 00 28 00 10.
    if (le) {
      Util.writeDICOMTag(tag, out);
    } else {
      Util.writeShort(tag >>> 16, out, false);
      Util.writeShort(tag & 0xFFFF, out, false);
    }
    Util.writeVRAndLength(vr, length, explicit, le, out);
  }

}
