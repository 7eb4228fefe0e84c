package imagelib.io.dicom;

import java.io.BufferedOutputStream;
import java.io.IOException;

public class Util {
  public static final boolean DEBUG = false;

  /**
   * masks used to read different bytes within an integer
   */
  public static int BYTE0_MASK = 0xff, BYTE1_MASK = 0xff00, BYTE2_MASK = 0xff0000,
      BYTE3_MASK = 0xff000000;

  // used for dicom value representations
  public static final int AE = 0x4145; // Application Entity
  public static final int AS = 0x4153; // Age String
  public static final int AT = 0x4154; // Attribute Tag
  public static final int CS = 0x4353; // Code String
  public static final int DA = 0x4441; // Date
  public static final int DS = 0x4453; // Decimal String
  public static final int DT = 0x4454; // Date Time
  public static final int FD = 0x4644; // Floating Point double
  public static final int FL = 0x464C; // Floating Point single
  public static final int IS = 0x4953; // Integer String
  public static final int LO = 0x4C4F; // Long String
  public static final int LT = 0x4C54; // Long Text
  public static final int PN = 0x504E; // Person Name
  public static final int SH = 0x5348; // Short String
  public static final int SL = 0x534C; // Signed long
  public static final int SS = 0x5353; // Signed short
  public static final int ST = 0x5354; // Short Text
  public static final int TM = 0x544D; // Time
  public static final int UI = 0x5549; // Unique Identifier (UID)
  public static final int UL = 0x554C; // Unsigned long
  public static final int US = 0x5553; // Unsigned short
  public static final int UT = 0x5554; // Unlimited Text

  public static final int OB = 0x4F42; // Other Byte String
  public static final int OW = 0x4F57; // Other Word String
  public static final int SQ = 0x5351; // Sequence of Items
  public static final int UN = 0x554E; // Unknown

  public static final int QQ = 0x3F3F; // "??" unknown VR

  public static final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
      '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

  /**
   * counts the bytes written by the write methods.
   */
  public static int bytesWritten = 0;

  protected Util() {
  }

  public static void resetByteCount() {
    bytesWritten = 0;
  }

  public static void dumpOffsets(String desc, int bytesRead) {

  }

  /**
   * Returns the VR and length bytes as unsigned byte values. In explicit VR, short-length VRs give
   * 4 bytes: the VR chars and a 16-bit length, and OB, OW, SQ and UN give 8 bytes, with bytes 2
   * and 3 left zero. Implicit VR gives a 4-byte length alone.
   */
  public static int[] convertVRAndLength(int vr, int length,
      boolean explicit_vr, boolean isLittleEndian) {

    switch (vr) {
      case AE:
      case AS:
      case AT:
      case CS:
      case DA:
      case DS:
      case DT:
      case FD:
      case FL:
      case IS:
      case LO:
      case LT:
      case PN:
      case SH:
      case SL:
      case SS:
      case ST:
      case TM:
      case UI:
      case UL:
      case US:
      case UT:
      case QQ:
        if (!explicit_vr) {
          return Util.convertIntToBytes(length, isLittleEndian);
        }
        // The VR always goes out big-endian so its two ASCII chars keep their order; for PN
        // (0x504E) that is 'P' then 'N'.
        int[] vrBuf = Util.convertShortToBytes(vr, false);
        int[] lengthBuf = Util.convertShortToBytes(length, isLittleEndian);
        // write vr and length to output stream
        int[] buf = new int[4];
        System.arraycopy(vrBuf, 0, buf, 0, vrBuf.length);
        System.arraycopy(lengthBuf, 0, buf, vrBuf.length, lengthBuf.length);
        return buf;
      default:
        // Any VR not listed, explicit or not, gets only a 4-byte length.
        if (!(vr == OB || vr == OW || vr == SQ || vr == UN)) {
          return Util.convertIntToBytes(length, isLittleEndian);
        } else {
          if (explicit_vr) {
            buf = new int[8];
            int[] part = Util.convertShortToBytes(vr, false);
            System.arraycopy(part, 0, buf, 0, part.length);
            part = Util.convertIntToBytes(length, isLittleEndian);
            System.arraycopy(part, 0, buf, 4, part.length);
            return buf;
          } else {
            return Util.convertIntToBytes(length, isLittleEndian);
          }
        }
    }
  }

  public static void writeVRAndLength(int vr, int length,
      boolean explicit_vr, boolean isLittleEndian, BufferedOutputStream out)
      throws IOException {
    int[] buf = Util.convertVRAndLength(vr, length, explicit_vr,
        isLittleEndian);
    for (int i = 0; i < buf.length; i++) {
      out.write(buf[i]);
    }
    bytesWritten += buf.length;
  } // end of writeVRAndLength()

