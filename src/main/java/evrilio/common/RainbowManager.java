package evrilio.common;

import java.awt.Color;

/**
 * Maps a number to one of the given colors by splitting [beginValue, endValue] into equal bands.
 */
public class RainbowManager {

private final Color[] colors;
private final double[] levels;

public RainbowManager(final Color[] colors) {
  this(colors, 0.0, 1.0);
}

public RainbowManager(final Color[] colors, final double beginValue, final double endValue) {
  this.colors = colors;

  // Compute levels according to begin and end values and fill them
  levels = new double[colors.length + 1];
  // One more level than colors, so band i is [levels[i], levels[i+1]); for 4 colors over 0 to 1
  // the levels are 0, 0.25, 0.5, 0.75, 1.
  for (int i = 0; i <= colors.length; ++ i)
    levels[i] = (double)i / colors.length * (endValue - beginValue) + beginValue;
}


public Color getColorForValue(final double value) {
  // Check bounds
  if (value < levels[0] && ! Tools.areApproximatelyEqual(value, levels[0], 1E-10))
    return colors[0];
  // Values outside the range, with a 1E-10 tolerance, are clamped to the first or last color.
  if (value > levels[levels.length - 1] && ! Tools.areApproximatelyEqual(value, levels[levels.length - 1], 1E-10))
    return colors[colors.length - 1];

  // Try to find which interval the value belongs to
  for (int i = 0; i < levels.length; ++ i)
    if (Tools.areApproximatelyEqual(value, levels[i], 1E-10))
      return colors[Math.min(i, colors.length - 1)];
  // Exact level matches are handled before this, so the top level maps to the last color instead
  // of falling past the last band.
  for (int i = 1; i < levels.length; ++ i)
    if (value < levels[i])
      return colors[i - 1];

  return null;
}


/**
 * The array itself is returned, so writes by the caller change later color lookups.
 */
public double[] getLevels() {
  return levels;
}

}  // public class RainbowManager
