/*
 * Loads a directory of .raw slice files as one volume. The files are sorted by path, each is read
 * as a square slice of big-endian unsigned 16-bit values, and the slices are laid end to end in a
 * single ImageSeries.
 */
package imagelib.io;

import imagelib.util.SuffixFilenameFilter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class RawImageSeriesReader extends ImageSeriesReader {

  /**
   * True only for a multi-file series whose location is a directory holding at least one file that
   * passes the .raw filter.
   */
  public boolean canRead(ImageSeriesInfo isInfo) {
    
	if (isInfo.getIsMultipleFiles()) {
      File location=new File(isInfo.getLocation());
      if (!location.isDirectory()) { // we cant load a raw series from a single file
        return false;
      } else {// look for files ending with ".raw"
        String[] files=location.list(new SuffixFilenameFilter(".raw"));
        if ((files!=null) && (files.length>0)) {
          return true;
        }
      }
	}
	return false;

  }

  public ImageSeries load(ImageSeriesInfo isInfo) throws IOException  {

   if (isInfo.getIsMultipleFiles()) {
	 File location=new File(isInfo.getLocation());
     File slices[]=location.listFiles(new SuffixFilenameFilter(".raw"));
     // slices in file-name order
     Arrays.sort(slices);
     int byteSize=(int)slices[0].length();
     // The first file sets the size of every slice: 131072 bytes gives 65536 values, which is 256
     // rows and 256 columns. Assumes canRead passed, since an empty listing has no first file.
     int rows=(int)Math.sqrt(byteSize/2);
     int seriesData[]=new int[slices.length*rows*rows];
     
     DataInputStream in=null;
     
     int offset=0;
     
     int max=Integer.MIN_VALUE;
	 int min=Integer.MAX_VALUE;
     
     for (int i=0;i<slices.length;i++) {

      try { 
       in=new DataInputStream(new BufferedInputStream(new FileInputStream(slices[i]),4096));
       int noVoxels=rows*rows;
       for (int j=0;j<noVoxels;j++) {
         seriesData[offset+j]=in.readUnsignedShort();
         
         if (seriesData[offset+j]>max) {
       	   max=seriesData[offset+j];
         }
         if (seriesData[offset+j]<min) {
       	   min=seriesData[offset+j];
         }
         
       }
      
       // Advancing by one slice per file keeps the layout that ImageSeries.getSlice expects.
       offset+=noVoxels;
       
      } finally {
	    if (in!=null) {
	      try { in.close();} catch (Exception x) { }
        }
      }
     }

     System.out.println("min="+min+", max="+max);
     
     ImageSeries is=new ImageSeries("",seriesData,slices.length,rows,rows);	 
     return is;
	   
   }

  // Single-file series are not handled here and yield null.
  return null; 

  }

}
