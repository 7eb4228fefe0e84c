/*
 * Loads an AFNI dataset from the path of either its .HEAD or its .BRIK file. The header text is
 * scanned for dimensions, orientation and byte order, and only orientations passing the sagittal
 * check are accepted. The BRIK is then read as one unsigned 16-bit value per voxel into a single
 * int array, which becomes an ImageSeries of dims[2] slices, each dims[0] rows by dims[1] columns.
 */
package imagelib.io;

import imagelib.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class AFNISeriesReader extends ImageSeriesReader {

  /**
   * The suffix test is case-sensitive, so a path ending in .brik is refused.
   */
  public boolean canRead(ImageSeriesInfo isInfo) {
	
    File location=new File(isInfo.getLocation());
    
    if (location.isDirectory()) { // we cant load an AFNI brik from a directory
      return false;
    } else { // check whether the file extension is either "BRIK" or "HEAD" 
     if ((!isInfo.getLocation().endsWith(".BRIK")) && (!isInfo.getLocation().endsWith(".HEAD"))) {
       return false;
     }
    
    }
    
    return true;

  }

  public ImageSeries load(ImageSeriesInfo isInfo) throws IOException  {

	String brikFile=null;
	String headFile=null;
	
    // The sibling file shares everything before the last dot, so anat.BRIK pairs with anat.HEAD.
    String base=isInfo.location.substring(0,isInfo.location.lastIndexOf('.'));
    if (isInfo.location.endsWith(".BRIK")) {
      brikFile=isInfo.location;
      headFile =base+".HEAD";
    } else {
      headFile=isInfo.location;
      brikFile=base+".BRIK";
    }
	  
    //load AFNI HEAD parameters
    //we need DATASET_DIMENSIONS(number of voxels) and ORIENT_SPECIFIC(voxel orientation)
    Map<String,Object> headerParams=loadAFNIHeaderParams(headFile);
    
    int[] dims=(int[])headerParams.get("DATASET_DIMENSIONS");
    int[] orientation=(int[])headerParams.get("ORIENT_SPECIFIC");
    
    //only sagittal AFNI BRIKs are supported for the time being
    if (!((orientation[0]==3 || orientation[0]==2) && (orientation[1]==5 || orientation[1]==4))) {
      throw new IOException("Only sagittal AFNI BRIKs are supported for the time being!");
    }
    
    // For dimensions 256, 256, 124 this gives 8126464 voxels, stored as 124 slices of 256 by 256.
    int noVoxels=dims[0]*dims[1]*dims[2];
    int noSlices=dims[2];
    int rows=dims[0];
    int cols=dims[1];
    int max=Integer.MIN_VALUE;
	int min=Integer.MAX_VALUE;
    
    //voxels		
	int data[]=new int[noVoxels];

	//read shorts in little endian if necessary
	boolean swapBytes=false;
	String s=(String)headerParams.get("BYTEORDER_STRING");
	if ((s!=null) && (s.equals("LSB_FIRST"))) {
	  swapBytes=true;	
	}
		
	DataInputStream in=null;
      
	try {

      in=new DataInputStream(new BufferedInputStream(new FileInputStream(brikFile),4096));
        
      for (int i=0;i<noVoxels;i++) {

	   // readShort reads big-endian, and toUShort lifts negative values into 0 to 65535;
	   // Utils.swapFirst2Bytes runs afterwards only when the header says LSB_FIRST. A BRIK shorter
	   // than 2*noVoxels bytes ends in an EOFException.
	   data[i]=toUShort(in.readShort());
	   if (swapBytes) {
	     data[i]=Utils.swapFirst2Bytes(data[i]);
	   }

         if (data[i]>max) {
     	   max=data[i];
         } 
         if (data[i]<min) {
     	   min=data[i];
         }
        
      }

      System.out.println("loaded AFNI BRIK.");
      // min and max are only reported here; they are not passed to the series.
      System.out.println("min="+min+", max="+max);
      
      ImageSeries is=new ImageSeries("",data,noSlices,rows,cols);
      return is;
      
	} finally {
	  if (in!=null) {
	    try { in.close();} catch (Exception x) { }
     }
	}
    
  }

  /**
   * Scans every line. When a line's first token is name and its third token is one of the three
   * wanted names, the next non-blank line is skipped and the one after it is parsed as the value.
   * Later entries with the same name replace earlier ones, and names never seen are absent from
   * the map.
   */
  protected Map<String,Object> loadAFNIHeaderParams(String filename) throws IOException {
    
	Map<String,Object> headerParams=new HashMap<String,Object>();
    
    String line=null;
    BufferedReader in=null;
    try {
      in=new BufferedReader(new FileReader(filename),4096);
      while ((line=in.readLine())!=null) {
    	line=line.trim();
    	if (line.length()==0) { // skip empty lines
          continue;
    	}
    	String[] tokens=getTokens(line," \t");
    	if ((tokens[0].equals("name")) && (tokens.length>=3) && (tokens[2].equals("DATASET_DIMENSIONS"))) {
    	  line=getValidLine(in);line=getValidLine(in);tokens=getTokens(line," \t");
    	  headerParams.put("DATASET_DIMENSIONS",toIntArray(tokens));
    	} else if ((tokens[0].equals("name")) && (tokens.length>=3) && (tokens[2].equals("ORIENT_SPECIFIC"))) {
      	  line=getValidLine(in);line=getValidLine(in);tokens=getTokens(line," \t");
      	  headerParams.put("ORIENT_SPECIFIC",toIntArray(tokens));
    	} else if ((tokens[0].equals("name")) && (tokens.length>=3) && (tokens[2].equals("BYTEORDER_STRING"))) {
      	  line=getValidLine(in);line=getValidLine(in).trim();
      	  // Drops the first and last character of the value line, so a value framed by one
      	  // delimiter on each side comes back bare.
      	  String s=line.substring(1,line.length()-1);
      	  headerParams.put("BYTEORDER_STRING",s);
    	}
      } // end of while
    
      return headerParams;
    } finally {
      if (in!=null) {
        try { in.close();} catch (Exception x) { }
      }
    }
    
  }
  
  private int[] toIntArray(String toks[]) {
    int arr[]=new int[toks.length];
    for (int i=0;i<toks.length;i++) {
      arr[i]=Integer.parseInt(toks[i]);
    }	  
    return arr;
  }
  
  /**
   * Returns the next non-blank line trimmed, or null at end of stream.
   */
  private String getValidLine(BufferedReader in) throws IOException {
    String line=null;
    while ((line=in.readLine())!=null) {
      line=line.trim();
      if (line.length()!=0) {
        break;	
      }
    }
    return line;
	  
  }
  
  private int toUShort(short value) {
    int v=value;
    // For example -1 becomes 65535 and -32768 becomes 32768.
    if (v<0) v+=65536;    
    return v;
  }

  private String[] getTokens(String line,String delims) {
    StringTokenizer stok=new StringTokenizer(line,delims);
    String tokens[]=new String[stok.countTokens()];
    int i=0;
    while (stok.hasMoreTokens()) {
      tokens[i++]=stok.nextToken();
    }
    return tokens;
  }
  
  
}
