/*
 * Converts one DICOM file to a grayscale JPEG. A DICOMReader loads it into ImageData, the pixel
 * values are scaled into the 0 to 255 range and wrapped in a single-band 8-bit gray BufferedImage,
 * and ImageIO writes the result. convert checks readability first, while convertNoCheck loads
 * directly.
 */
package imagelib;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import imagelib.io.ImageData;
import imagelib.io.ImageReader;
import imagelib.io.dicom.DICOMReader;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class DICOM2JPEGConverter {

  /**
   * Created once in the constructor and shared by convert and convertNoCheck.
   */
  protected ImageReader reader;

  public DICOM2JPEGConverter() {
	  
    reader = new DICOMReader();

  }  
  
  public BufferedImage prepareBufferedImage(ImageData imgData) {

    int rawData[]=imgData.getRawData();
    return createGrayScaleImage(imgData,rawData);

  }

  /**
   * Rescales imgData's raw array in place before wrapping it, and the max field stays as it was,
   * so each ImageData should pass through here only once.
   */
  public BufferedImage createGrayScaleImage(ImageData imgData,int rawData[]) {
  	
    imgData.scale4GrayScale();
    // One 8-bit gray component, no alpha, opaque, byte transfer type.
    ColorModel cmPixel8Bit = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), new int[] { 8 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

    // Pixel stride 1 and scanline stride equal to the width, so sample (x, y) sits at index
    // y*width + x of the buffer.
    SampleModel smPixel8Bit = new ComponentSampleModel(DataBuffer.TYPE_BYTE, imgData.getWidth(),imgData.getHeight(), 1, imgData.getWidth(), new int[] { 0 });
    DataBuffer dbf =new DataBufferInt(imgData.getRawData(), imgData.getWidth());
    // A null origin places the raster at (0, 0).
    WritableRaster wr = Raster.createWritableRaster(smPixel8Bit, dbf, null);

    return new BufferedImage( cmPixel8Bit, wr, true, null);

  }  
  
  /**
   * Writes JPEG through ImageIO; saveAsJpeg2 is the JPEG codec path.
   */
  public void saveAsJpeg(String filename,BufferedImage bi) throws IOException {
	  
    //save using Image IO
    ImageIO.write(bi, "jpg", new File(filename));
    
  }
  
  /**
   * On a file the reader rejects, prints a message to standard error and returns without writing
   * outFile or throwing.
   */
  public void convert(String inFile,String outFile) throws IOException {
    
    if (!reader.canRead(inFile)) {
     System.err.println("Cannot read DICOM File (May not a DICOM File?):"+inFile);
     return;
    }

    ImageData imgData=reader.load(inFile);

    BufferedImage bufImage=prepareBufferedImage(imgData);

    saveAsJpeg(outFile,bufImage);
    
  }

  public void convertNoCheck(String inFile,String outFile) throws IOException {
	    
	    ImageData imgData=reader.load(inFile);

	    BufferedImage bufImage=prepareBufferedImage(imgData);

	    saveAsJpeg(outFile,bufImage);
	    
	  }
  
  
  public void saveAsJpeg2(String filename,BufferedImage bi) throws IOException {
    
    BufferedOutputStream out=null;
    try {
    //save using jpeg codec
      out=new BufferedOutputStream(new FileOutputStream (filename));
      JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
      encoder.encode(bi);
    } finally {
      if (out!=null) {
        // Close errors are dropped so they never replace an exception thrown by the encoder.
        try { out.close();} catch (Exception x) { }    
      }
    }	  
    
  }
  
  public static void usage() {
    System.err.println("Usage:java imagelib.DICOM2JPEGConverter <inFile> <outFile>");
    System.exit(1);
  }

  public static void main(String st[]) {

    // usage ends the process with status 1, so convert only runs with exactly two arguments.
    if (st.length!=2) {
      usage();
    }
    
    DICOM2JPEGConverter converter=new DICOM2JPEGConverter();
    try {
      converter.convert(st[0],st[1]);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
  }

}
