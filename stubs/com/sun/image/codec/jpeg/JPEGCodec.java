// Stand-in for the old JDK JPEG codec API (com.sun.image.codec.jpeg.JPEGCodec), which current JDKs
// lack and no registry serves: its encoder hands the image on to the JDK's ImageIO JPEG writer.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {

  /**
   * The JDK codec also offered createJPEGEncoder with a JPEGEncodeParam, which this stub lacks.
   */
  public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {

    return new JPEGImageEncoder() {
      public void encode(BufferedImage bi) throws IOException {
        ImageIO.write(bi, "jpg", out);
      }
    };

  }

}
