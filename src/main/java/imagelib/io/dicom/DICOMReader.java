/*
 * Reads a DICOM file's header elements and 16-bit grayscale pixels into an ImageData. The decoder
 * is handed a map keyed by element name; its entries are copied into the header, and the Rows,
 * Columns and TransferSyntaxUID entries then steer pixel reading. The file is reopened, everything
 * before the last 2·rows·cols bytes is skipped, and each pixel is read while the min and max
 * values are tracked.
 */
package imagelib.io.dicom;

import imagelib.io.HeaderField;
import imagelib.io.ImageData;
import imagelib.io.ImageHeader;
import imagelib.io.ImageReader;
import imagelib.util.Utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DICOMReader extends ImageReader {

  @Override
  public boolean canRead(String filename) {
    return filename.endsWith(".dcm");
  }

  @Override
  public ImageData load(String inFile) throws IOException {
    DataInputStream in = null;
    // Keeps insertion order, so header fields are added in the order the decoder put them into the
    // map.
    Map<String, DICOMDataElement> ddeMap = new LinkedHashMap<String, DICOMDataElement>();
    DICOMDecoder dd = new DICOMDecoder(inFile);

    dd.getImageDataStartPos(inFile, ddeMap);

    header = new ImageHeader();
    for (DICOMDataElement dde : ddeMap.values()) {
      HeaderField field = new HeaderField();
      field.setName(dde.getName());
      field.setValue(dde.getValue());
      header.addField(field);
    }
    // pixels are big endian only in explicit VR big endian
    DICOMDataElement ts = ddeMap.get("TransferSyntaxUID");
    // readUnsignedShort reads big-endian, so unless the transfer syntax is explicit VR big endian
    // (or missing, which also swaps), each value's two bytes are swapped.
    boolean swapBytes = (ts == null) || !DICOMDecoder.EXPLICIT_VR_BIG_ENDIAN.equals(ts.getValue());

    in = new DataInputStream(
        new BufferedInputStream(new FileInputStream(inFile), 4096));
    try {
      int rows = getIntDDEValue(ddeMap, "Rows");
      int cols = getIntDDEValue(ddeMap, "Columns");
      // the pixel data (2 bytes per pixel) is taken to be at the end of the file
      long fileLength = new File(inFile).length();
      // For example, 512×512 gives 524288 bytes; in a 530000-byte file, 5712 bytes are skipped.
      long pixelBytes = 2L * rows * cols;
      // Rejects sizes that overflow the int pixel array or would make the skip count negative.
      if (rows < 0 || cols < 0 || (long) rows * cols > Integer.MAX_VALUE
          || pixelBytes > fileLength) {
        throw new IOException("Invalid image dimensions: rows=" + rows
            + ", columns=" + cols);
      }
      int skipCount = (int) (fileLength - pixelBytes),
          loc = skipCount;

      // skipBytes may skip fewer than asked, so it is repeated until the whole offset is passed.
      while (skipCount > 0) {
        int skipped = in.skipBytes(skipCount);
        skipCount -= skipped;
      }
      System.out.println("*** location=" + loc);

      int[] rawData = new int[rows * cols];
      ImageData imgData = new ImageData(rawData, cols, rows);
      imgData.setPixelSize(pixelSize);

      // Seeded at the opposite extremes so the first pixel sets both min and max.
      imgData.setMaxPixelValue(Integer.MIN_VALUE);
      imgData.setMinPixelValue(Integer.MAX_VALUE);
      int noPixels = rows * cols;
      for (int i = 0; i < noPixels; i++) {
        // Each pixel is an unsigned 16-bit value, range 0 to 65535, in the file's byte order.
        rawData[i] = in.readUnsignedShort();
        if (swapBytes) {
          rawData[i] = Utils.swapFirst2Bytes(rawData[i]);
        }
        if (rawData[i] < imgData.getMinPixelValue()) {
          imgData.setMinPixelValue(rawData[i]);
        }

        if (rawData[i] > imgData.getMaxPixelValue()) {
          imgData.setMaxPixelValue(rawData[i]);
        }
      }
      System.out.println("min pixel value=" + imgData.getMinPixelValue()
          + ", max pixel value=" + imgData.getMaxPixelValue());
      return imgData;
    } finally {
      in.close();
    }
  }

  /**
   * Requires the named element to be in the map and to hold a decimal integer string.
   */
  private int getIntDDEValue(Map<String, DICOMDataElement> ddeMap, String name) {
    DICOMDataElement dde = ddeMap.get(name);
    return Integer.parseInt(dde.getValue());
  }

  public static void main(String[] args) {
    try {
      DICOMReader dr = new DICOMReader();
      dr.canRead("/home/exampleuser/dev/java/imaging/data/sample.dcm/sample_050.dcm");
      dr.load("/home/exampleuser/dev/java/imaging/data/sample.dcm/sample_050.dcm");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

}
