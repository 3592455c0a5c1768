package evrilio.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Utility class needed because of the use of the <CODE>Localization</CODE> system.
 */

public final class Resource {

/**
 * The file containing the properties.
 */
private static ResourceBundle resourceBundle;

/**
 * Locale.
 */
private static Locale locale;

/**
 * Constructor (private).
 */
private Resource() { }


/**
 * Initializes the <CODE>Resource</CODE> system and
 * reads the file properties.
 *
 * @param fileName the name of the file to read.
 * @param aLocale the locale to use to load the resources.
 *
 * @see #getLabel(String)
 * @see #getLabel(String, String...)
 * @see #getLabel2(String)
 * @see #getToolTip(String)
 * @see #isDefined(String)
 */

public static void initialize(final String fileName, final Locale aLocale) {
  // The locale is stored even when loading fails, so isFr and getLocale still reflect the request.
  locale = aLocale;
  Exception ex = null;

  // Tried in order; the first readable file named <path>_<language>.properties wins, and the loop
  // stops there.
  final String[] possiblePaths = { fileName, "resources/" + fileName, "lib/" + fileName, "libs/" + fileName, "src/" + fileName };

  for (final String filePath : possiblePaths)
    try {
      try (final Reader reader = new BufferedReader(new FileReader(new File(filePath + "_" + locale.getLanguage() + ".properties")))) {
        resourceBundle = new PropertyResourceBundle(reader);
      }

      break;
    }
    catch (final Exception ex2) { ex = ex2; }

  // Throws only when no path loaded a bundle, wrapping the last failure. A bundle left from an
  // earlier call also prevents this throw.
  if (resourceBundle == null)
    throw new RuntimeException(ex);
}


/**
 * Returns <CODE>true</CODE> if the actual language is French ;
 * <CODE>false</CODE> otherwise.
 */

public static boolean isFr() {
  // Compared by reference, so only the Locale.FRENCH constant counts as French, not a locale such
  // as fr_FR.
  return locale == Locale.FRENCH;
}


/**
 * Returns the string representation of the current locale (in the current locale).
 *
 * @return The the string representation of the current locale (in the current locale).
 */

public static String getLocale() {
  String localeString = locale.getDisplayLanguage(locale);

  // Capitalizes the first letter, since display names for some languages begin in lower case.
  if (localeString.length() > 1)
    localeString = localeString.substring(0, 1).toUpperCase() + localeString.substring(1);

  return localeString;
}


/**
 * Returns a string from a resource (which has this pattern: <CODE>string.name</CODE>).
 *
 * @param key The string to process.
 * @return The processed string.
 */

private static String getLabelImpl(final String key) {
  try {
    // Before initialize, for keys containing ":\", or for blank keys, the key itself is returned
    // unchanged.
    if (resourceBundle == null || key.contains(":\\") || key.trim().isEmpty())
      return key;
    return resourceBundle.getString(key);
  }
  catch (final MissingResourceException ex) {
    // A missing key is logged with stack frames 3 to 8, and the key is returned instead of
    // throwing.
    System.err.println(
      "<Ressource.getLabel()> " + "Unable to find the following resource : \"" + key + "\"" +

      " [" + Tools.getSummarizedThrowableTrace(ex, 3) +
          ", " + Tools.getSummarizedThrowableTrace(ex, 4) +
          ", " + Tools.getSummarizedThrowableTrace(ex, 5) +
          ", " + Tools.getSummarizedThrowableTrace(ex, 6) +
          ", " + Tools.getSummarizedThrowableTrace(ex, 7) +
          ", " + Tools.getSummarizedThrowableTrace(ex, 8) + "]"
    );

    return key;
  }
}


/**
 * Returns a text from a resource (which has this pattern: <CODE>string.name</CODE>).
 *
 * @param key The string to process.
 * @return The processed string.
 */

public static String getLabel(final String key) {
  return getLabelImpl(key);
}


/**
 * Returns a text from a resource (which has this pattern: <CODE>string.name</CODE>)
 * after having replaced each the specified patterns by the specified replacement strings.
 *
 * @param key The string to process.
 * @param strings The replacements, in pair : pattern to replace followed by the replacing string.
 * @return The processed string.
 */

public static String getLabel(final String key, final String... strings) {
  // The arguments must come in pattern/replacement pairs; replacements run in order, so a later
  // pattern can match text inserted by an earlier one.
  if (strings.length % 2 != 0)
    throw new IllegalArgumentException("Pattern/string couples must be specified with an even number of strings");

  String label = getLabelImpl(key);
  for (int i = 0; i < strings.length; i += 2)
    label = label.replace(strings[i], strings[i + 1]);
  return label;
}


/**
 * Returns a text from a resource (which has this pattern: <CODE>string.name</CODE>)
 * wrapped in a pattern whose parts can then be replaced by strings.
 *
 * @param key The string to process.
 * @return A string container which should be instantiated with each "pattern/string" couple.
 */

public static StringPattern getLabel2(final String key) {
  return new DefaultStringPattern(getLabelImpl(key));
}


/**
 * Returns a toolTip text from a resource (which has this pattern: <CODE>string.name</CODE>).
 *
 * @param key The string to process.
 * @return The processed string.
 */

public static String getToolTip(final String key) {
  return getLabelImpl(key);
}


/**
 * Indicates whether a given key is defined in loaded resources.
 *
 * @param key The key to test.
 * @return <code>true</code> if the key is defined, <code>false</code> otherwise.
 */

public static boolean isDefined(final String key) {
  if (key == null)
    return false;

  // Throws NullPointerException if initialize has not loaded a bundle.
  return resourceBundle.containsKey(key);
}

}  // public final class Resource
