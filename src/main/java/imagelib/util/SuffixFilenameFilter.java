package imagelib.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end with the given suffix.
 */
public class SuffixFilenameFilter implements FilenameFilter {

  protected String suffix;

  public SuffixFilenameFilter(String suffix) {

    this.suffix=suffix;

  }

  public boolean accept(File dir,String name) {

    // Case-sensitive, so "a.DCM" does not match ".dcm".
    return name.endsWith(suffix);

  }

}
