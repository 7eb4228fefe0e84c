package imagelib.util;

public class Utils {

  /**
   * Swaps the two low bytes of a 16-bit value, e.g. 0x1234 gives 0x3412.
   */
  public static int swapFirst2Bytes(int value) {

    // Bits above 16 are dropped, e.g. 0x12345678 gives 0x7856.
    return ((value & 0xff) << 8) | ((value & 0xff00) >> 8);

  }

}
