package imagelib.io.dicom;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the data elements of a DICOM file up to its pixel data. After the 128-byte preamble and
 * "DICM" the file meta group (0002) is explicit VR little endian; a file without them is read as
 * implicit VR little endian from byte 0. The data set follows in the transfer syntax that
 * (0002,0010) names. Sequences are stepped over, so nested elements never replace top-level ones.
 */
public class DICOMDecoder {

  public static final String IMPLICIT_VR_LITTLE_ENDIAN = "1.2.840.10008.1.2";
  public static final String EXPLICIT_VR_BIG_ENDIAN = "1.2.840.10008.1.2.2";

  /**
   * UNDEFINED_LENGTH is -1 as an int, which is what readInt gives for four 0xFF bytes.
   */
  protected static final int PIXEL_DATA = 0x7FE00010, ITEM = 0xFFFEE000,
      UNDEFINED_LENGTH = 0xFFFFFFFF;

  /**
   * tag, name and value representation of the elements known by name
   */
  protected static final String[][] ELEMENTS = {
      {"00020000", "FileMetaInformationGroupLength", "UL"},
      {"00020002", "MediaStorageSOPClassUID", "UI"},
      {"00020003", "MediaStorageSOPInstanceUID", "UI"},
      {"00020010", "TransferSyntaxUID", "UI"},
      {"00020012", "ImplementationClassUID", "UI"},
      {"00080016", "SOPClassUID", "UI"},
      {"00080018", "SOPInstanceUID", "UI"},
      {"00080060", "Modality", "CS"},
      {"00100010", "PatientName", "PN"},
      {"00100020", "PatientID", "LO"},
      {"0020000D", "StudyInstanceUID", "UI"},
      {"0020000E", "SeriesInstanceUID", "UI"},
      {"00200013", "InstanceNumber", "IS"},
      {"00280002", "SamplesPerPixel", "US"},
      {"00280004", "PhotometricInterpretation", "CS"},
      {"00280010", "Rows", "US"},
      {"00280011", "Columns", "US"},
      {"00280030", "PixelSpacing", "DS"},
      {"00280100", "BitsAllocated", "US"},
      {"00280101", "BitsStored", "US"},
      {"00280102", "HighBit", "US"},
      {"00280103", "PixelRepresentation", "US"},
      {"7FE00010", "PixelData", "OW"}};

  protected static final Map<Integer, String[]> elementMap = new HashMap<Integer, String[]>();

  static {
    for (int i = 0; i < ELEMENTS.length; i++) {
      // Keyed by the tag as an int, so "00280010" becomes 0x00280010, the form the loop builds
      // from the file.
      elementMap.put(Util.hex2Tag(ELEMENTS[i][0]), ELEMENTS[i]);
    }
  }

  protected DataInputStream in;
  protected long pos;
  protected boolean littleEndian;
  protected boolean explicitVR;

  /**
   * The file is read by getImageDataStartPos, which is handed its name again.
   */
  public DICOMDecoder(String filename) {
  }

