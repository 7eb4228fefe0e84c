/*
 * Checks the DICOM-to-JPEG converter two ways: as a command-line program run in a separate JVM,
 * and through its convertNoCheck, reader, prepareBufferedImage and saveAsJpeg2 members. Each test
 * writes a small explicit VR little endian DICOM file into a temporary folder with DICOMTestFile
 * and converts it. assertGrayJpeg then checks the output, expecting a 5 by 3 JPEG whose top row is
 * dark and whose bottom row is bright.
 */
package imagelib;

import static org.junit.Assert.*;

import imagelib.io.dicom.DICOMTestFile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DICOM2JPEGConverterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  // 3 rows of 5 columns of 12-bit pixels: the top row 0x00FF, dark, the bottom row 0x0FF0, bright
  File littleEndianDICOM(String name) throws Exception {
    int[] pixels = new int[15];
    for (int i = 0; i < 15; i++) {
      // Index 0 to 4 is the top row, 5 to 9 the middle row (0x0800) and 10 to 14 the bottom row.
      pixels[i] = (i < 5) ? 0x00FF : (i < 10) ? 0x0800 : 0x0FF0;
    }
    return DICOMTestFile.write(tmp.newFile(name), DICOMTestFile.EXPLICIT_LE, true, 3, 5, pixels);
  }

  Process run(String... args) throws Exception {
    String[] cmd = new String[args.length + 4];
    // The child JVM sees only target/classes, so the main classes must be compiled there before
    // this runs.
    cmd[0] = System.getProperty("java.home") + "/bin/java";
    cmd[1] = "-cp";
    cmd[2] = new File("target/classes").getAbsolutePath();
    cmd[3] = "imagelib.DICOM2JPEGConverter";
    System.arraycopy(args, 0, cmd, 4, args.length);
    Process p = new ProcessBuilder(cmd).start();
    // Waiting for the process to end lets the callers read exitValue and the error stream at once.
    p.waitFor();
    return p;
  }

  void assertGrayJpeg(File f) throws Exception {
    byte[] b = Files.readAllBytes(f.toPath());
    // FF D8 is the JPEG start-of-image marker.
    assertEquals(0xFF, b[0] & 0xFF);
    assertEquals(0xD8, b[1] & 0xFF);
    BufferedImage bi = ImageIO.read(f);
    assertEquals(5, bi.getWidth());
    assertEquals(3, bi.getHeight());
    // Loose thresholds leave room for lossy encoding. Sample (4,0) lies in the top row of 0x00FF
    // pixels and (0,2) in the bottom row of 0x0FF0 pixels.
    assertTrue(bi.getRaster().getSample(4, 0, 0) < 40);
    assertTrue(bi.getRaster().getSample(0, 2, 0) > 210);
  }

  @Test
  public void commandLineConvertsDICOMToJpeg() throws Exception {
    File in = littleEndianDICOM("in.dcm");
    File out = new File(tmp.getRoot(), "out.jpg");
    assertEquals(0, run(in.getPath(), out.getPath()).exitValue());
    assertGrayJpeg(out);
  }

  @Test
  public void commandLineRefusesWrongArgumentsAndNonDICOMNames() throws Exception {
    // A single argument must give exit code 1 and a message on stderr starting with "Usage:".
    Process p = run("only-one");
    assertEquals(1, p.exitValue());
    assertTrue(new String(p.getErrorStream().readAllBytes()).startsWith("Usage:"));

    // The same valid file under a .img name must be refused by its name, and no output file may
    // appear.
    File in = littleEndianDICOM("in.img");
    File out = new File(tmp.getRoot(), "out.jpg");
    p = run(in.getPath(), out.getPath());
    assertTrue(new String(p.getErrorStream().readAllBytes()).startsWith("Cannot read DICOM File"));
    assertFalse(out.exists());
  }

  @Test
  public void convertNoCheckSkipsCanReadAndThrowsOnLoadFailure() throws Exception {
    File out = new File(tmp.getRoot(), "out.jpg");
    DICOM2JPEGConverter converter = new DICOM2JPEGConverter();
    // The .img file that the command line refuses converts here, so this path does not check the
    // name; a missing input must surface as FileNotFoundException.
    converter.convertNoCheck(littleEndianDICOM("in.img").getPath(), out.getPath());
    assertGrayJpeg(out);
    try {
      converter.convertNoCheck(new File(tmp.getRoot(), "missing.dcm").getPath(), out.getPath());
      fail();
    } catch (FileNotFoundException expected) {
    }
  }

  @Test
  public void saveAsJpeg2WritesThroughTheCodec() throws Exception {
    DICOM2JPEGConverter converter = new DICOM2JPEGConverter();
    BufferedImage bi = converter.prepareBufferedImage(
        converter.reader.load(littleEndianDICOM("in.dcm").getPath()));
    File out = new File(tmp.getRoot(), "out2.jpg");
    converter.saveAsJpeg2(out.getPath(), bi);
    assertGrayJpeg(out);
  }

}