  public static int[] convertIntToBytes(int value, boolean isLittleEndian) {
    int[] buf = new int[4];
    if (isLittleEndian) {
      buf[0] = value & BYTE0_MASK;
      // The BYTE3 mask has the sign bit set and >> is arithmetic, so for negative values buf[3]
      // comes out negative rather than 0 to 255.
      buf[1] = (value & BYTE1_MASK) >> 8;
      buf[2] = (value & BYTE2_MASK) >> 16;
      buf[3] = (value & BYTE3_MASK) >> 24;
    } else {
      buf[0] = (value & BYTE3_MASK) >> 24;
      buf[1] = (value & BYTE2_MASK) >> 16;
      buf[2] = (value & BYTE1_MASK) >> 8;
      buf[3] = value & BYTE0_MASK;
    } // end of else
    return buf;
  } // end of convertIntToBytes()

  public static int[] convertUIntToBytes(long value, boolean isLittleEndian) {
    int[] buf = new int[4];
    if (isLittleEndian) {
      // The long keeps the high bit positive, so values up to 0xFFFFFFFF give four bytes in the
      // range 0 to 255.
      buf[0] = (int) (value & BYTE0_MASK);
      buf[1] = (int) ((value & BYTE1_MASK) >> 8);
      buf[2] = (int) ((value & BYTE2_MASK) >> 16);
      buf[3] = (int) ((value & BYTE3_MASK) >> 24);
    } else {
      buf[0] = (int) ((value & BYTE3_MASK) >> 24);
      buf[1] = (int) ((value & BYTE2_MASK) >> 16);
      buf[2] = (int) ((value & BYTE1_MASK) >> 8);
      buf[3] = (int) (value & BYTE0_MASK);
    } // end of else
    return buf;
  } // end of convertUIntToBytes()

  /**
   * Assumes each entry is already 0 to 255; a high byte of 0x80 or more wraps the result negative.
   */
  public static int getIntValue(int[] buf, boolean isLittleEndian) {
    if (isLittleEndian) {
      return (buf[3] << 24) + (buf[2] << 16) + (buf[1] << 8) + buf[0];
    } else {
      return (buf[0] << 24) + (buf[1] << 16) + (buf[2] << 8) + buf[3];
    }
  } // end of getIntValue()

  public static int getUnsignedShortValue(int[] buf, boolean isLittleEndian) {
    if (isLittleEndian) {
      return (buf[1] << 8) + buf[0];
    } else {
      return (buf[0] << 8) + buf[1];
    }
  } // end of getUnsignedShortValue()

  public static int writeShort(int value, BufferedOutputStream out,
      boolean isLittleEndian) throws IOException {
    int[] buf = Util.convertShortToBytes(value, isLittleEndian);
    out.write(buf[0]);
    out.write(buf[1]);
    bytesWritten += 2;
    return 2;
  }

  public static int writeInt(int value, BufferedOutputStream out,
      boolean isLittleEndian) throws IOException {
    int[] buf = Util.convertIntToBytes(value, isLittleEndian);
    out.write(buf[0]);
    out.write(buf[1]);
    out.write(buf[2]);
    out.write(buf[3]);
    bytesWritten += 4;
    return 4;
  }

  public static int writeUInt(long value, BufferedOutputStream out,
      boolean isLittleEndian) throws IOException {
    int[] buf = Util.convertUIntToBytes(value, isLittleEndian);
    out.write(buf[0]);
    out.write(buf[1]);
    out.write(buf[2]);
    out.write(buf[3]);
    bytesWritten += 4;
    return 4;
  }

  public static int[] convertShortToBytes(int value, boolean isLittleEndian) {
    int[] buf = new int[2];
    if (isLittleEndian) {
      buf[0] = value & BYTE0_MASK;
      buf[1] = (value & BYTE1_MASK) >> 8;
    } else {
      buf[0] = (value & BYTE1_MASK) >> 8;
      buf[1] = value & BYTE0_MASK;
    } // end of else
    return buf;
  } // end of convertShortToBytes()

  public static void writeByte(int b, BufferedOutputStream out)
      throws IOException {

    out.write(b);
    bytesWritten++;
  }

  public static void writeBytes(int[] buf, int len, BufferedOutputStream out)
      throws IOException {
    if ((len <= 0) || (buf.length < len)) {
      return;
    }
    for (int i = 0; i < len; i++) {
      Util.writeByte(buf[i], out);
    } // end of for
  } // end of writeBytes()

  public static void writeBytes(byte[] buf, BufferedOutputStream out)
      throws IOException {
    out.write(buf);
    bytesWritten += buf.length;
  }

  public static int writeString(String s, BufferedOutputStream out)
      throws IOException {
    byte[] buf = s.getBytes("US-ASCII");
    out.write(buf);
    bytesWritten += buf.length;
    return buf.length;
  } // end of writeString()

