/*
 * Reads a .seg file into SegmentedImageData. The file holds three big-endian ints (class count,
 * width and height), followed by noClass floats for each pixel.
 */
package imagelib.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SegmentedImageReader {

  public SegmentedImageReader() {
	  
  }

  public boolean canRead(String filename) {

    File f=new File(filename);
    if (!f.exists()) return false;
    if (!f.isFile()) return false;

    // The suffix test ignores case, so .SEG also passes.
    return filename.toLowerCase().endsWith(".seg");

  }
  
  public SegmentedImageData load(String inFile) throws IOException {

    System.out.println("loading file "+inFile);
    
    DataInputStream in=null;
    try {
        in=new DataInputStream(new BufferedInputStream(new FileInputStream(inFile),4096));

        int noClass=in.readInt();
        int width=in.readInt();
        int height=in.readInt();
        
        // Negative sizes and zero classes are rejected before any array is allocated.
        if ((noClass<1) || (width<0) || (height<0)) {
          throw new IOException("Invalid segmented image dimensions in file "+inFile);
        }
        long noPixels=(long)width*height;
        // Each pixel needs 4*noClass bytes after the 12-byte header. For example, 3 classes at 100
        // by 100 need 120000 bytes, so a 120012-byte file passes and a shorter one is rejected.
        long dataBytes=new File(inFile).length()-12;
        if ((noPixels>Integer.MAX_VALUE) || (noPixels>dataBytes/4/noClass)) {
          throw new IOException("Segmented image dimensions exceed file size in file "+inFile);
        }
        
        // The bounds checks above keep height*width within int range and backed by enough file
        // bytes before this allocation.
        float rawData[][]=new float[height*width][noClass];
        SegmentedImageData imgData=new SegmentedImageData(noClass,width,height,rawData);
        for (int i=0;i<rawData.length;i++) {
          for (int j=0;j<noClass;j++) {   
            rawData[i][j]=in.readFloat();
          }
        }
        
        return imgData;
        
    } finally {
      if (in!=null) {
        try { in.close(); } catch (Exception x) { }
      }
    }
    
  }

}
