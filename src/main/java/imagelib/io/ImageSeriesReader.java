/*
 * Base for volume readers: canRead tests an ImageSeriesInfo and load turns it into an ImageSeries.
 */
package imagelib.io;

import java.io.IOException;

public abstract class ImageSeriesReader {

  public abstract boolean canRead(ImageSeriesInfo isInfo);

  public abstract ImageSeries load(ImageSeriesInfo isInfo) throws IOException;

}