  /**
   * The group word is written first and the element word second, each low byte first: tag
   * 0x00280010 gives 28 00 10 00.
   */
  public static int writeDICOMTag(int tag, BufferedOutputStream out)
      throws IOException {
    // always little endian for tag
    out.write((tag & BYTE2_MASK) >> 16);
    out.write((tag & BYTE3_MASK) >> 24);
    out.write(tag & BYTE0_MASK);
    out.write((tag & BYTE1_MASK) >> 8);
    bytesWritten += 4;
    return 4;
  } // end of writeDICOMTag()

  /*
   * formats a tag as "GGGG,EEEE " (group word, element word)
   */
  public static String tag2Hex(int tag) {
    // Fills hex digits from the right end, stepping over the comma at index 4; 0x00280010 gives
    // "0028,0010 ".
    char[] buf10 = new char[10];
    buf10[4] = ',';
    buf10[9] = ' ';
    int pos = 8;
    while (pos >= 0) {
      buf10[pos] = hexDigits[tag & 0x0F];
      tag = tag >>> 4;
      if (--pos == 4) {
        pos--;
      } // end of if (--pos == 4)
    } // end of while

    return new String(buf10);
  } // end of tag2Hex()

  public static String int2Hex(int i) {
    char[] buf8 = new char[8];
    int pos = 7;
    while (pos >= 0) {
      buf8[pos] = hexDigits[i & 0x0F];
      i = i >>> 4;
      pos--;
    } // end of while

    return new String(buf8);
  } // end of int2Hex()

  /**
   * parses hex string representation of a DICOM tag and returns its integer
   * equivalent.
   *
   * @param hexStr
   *          8 character hex string representation (XXXXYYYY)
   * @return integer representation for the tag value
   */
  public static int hex2Tag(String hexStr) {
    // Expects exactly 8 hex digits; a shorter string throws, and a group word of 0x8000 or more
    // gives a negative int.
    String groupWordStr, elemWordStr;
    groupWordStr = hexStr.substring(0, 4);
    elemWordStr = hexStr.substring(4);
    int groupWord, elemWord;
    groupWord = Integer.parseInt(groupWordStr, 16);
    elemWord = Integer.parseInt(elemWordStr, 16);
    return (groupWord << 16) | elemWord;
  } // end of hex2Tag()

  /**
   * compares two tags, first by group word and then by element word.
   *
   * @param curTag
   * @param tag
   * @return +1 for tag > curTag <BR>
   *         0 for tag == curTag <BR>
   *         -1 for tag < curTag
   */
  public static int tagCompare(int curTag, int tag) {
    // The group words are shifted down unsigned, so groups of 0x8000 and above sort last.
    int curGroupWord = curTag >>> 16;
    int groupWord = tag >>> 16;
    if (groupWord == curGroupWord) {
      // groups word numbers are equal, compare the element words
      int curElemWord = curTag & 0x0000FFFF;
      int elemWord = tag & 0x0000FFFF;
      if (elemWord > curElemWord) {
        return 1;
      } else if (elemWord < curElemWord) {
        return -1;
      } else {
        return 0;
      }
    } else if (groupWord > curGroupWord) {
      return 1;
    } else {
      return -1;
    }
  } // end of tagCompare

  public static void writeDICOMHeaderValue(BufferedOutputStream out,
      String value, int vr, int length, boolean isLittleEndian)
      throws IOException {
    int len;
    String valueStr = null;
    switch (vr) {
      case AE:
      case AS:
      case AT:
      case CS:
      case DA:
      case DS:
      case DT:
      case IS:
      case LO:
      case LT:
      case PN:
      case SH:
      case ST:
      case TM:
      case UI:
        len = value.length();
        valueStr = value;
        // pad to an even length, UIDs with a NUL byte
        if ((len % 2) != 0) {
          valueStr += (vr == UI) ? "\0" : " ";
          len++;
        }
        Util.writeString(valueStr, out);
        break;
      case UL:
        // The length parameter is used only here and for US, as a size check; string VRs write
        // their own padded length.
        if (length == 4) {
          Util.writeUInt(Long.parseLong(value), out, isLittleEndian);
        } else {
          throw new UnsupportedOperationException(
              "element length must be 4 for UL!");
        }
        break;
      case US:
        if (length == 2) {
          Util.writeShort(Integer.parseInt(value), out, isLittleEndian);
        } else {
          throw new UnsupportedOperationException(
              "element length must be 2 for US!");
        }
        break;
      default:
        throw new RuntimeException("Not supported vr:" + vr);
    }
  }

  public static void testTagCompare() {
    int groupWord = 0x0018, elemWord = 0x11A0;
    int tag1 = (groupWord << 16) | elemWord;
    elemWord = 0x11A2;
    int tag2 = (groupWord << 16) | elemWord;
    tagCompare(tag1, tag2);

    int tag = hex2Tag("00020010");
    System.out.println(tag2Hex(tag));

  }

  public static int test(int[] buf) {
    buf = new int[6];
    for (int i = 0; i < buf.length; i++) {
      buf[i] = i + 1;
    }
    return buf.length;
  }

  public static void main(String[] args) {

    testTagCompare();
  }

} // end of Util
