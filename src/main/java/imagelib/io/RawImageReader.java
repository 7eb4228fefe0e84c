package imagelib.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a headerless 256x256 image of unsigned bytes or big-endian unsigned shorts.
 */
public class RawImageReader extends ImageReader {

  public RawImageReader() {
	  
  }

  public boolean canRead(String filename) {

    File f=new File(filename);
    if (!f.exists()) return false;
    if (!f.isFile()) return false;

    //check whether the file holds 256*256 pixels of one or two bytes
    long fileLength=f.length();
    // 65536 bytes marks 1-byte pixels and 131072 bytes 2-byte pixels; any other length is
    // rejected.
    if (fileLength==65536) {
      pixelSize=1;
    } else if (fileLength==131072) {
      pixelSize=2;
    } else {
      return false;
    }

    return true;

  }

   private int toUShort(short value) {
    //if the MSB is set, convert it to the unsigned value
    int v=value;
    if (v<0) v+=65536;    
    return v;
  }
  
  public ImageData load(String inFile) throws IOException {

    System.out.println("loading file "+inFile);
    
    DataInputStream in=null;
    try {
        in=new DataInputStream(new BufferedInputStream(new FileInputStream(inFile),4096));

        int rawData[]=new int[256*256];
        ImageData imgData=new ImageData(rawData,256,256);
        imgData.setPixelSize(pixelSize);
        imgData.setMaxPixelValue(Integer.MIN_VALUE);
        imgData.setMinPixelValue(Integer.MAX_VALUE);
        for (int i=0;i<65536;i++) {
          //values are unsigned bytes or unsigned shorts
          rawData[i]=(pixelSize==1) ? in.readUnsignedByte() : in.readUnsignedShort();
          if (rawData[i]<imgData.getMinPixelValue()) {
    	     imgData.setMinPixelValue(rawData[i]);
          }
          if (rawData[i]>imgData.getMaxPixelValue()) {
      	    imgData.setMaxPixelValue(rawData[i]);
          }
        }
        System.out.println("min pixel value="+imgData.getMinPixelValue()+", max pixel value="+imgData.getMaxPixelValue());
        return imgData;
    } finally {
      if (in!=null) {
        try { in.close(); } catch (Exception x) { }
      }
    }
    
  }

}