  /**
   * Reads the top-level elements into ddeMap, keyed by name, or by Util.tag2Hex where the table
   * has no name, and returns the byte position where the Pixel Data value starts, or -1 when the
   * file has none.
   */
  public long getImageDataStartPos(String inFile, Map<String, DICOMDataElement> ddeMap)
      throws IOException {
    in = null;
    try {
      in = new DataInputStream(new BufferedInputStream(new FileInputStream(inFile), 4096));
      long fileLength = new File(inFile).length();
      pos = 0;
      littleEndian = true;
      explicitVR = false;
      // A file shorter than 132 bytes cannot hold preamble and "DICM", so it is read as implicit
      // VR little endian from byte 0.
      if (fileLength >= 132) {
        // The 4096-byte buffer keeps the mark valid over 132 bytes, so reset can go back to byte 0
        // when "DICM" is absent.
        in.mark(132);
        byte[] preamble = new byte[132];
        in.readFully(preamble);
        if (new String(preamble, 128, 4, "US-ASCII").equals("DICM")) {
          pos = 132;
          explicitVR = true;
        } else {
          in.reset();
        }
      }

      String transferSyntax = null;
      boolean inMetaGroup = true;
      int depth = 0; // how many sequences and items of undefined length are open
      while (pos < fileLength) {
        // The group bytes are kept raw because the byte order may switch before they are turned
        // into the tag.
        int[] groupBytes = readBytes(2);
        // The meta group is always little endian. A big-endian group 0x0008 reads as 0x0800 here,
        // so it also ends the meta group.
        if (inMetaGroup && (Util.getUnsignedShortValue(groupBytes, true) != 0x0002)) {
          // the data set starts: switch to its transfer syntax
          inMetaGroup = false;
          // Without (0002,0010) the settings chosen at the start stay in force.
          if (transferSyntax != null) {
            explicitVR = !transferSyntax.equals(IMPLICIT_VR_LITTLE_ENDIAN);
            littleEndian = !transferSyntax.equals(EXPLICIT_VR_BIG_ENDIAN);
          }
        }
        int tag = (Util.getUnsignedShortValue(groupBytes, littleEndian) << 16) | readUShort();
        String[] element = elementMap.get(tag);

        int vr = Util.UN, length;
        // Item and delimiter headers have a 4-byte length even in explicit VR.
        if ((tag >>> 16) == 0xFFFE) { // items and delimiters carry no VR
          length = readInt();
        } else if (explicitVR) {
          vr = Util.getUnsignedShortValue(readBytes(2), false);
          if (vr == Util.OB || vr == Util.OW || vr == Util.SQ || vr == Util.UN || vr == Util.UT) {
            readBytes(2);
            length = readInt();
          } else {
            length = readUShort();
          }
        } else {
          // A tag missing from the table stays UN, so its value is skipped and the element gets a
          // null value.
          if (element != null) {
            vr = (element[2].charAt(0) << 8) | element[2].charAt(1);
          }
          length = readInt();
        }

        // The returned position is just past the length field, where the pixel value starts. Pixel
        // data inside an icon sequence has depth above 0 and is stepped over.
        if ((tag == PIXEL_DATA) && (depth == 0)) {
          return pos;
        }
        if ((tag >>> 16) == 0xFFFE) {
          // A defined-length item is skipped whole, so nothing inside it is parsed.
          if ((tag == ITEM) && (length != UNDEFINED_LENGTH)) {
            skip(length);
          } else if (tag == ITEM) {
            depth++;
          } else { // item or sequence delimitation
            // Both delimiters have length 0 and close one level each.
            depth--;
          }
        } else if (length == UNDEFINED_LENGTH) { // a sequence of undefined length
          depth++;
        } else if (depth > 0) {
          // Everything inside an undefined-length sequence is skipped, so nested Rows never
          // replaces the top-level one.
          skip(length);
        } else {
          DICOMDataElement dde = new DICOMDataElement();
          dde.setTag(tag);
          dde.setName(element != null ? element[1] : Util.tag2Hex(tag));
          dde.setValue(readValue(vr, length));
          dde.setImplicitVR(!explicitVR);
          // A later top-level element with the same name replaces the earlier one.
          ddeMap.put(dde.getName(), dde);
          if (tag == 0x00020010) {
            transferSyntax = dde.getValue();
          }
        }
      }
      return -1;
    } finally {
      if (in != null) {
        // Errors from close are dropped so that they do not hide an exception from the read.
        try { in.close(); } catch (Exception x) { }
      }
    }
  }

  /**
   * Numbers as decimal text, several values separated by '\', and strings without their padding;
   * other binary values are skipped and give null.
   */
  protected String readValue(int vr, int length) throws IOException {
    switch (vr) {
      case Util.US:
      case Util.SS:
      case Util.UL:
      case Util.SL:
        int size = ((vr == Util.US) || (vr == Util.SS)) ? 2 : 4;
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < length / size; i++) {
          if (i > 0) {
            buf.append('\\');
          }
          if (vr == Util.US) {
            buf.append(readUShort());
          } else if (vr == Util.SS) {
            buf.append((short) readUShort());
          } else if (vr == Util.UL) {
            // Masked to long so that 0xFFFFFFFF prints as 4294967295 and not -1.
            buf.append(readInt() & 0xFFFFFFFFL);
          } else {
            buf.append(readInt());
          }
        }
        skip(length % size);
        return buf.toString();
      case Util.OB:
      case Util.OW:
      case Util.UN:
      case Util.FL:
      case Util.FD:
      case Util.AT:
      case Util.SQ:
        skip(length);
        return null;
      default:
        byte[] b = new byte[length];
        in.readFully(b);
        pos += length;
        // trim strips the space and NUL padding, and leading spaces too.
        return new String(b, "US-ASCII").trim();
    }
  }

  protected int[] readBytes(int n) throws IOException {
    int[] buf = new int[n];
    for (int i = 0; i < n; i++) {
      buf[i] = in.readUnsignedByte();
    }
    // A short file ends in EOFException from readUnsignedByte.
    pos += n;
    return buf;
  }

  protected int readUShort() throws IOException {
    return Util.getUnsignedShortValue(readBytes(2), littleEndian);
  }

  protected int readInt() throws IOException {
    return Util.getIntValue(readBytes(4), littleEndian);
  }

  protected void skip(int n) throws IOException {
    // pos is advanced first, so it matches the stream only if skip returns normally.
    pos += n;
    while (n > 0) {
      int skipped = in.skipBytes(n);
      if (skipped <= 0) {
        throw new EOFException();
      }
      n -= skipped;
    }
  }

}
