/*
 * Holds a per-pixel class membership table: mem has one row per pixel, width*height rows, each
 * with noClass float values, as filled by SegmentedImageReader.
 */
package imagelib.io;

public class SegmentedImageData {

  protected int noClass;
  protected int width;
  protected int height;
  protected float[][] mem;

  public SegmentedImageData(int noClass,int width,int height,float[][] mem) {
    
	this.width=width;
    this.height=height;
    this.noClass=noClass;
    this.mem=mem;
    
  }

  /**
   * The setters change only the stored counts; mem keeps the shape it was built with.
   */
  public void setNoClass(int newNoClass) {
	  
    noClass = newNoClass;
    
  }

  public void setWidth(int newWidth) {

    width = newWidth;
        
  }

  public void setHeight(int newHeight) {

    height = newHeight;
        
  }
  
  public int getNoClass() {
	  
    return noClass;
    
  }

  public int getWidth() {
	  
    return width;
    
  }

  public int getHeight() {
	  
    return height;
    
  }
  
  public float[][] getMem() {
	  
    return mem;
    
  }
 
}
