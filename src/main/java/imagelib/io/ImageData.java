/*
 * Holds one 2D image as an int array of width*height pixel values, plus the pixel size and value
 * range. scale4GrayScale rescales that array in place, while toByte and toShort build narrowed
 * copies of it.
 */
package imagelib.io;

public class ImageData {

  protected int width;
  protected int height;
  protected int pixelSize;
  /**
   * The extreme starting values mean the first real pixel replaces each bound; until a reader sets
   * them, scale4GrayScale leaves the data alone because the max is not above 255.
   */
  protected int maxPixelValue=Integer.MIN_VALUE;
  protected int minPixelValue=Integer.MAX_VALUE;  
  protected ImageHeader header;
  protected int rawData[];

  public ImageData(int rawData[],int width,int height) {
	  
    // The array is kept by reference, so the caller and getRawData share it.
    this.rawData=rawData;
    this.width=width;
    this.height=height;
    
  }

  public void setWidth(int newWidth) {
    
    width = newWidth;
    
  }

  public void setHeight(int newHeight) {

    height = newHeight;
    
  }

  public void setMaxPixelValue(int newMaxPixelValue) {

    maxPixelValue = newMaxPixelValue;
    
  }

  public void setMinPixelValue(int newMinPixelValue) {
	  
    minPixelValue = newMinPixelValue;
    
  }

  public void setPixelSize(int newPixelSize) {
    
    pixelSize = newPixelSize;
    
  }

  public int getWidth() {
    
    return width;
    
  }

  public int getHeight() {
    
    return height;
    
  }

  public int getMaxPixelValue() {
    
    return maxPixelValue;
    
  }

  public int getMinPixelValue() {
    
    return minPixelValue;
    
  }

  public int getPixelSize() {
    
    return pixelSize;
    
  }
  
  public int[] getRawData() {
	  
    return rawData;
    
  }
  
  /**
   * Divides by max/255 when the max is above 255, so the max becomes 255, e.g. 4095 or 65535;
   * the max and min fields are left unchanged.
   */
  public void scale4GrayScale() {
    if (getMaxPixelValue()>255) { //rescale pixel values
      double scaleFactor=getMaxPixelValue()/255.0;
      for (int i=0;i<rawData.length;i++) {
        rawData[i]=(int)(rawData[i]/scaleFactor);
      }
    }
  }
  
  public byte[] toByte() {
    byte data[]=new byte[rawData.length];
    for (int i=0;i<rawData.length;i++) {
      // Narrowing keeps the low 8 bits, so 300 becomes 44 and 200 becomes -56 as a signed byte.
      data[i]=(byte)rawData[i];
    }
    return data;
  }

  public short[] toShort() {
    short data[]=new short[rawData.length];
    int max=Integer.MIN_VALUE;
    int min=Integer.MAX_VALUE;
    for (int i=0;i<rawData.length;i++) {
      // Keeps the low 16 bits, so 40000 becomes -25536; the printed min and max are taken over
      // these narrowed values.
      data[i]=(short)rawData[i];
      if (data[i]>max) {
    	max=data[i];
      } 
      if (data[i]<min) {
    	min=data[i];
      }
    }
    System.out.println("min:"+min+"  max:"+max);
    return data;
  }  
  
}
