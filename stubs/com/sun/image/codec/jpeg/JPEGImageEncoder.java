// Stand-in for the old JDK JPEG codec API (com.sun.image.codec.jpeg.JPEGImageEncoder), which
// current JDKs lack and no registry serves; only the member that imagelib calls.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

  /**
   * The JDK interface also had Raster and parameter variants of encode.
   */
  public void encode(BufferedImage bi) throws IOException;

}
