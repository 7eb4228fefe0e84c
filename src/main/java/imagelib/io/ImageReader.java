/*
 * Base for single-image readers: canRead tests a path and load returns its ImageData; pixelSize
 * defaults to 2 bytes.
 */
package imagelib.io;

import java.io.IOException;

public abstract class ImageReader {

  protected int pixelSize=2;
  protected ImageHeader header;

  public abstract boolean canRead(String filename);
  public abstract ImageData load(String filename) throws IOException; 
  
  public ImageHeader getHeader() {
	  
    return header;
    
  }
 
}
