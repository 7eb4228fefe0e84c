/*
 * Exercises the io readers on small files written into a temporary folder: raw single images, raw
 * series, AFNI HEAD/BRIK pairs in both byte orders, and segmented-image files, plus the
 * conversions of ImageData. create opens a new file and leaves its DataOutputStream in the out
 * field. Each writer must therefore close out before the next create call and before a reader
 * opens the file. DataOutputStream writes big endian, which the raw and AFNI expectations rely on.
 */
package imagelib.io;

import static org.junit.Assert.*;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadersTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Replaced by each create call; a stream still open at that point is never flushed.
   */
  DataOutputStream out;

  File create(String name) throws IOException {
    File f = new File(tmp.getRoot(), name);
    out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
    return f;
  }

  /**
   * Builds the ImageSeriesInfo that the series readers take: a file or folder location, and
   * whether the series spans several files.
   */
  ImageSeriesInfo info(String location, boolean isMultipleFiles) {
    ImageSeriesInfo isInfo = new ImageSeriesInfo();
    isInfo.setLocation(location);
    isInfo.setIsMultipleFiles(isMultipleFiles);
    return isInfo;
  }

  @Test
  public void rawImageWithOneAndTwoBytePixels() throws Exception {
    File bytes = create("a.raw");
    // writeByte keeps the low 8 bits, so the bytes run 0..255 again and again and the last is 255.
    // The short file holds 0..65535 in 131072 bytes, and the reader must report pixel sizes 1 and
    // 2 for the two files.
    for (int i = 0; i < 65536; i++) {
      out.writeByte(i);
    }
    out.close();
    File shorts = create("b.raw");
    for (int i = 0; i < 65536; i++) {
      out.writeShort(i);
    }
    out.close();
    RawImageReader reader = new RawImageReader();
    assertTrue(reader.canRead(bytes.getPath()));
    ImageData imgData = reader.load(bytes.getPath());
    assertEquals(1, imgData.getPixelSize());
    assertEquals(255, imgData.getRawData()[65535]);
    assertEquals(255, imgData.getMaxPixelValue());
    assertTrue(reader.canRead(shorts.getPath()));
    imgData = reader.load(shorts.getPath());
    assertEquals(2, imgData.getPixelSize());
    assertEquals(65535, imgData.getRawData()[65535]);
    // A zero-length file must be refused.
    assertFalse(reader.canRead(tmp.newFile("empty.raw").getPath()));
  }

  @Test
  public void rawSeriesInFileNameOrder() throws Exception {
    // The folder is still empty here.
    assertFalse(new RawImageSeriesReader().canRead(info(tmp.getRoot().getPath(), true)));
    // Files are written in reverse order, slice_03 first, so the slice order must come from the
    // names and not from creation. Slice n holds n*10 to n*10+3; for n = 3 that is 30, 31, 32, 33.
    for (int n = 3; n >= 1; n--) {
      create("slice_0" + n + ".raw");
      for (int i = 0; i < 4; i++) {
        out.writeShort(n * 10 + i);
      }
      out.close();
    }
    RawImageSeriesReader reader = new RawImageSeriesReader();
    assertFalse(reader.canRead(info(tmp.getRoot().getPath(), false)));
    assertTrue(reader.canRead(info(tmp.getRoot().getPath(), true)));
    ImageSeries series = reader.load(info(tmp.getRoot().getPath(), true));
    // 3 slices of 4 pixels give 12 values. Slices count from 1, so 0 and 4 are out of range and
    // give null.
    assertEquals(3, series.getNoSlices());
    assertEquals(12, series.getSeriesData().length);
    assertArrayEquals(new int[] {10, 11, 12, 13}, series.getSlice(1).getRawData());
    assertArrayEquals(new int[] {30, 31, 32, 33}, series.getSlice(3).getRawData());
    assertNull(series.getSlice(0));
    assertNull(series.getSlice(4));
  }

  /**
   * The HEAD gives dimensions 2 3 2, the orientation code and the byte-order string; the BRIK
   * holds 12 shorts of 1000*i+1. With swap, the bytes of each short are exchanged before the
   * big-endian write, so they land low byte first: 1001 = 0x03E9 is stored as E9 03.
   */
  File afni(String name, String orientation, String byteOrder, boolean swap) throws Exception {
    FileWriter head = new FileWriter(new File(tmp.getRoot(), name + ".HEAD"));
    head.write("type = integer-attribute\nname = DATASET_DIMENSIONS\ncount = 3\n 2 3 2\n\n"
        + "type = integer-attribute\nname = ORIENT_SPECIFIC\ncount = 3\n " + orientation + "\n\n"
        + "type = string-attribute\nname = BYTEORDER_STRING\ncount = 10\n'" + byteOrder + "~\n");
    head.close();
    File brik = create(name + ".BRIK");
    for (int i = 0; i < 12; i++) {
      int v = 1000 * i + 1;
      out.writeShort(swap ? ((v & 0xff) << 8) | (v >> 8) : v);
    }
    out.close();
    return brik;
  }

  @Test
  public void afniInBothByteOrders() throws Exception {
    AFNISeriesReader reader = new AFNISeriesReader();
    File[] files = {afni("msb", "3 5 0", "MSB_FIRST", false), afni("lsb", "2 4 0", "LSB_FIRST", true)};
    for (int i = 0; i < files.length; i++) {
      String head = files[i].getPath().replace(".BRIK", ".HEAD");
      assertTrue(reader.canRead(info(head, false)));
      // The first pair is loaded by its BRIK path and the second by its HEAD path, so load must
      // accept either member of a pair.
      ImageSeries series = reader.load(info(i == 0 ? files[i].getPath() : head, false));
      assertEquals(2, series.getNoSlices());
      assertEquals(2, series.getRows());
      assertEquals(3, series.getCols());
      // Slice 2 holds values i = 6 to 11, which are 6001 to 11001.
      ImageData slice = series.getSlice(2);
      assertEquals(3, slice.getWidth());
      assertArrayEquals(new int[] {6001, 7001, 8001, 9001, 10001, 11001}, slice.getRawData());
    }
    // A folder and a .raw name must be refused.
    assertFalse(reader.canRead(info(tmp.getRoot().getPath(), false)));
    assertFalse(reader.canRead(info("a.raw", false)));
  }

  @Test(expected = IOException.class)
  public void afniRefusesNonSagittal() throws Exception {
    new AFNISeriesReader().load(info(afni("axial", "0 3 4", "MSB_FIRST", false).getPath(), false));
  }

  @Test
  public void segmentedImage() throws Exception {
    // A three-int header is followed by four floats. The reader must give two classes with
    // membership rows in file order: mem[0] = {0.25, 0.75} and mem[1] = {1, 0}.
    File f = create("a.seg");
    out.writeInt(2);
    out.writeInt(2);
    out.writeInt(1);
    out.writeFloat(0.25f);
    out.writeFloat(0.75f);
    out.writeFloat(1f);
    out.writeFloat(0f);
    out.close();
    SegmentedImageReader reader = new SegmentedImageReader();
    assertTrue(reader.canRead(f.getPath()));
    assertFalse(reader.canRead(tmp.newFile("a.raw").getPath()));
    SegmentedImageData seg = reader.load(f.getPath());
    assertEquals(2, seg.getNoClass());
    assertEquals(0.75f, seg.getMem()[0][1], 0f);
    assertEquals(1f, seg.getMem()[1][0], 0f);
  }

  @Test
  public void segmentedImageRefusesBadSizes() throws Exception {
    // Each three-int header is followed by only one float, and load must throw IOException. Among
    // the cases are a negative value and two sizes of 40000, whose product is 1,600,000,000.
    int[][] headers = {{3, 10, 10}, {1, -1, 2}, {0, 40000, 40000}};
    for (int i = 0; i < headers.length; i++) {
      File f = create("bad" + i + ".seg");
      for (int j = 0; j < 3; j++) {
        out.writeInt(headers[i][j]);
      }
      out.writeFloat(0f);
      out.close();
      try {
        new SegmentedImageReader().load(f.getPath());
        fail();
      } catch (IOException expected) {
      }
    }
  }

  @Test
  public void imageDataConversions() {
    // With max 65535, scale4GrayScale must map 32768 to 127 and 65535 to 255. With max 255 the
    // values stay as they are, even 300.
    ImageData imgData = new ImageData(new int[] {0, 32768, 65535}, 3, 1);
    imgData.setMaxPixelValue(65535);
    imgData.scale4GrayScale();
    assertArrayEquals(new int[] {0, 127, 255}, imgData.getRawData());
    imgData = new ImageData(new int[] {0, 255, 300}, 3, 1);
    imgData.setMaxPixelValue(255);
    imgData.scale4GrayScale();
    assertArrayEquals(new int[] {0, 255, 300}, imgData.getRawData());
    // toByte keeps the low 8 bits: 255 gives -1 and 300 = 0x12C gives 0x2C = 44. toShort turns
    // 65535 into -1.
    assertArrayEquals(new byte[] {0, -1, 44}, imgData.toByte());
    assertArrayEquals(new short[] {-1, 300}, new ImageData(new int[] {65535, 300}, 2, 1).toShort());
  }

}
