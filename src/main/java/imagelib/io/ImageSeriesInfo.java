/*
 * Describes where a series lives for an ImageSeriesReader: a location path, whether the series
 * spans several files, a file-name pattern and whether a separate header file is used.
 */
package imagelib.io;

public class ImageSeriesInfo {

  /**
   * Package-private, so readers in this package read it directly; it is a directory for multi-file
   * raw series and a .BRIK or .HEAD path for AFNI.
   */
  String location;
  boolean isMultipleFiles;
  String fileNamePattern;
  boolean separateHeaderFile;

  public ImageSeriesInfo() {
	  
  }

  public void setLocation (String newLocation) {
	  
    location = newLocation;
    
  }  
  
  public void setIsMultipleFiles(boolean newIsMultipleFiles) {
	  
    isMultipleFiles = newIsMultipleFiles;
    
  }

  public void setFileNamePattern (String newFileNamePattern) {

    fileNamePattern = newFileNamePattern;

  }

  public void setSeparateHeaderFile(boolean newSeparateHeaderFile) {
	  
    separateHeaderFile = newSeparateHeaderFile;
    
  }

  public String getLocation() {
	  
    return location;
    
  }
  
  public boolean getIsMultipleFiles() {
	  
    return isMultipleFiles;
    
  }

  public String getFileNamePattern() {
	  
    return fileNamePattern;
    
  }

  public boolean getSeparateHeaderFile() {
    
    return separateHeaderFile;
    
  }

}
