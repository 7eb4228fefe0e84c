/*
 * Tests DICOMReader and DICOMDecoder on files from DICOMTestFile in all three transfer syntaxes,
 * then the ImageHeader, DICOMDataElement and Util helpers. Each generated file holds a second Rows
 * of 99 inside a sequence. The expected Rows of 2 therefore shows that the top-level value is
 * kept.
 */
package imagelib.io.dicom;

import static org.junit.Assert.*;

import imagelib.io.HeaderField;
import imagelib.io.ImageData;
import imagelib.io.ImageHeader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DICOMReaderTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * 300 has two different non-zero bytes, so a byte-order mix-up would show. 0 and 65535 pin the
   * minimum and maximum to the full unsigned 16-bit range.
   */
  static final int[] PIXELS = {300, 0, 65535, 1, 2, 3};

  /**
   * One reader object is reused for all three syntaxes, so each load must replace what the
   * previous one set.
   */
  ImageData load(DICOMReader reader, String transferSyntax, boolean preamble) throws Exception {
    File f = DICOMTestFile.write(tmp.newFile(), transferSyntax, preamble, 2, 3, PIXELS);
    ImageData imgData = reader.load(f.getPath());
    assertEquals(3, imgData.getWidth());
    assertEquals(2, imgData.getHeight());
    assertArrayEquals(PIXELS, imgData.getRawData());
    assertEquals(0, imgData.getMinPixelValue());
    assertEquals(65535, imgData.getMaxPixelValue());
    return imgData;
  }

  @Test
  public void loadsPixelsInTheFilesByteOrderAndFillsTheHeader() throws Exception {
    DICOMReader reader = new DICOMReader();
    // canRead is checked on names alone; neither file exists.
    assertTrue(reader.canRead("a.dcm"));
    assertFalse(reader.canRead("a.img"));
    load(reader, DICOMTestFile.EXPLICIT_LE, true);
    ImageHeader header = reader.getHeader();
    assertEquals("2", header.getField("Rows").getValue());
    assertEquals("Doe^J", header.getField("PatientName").getValue());
    assertEquals(DICOMTestFile.EXPLICIT_LE, header.getField("TransferSyntaxUID").getValue());
    load(reader, DICOMTestFile.EXPLICIT_BE, true);
    // Without a preamble the file starts directly with the data set, as implicit VR little endian.
    load(reader, DICOMTestFile.IMPLICIT_LE, false);
  }

  @Test
  public void decoderStepsOverSequencesAndFindsThePixelData() throws Exception {
    String[] syntaxes = {DICOMTestFile.EXPLICIT_LE, DICOMTestFile.EXPLICIT_BE, DICOMTestFile.IMPLICIT_LE};
    for (int i = 0; i < syntaxes.length; i++) {
      // Only the two explicit syntaxes (i < 2) get the preamble and the TransferSyntaxUID that
      // selects them.
      File f = DICOMTestFile.write(tmp.newFile(), syntaxes[i], i < 2, 2, 3, PIXELS);
      Map<String, DICOMDataElement> ddeMap = new HashMap<String, DICOMDataElement>();
      long start = new DICOMDecoder(f.getPath()).getImageDataStartPos(f.getPath(), ddeMap);
      // The pixel data value is the last 6 * 2 = 12 bytes, and the decoder returns the position
      // just after the Pixel Data header.
      assertEquals(f.length() - 12, start);
      // Rows 99 sits at depth 1 inside the sequence, so the decoder skips it.
      assertEquals("2", ddeMap.get("Rows").getValue());
      assertEquals("3", ddeMap.get("Columns").getValue());
      assertEquals(0x00280010, ddeMap.get("Rows").getTag());
      // isImplicitVR must hold only for the implicit file, index 2.
      assertEquals(i == 2, ddeMap.get("Rows").isImplicitVR());
    }
  }

  @Test
  public void headerKeepsTheFirstFieldOfAName() {
    // Two fields named Rows are added; the first must stay and the second must not be added.
    ImageHeader header = new ImageHeader();
    String[] values = {"first", "second"};
    for (int i = 0; i < values.length; i++) {
      HeaderField field = new HeaderField();
      field.setName("Rows");
      field.setValue(values[i]);
      header.addField(field);
    }
    assertEquals("first", header.getField("Rows").getValue());
    assertEquals(1, header.getFields().size());
  }

  @Test
  public void dataElementActionFromText() {
    // Upper- and lower-case action names must both be recognized, and unknown text must fall back
    // to UPDATE.
    DICOMDataElement dde = new DICOMDataElement("Rows", "2");
    dde.setAction("other");
    assertEquals(DICOMDataElement.UPDATE, dde.getAction());
    dde.setAction("ADD");
    assertEquals(DICOMDataElement.ADD, dde.getAction());
    dde.setAction("remove");
    assertEquals(DICOMDataElement.REMOVE, dde.getAction());
  }

  @Test
  public void tagsAndHex() {
    // tag2Hex prints group, comma, element and a trailing space. tagCompare gives 1 when the first
    // tag is lower. The group decides before the element: 0018 against 0028 gives 1 even though
    // element 0010 is above 0000.
    assertEquals("0028,0010 ", Util.tag2Hex(0x00280010));
    assertEquals(0x00280010, Util.hex2Tag("00280010"));
    assertEquals("000012AB", Util.int2Hex(0x12AB));
    assertEquals(1, Util.tagCompare(0x00280010, 0x00280011));
    assertEquals(-1, Util.tagCompare(0x00280011, 0x00280010));
    assertEquals(1, Util.tagCompare(0x00180010, 0x00280000));
    assertEquals(0, Util.tagCompare(0x00280010, 0x00280010));
  }

  @Test
  public void byteConversions() {
    // Little endian puts the low byte first, so 0x1234 gives 34 12.
    assertArrayEquals(new int[] {0x34, 0x12}, Util.convertShortToBytes(0x1234, true));
    assertArrayEquals(new int[] {0x12, 0x34}, Util.convertShortToBytes(0x1234, false));
    assertArrayEquals(new int[] {0x78, 0x56, 0x34, 0x12}, Util.convertIntToBytes(0x12345678, true));
    assertArrayEquals(new int[] {0xFF, 0xFF, 0xFF, 0xFE}, Util.convertUIntToBytes(0xFFFFFFFEL, false));
    assertEquals(0x12345678, Util.getIntValue(new int[] {0x12, 0x34, 0x56, 0x78}, false));
    assertEquals(0x1234, Util.getUnsignedShortValue(new int[] {0x34, 0x12}, true));
  }

  @Test
  public void writeMethods() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    BufferedOutputStream out = new BufferedOutputStream(bytes);
    Util.writeDICOMTag(0x00280010, out);
    Util.writeVRAndLength(Util.US, 2, true, true, out);
    Util.writeDICOMHeaderValue(out, "512", Util.US, 2, true);
    Util.writeVRAndLength(Util.OW, 6, true, false, out);
    Util.writeDICOMHeaderValue(out, "ABC", Util.CS, 3, true);
    out.flush();
    // Tag 0028,0010 little endian, then explicit "US" with a 2-byte length of 2, then 512 = 0x0200
    // as 00 02. Next comes "OW" big endian with two zero bytes and a 4-byte length of 6. Last is
    // "ABC" given length 3, which comes out as four bytes ending in a space.
    byte[] expected = {0x28, 0, 0x10, 0, 'U', 'S', 2, 0, 0, 2, 'O', 'W', 0, 0, 0, 0, 0, 6,
        'A', 'B', 'C', ' '};
    assertArrayEquals(expected, bytes.toByteArray());
    try {
      // A US value with length 4 must be refused with UnsupportedOperationException.
      Util.writeDICOMHeaderValue(out, "1", Util.US, 4, true);
      fail();
    } catch (UnsupportedOperationException expectedException) {
    }
  }

  @Test
  public void mainPrintsTheParsedTag() {
    // System.out is swapped to capture main's output and put back in finally, so later tests print
    // normally.
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      Util.main(new String[0]);
    } finally {
      System.setOut(stdout);
    }
    assertEquals("0002,0010 " + System.lineSeparator(), printed.toString());
  }

}
