/*
 * Stores a volume as one int array of consecutive slices, each rows*cols values, and cuts single
 * slices out as ImageData.
 */
package imagelib.io;

public class ImageSeries {

  protected String name;
  protected int seriesData[];
  protected int rows;
  protected int noSlices;
  protected int cols;

  public ImageSeries (String name, int seriesData[],int noSlices,int rows,int cols) {

    this.name = name;
    this.seriesData = seriesData;
    this.cols = cols;
    this.rows = rows;
    this.noSlices=noSlices;
    
  }
  
  public ImageData getSlice(int sliceNum) {
	  
    // slice numbers start at 1
    if ((sliceNum<1)  || (sliceNum>noSlices)) {
      return null;
    }
    
    int rawData[]=new int[rows*cols];
    // Slice n starts at (n-1)*rows*cols, so slice 3 of a 256 by 256 series starts at 131072. The
    // values are copied, so edits to the slice leave the series unchanged.
    System.arraycopy(seriesData,(sliceNum-1)*rows*cols,rawData,0,rawData.length);
    
    ImageData id=new ImageData(rawData,cols,rows);
    id.setPixelSize(2);
    
    return id;
    
  }
    
  public String getName() {
    
    return name;
    
  }

  public int getRows() {

    return rows;
   
  }

  public int getCols() {

    return cols;
    
  }
  
  public int getNoSlices() {

    return noSlices;
    
  }  

  public int[] getSeriesData() {

    return seriesData;
    
  }

}
