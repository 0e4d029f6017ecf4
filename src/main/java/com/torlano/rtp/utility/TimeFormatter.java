/*
 * Renders a second count as a short string such as "1h 2m 5s", leaving out units that are zero.
 */
package com.torlano.rtp.utility;

public final class TimeFormatter {
  private TimeFormatter() {}

  public static String format(long seconds) {
    seconds = Math.max(0, seconds);
    long h = seconds / 3600;
    long m = (seconds % 3600) / 60;
    long s = seconds % 60;
    StringBuilder b = new StringBuilder();
    if (h > 0) b.append(h).append("h ");
    if (m > 0) b.append(m).append("m ");
    // Zero or negative input still yields "0s"; trim drops the trailing space, so 3600 gives "1h".
    if (s > 0 || b.isEmpty()) b.append(s).append("s");
    return b.toString().trim();
  }
}
