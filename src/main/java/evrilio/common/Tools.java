package evrilio.common;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Name: Tools<br>
 * Description: static helpers shared by the whole program: comparison and formatting of numbers,
 * plane geometry, colours, text measuring, arrays and throwable traces.
 */
public final class Tools
{
    /**
     * Tolerance of {@link #areApproximatelyEqual(double, double)}: far below any displayed
     * precision, far above the rounding error of a few double operations.
     */
    private static final double DEFAULT_TOLERANCE = 1E-10;

    /**
     * Line breaks of an HTML text: they become line breaks of the plain text
     */
    private static final Pattern HTML_LINE_BREAK = Pattern.compile("(?i)<br\\s*/?>");

    /**
     * Any other HTML tag (opening, closing or empty); a lone "<" followed by a space is no tag
     */
    private static final Pattern HTML_TAG = Pattern.compile("</?[a-zA-Z][^>]*>");

    /**
     * This is a class for static methods only
     */
    private Tools() {}

    // ---------------------------------------------------------------- numbers

    /**
     * Tells if two values differ by no more than a tiny default tolerance (1E-10)
     * @param value1 first value
     * @param value2 second value
     * @return true if |value1 - value2| &lt;= 1E-10
     */
    public static boolean areApproximatelyEqual(double value1, double value2)
    {
        return areApproximatelyEqual(value1, value2, DEFAULT_TOLERANCE);
    }

    /**
     * Tells if two values differ by no more than the given tolerance (bounds included)
     * @param value1 first value
     * @param value2 second value
     * @param tolerance greatest accepted absolute difference
     * @return true if |value1 - value2| &lt;= tolerance; false when either value is NaN
     */
    public static boolean areApproximatelyEqual(double value1, double value2, double tolerance)
    {
        // Equal infinities are equal although their difference is NaN.
        if(value1 == value2) return true;
        // Opposite infinities give an infinite difference, so they are never equal.
        return Math.abs(value1 - value2) <= tolerance;
    }

    /**
     * Restricts a value to the range [min; max]
     * @param value value to restrict
     * @param min lower bound
     * @param max upper bound
     * @return min if value is below min, max if value is above max, value otherwise
     */
    public static double restrict(double value, double min, double max)
    {
        // A NaN value fails both tests and comes back as NaN.
        if(value < min) return min;
        if(value > max) return max;
        return value;
    }

    /**
     * Restricts a value to the range [min; max]
     * @param value value to restrict
     * @param min lower bound
     * @param max upper bound
     * @return min if value is below min, max if value is above max, value otherwise
     */
    public static float restrict(float value, float min, float max)
    {
        if(value < min) return min;
        if(value > max) return max;
        return value;
    }

    /**
     * Returns the greatest of the given values
     * @param values values (at least one)
     * @return greatest value
     * @throws IllegalArgumentException if no value is given
     */
    public static double max(double... values)
    {
        if(values.length == 0) throw new IllegalArgumentException("No value to compare");
        // Starting from the first value makes a single value its own result. Math.max makes any
        // NaN the result.
        double max = values[0];
        for(double value : values) max = Math.max(max, value);
        return max;
    }

    /**
     * Returns the smallest of the given values
     * @param values values (at least one)
     * @return smallest value
     * @throws IllegalArgumentException if no value is given
     */
    public static double min(double... values)
    {
        if(values.length == 0) throw new IllegalArgumentException("No value to compare");
        // Math.min counts -0.0 as smaller than 0.0 and lets any NaN win.
        double min = values[0];
        for(double value : values) min = Math.min(min, value);
        return min;
    }

    /**
     * Writes a value with the pattern of a formatter (what a field of that formatter shows)
     * @param value value to write
     * @param formatter formatter giving the pattern
     * @return written value, or "#" if the formatter cannot write it
     */
    public static String formatValue(double value, Formatter formatter)
    {
        return formatter.format(value);
    }

    /**
     * Cuts a value down to the precision a formatter writes: the value is written with the
     * formatter's pattern and read back, so that what is stored is exactly what is shown.
     * For example 1.23456 with the pattern "0.000" gives 1.235.
     * @param value value to truncate
     * @param formatter formatter giving the precision
     * @return truncated value, or the value itself if it cannot be written and read back
     */
    public static double truncateValue(double value, Formatter formatter)
    {
        return formatter.truncate(value);
    }

    // ---------------------------------------------------------------- geometry

    /**
     * Returns the absolute angle of the direction going from a point to another, measured from
     * the x axis toward the y axis, in radians within ]-PI; PI]
     * @param from origin of the direction
     * @param to end of the direction
     * @return angle in radians; for example (0,0) to (0,1) gives PI/2
     */
    public static double getAbsoluteAngle(Point2D from, Point2D to)
    {
        // atan2 takes y first. Equal points give 0. In screen coordinates, where y grows downward,
        // positive angles turn clockwise on screen.
        return Math.atan2(to.getY() - from.getY(), to.getX() - from.getX());
    }

    /**
     * Returns the barycenter of two weighted points
     * @param point1 first point
     * @param weight1 weight of the first point
     * @param point2 second point
     * @param weight2 weight of the second point
     * @return barycenter; equal weights give the middle of both points
     * @throws IllegalArgumentException if the weights sum to zero
     */
    public static Point2D getBarycenter(Point2D point1, double weight1, Point2D point2, double weight2)
    {
        // Negative weights are accepted as long as the sum is not zero. Weights 1 and 3 put the
        // result three quarters of the way from point1 to point2.
        double totalWeight = weight1 + weight2;
        if(totalWeight == 0) throw new IllegalArgumentException("Weights summing to zero have no barycenter");
        return new Point2D.Double(
            (point1.getX() * weight1 + point2.getX() * weight2) / totalWeight,
            (point1.getY() * weight1 + point2.getY() * weight2) / totalWeight);
    }

    // ---------------------------------------------------------------- colors

    /**
     * Returns a fully transparent version of a colour
     * @param color colour
     * @return same colour with an alpha of 0
     */
    public static Color getAlphaizedColor(Color color)
    {
        return getAlphaizedColor(color, 0);
    }

    /**
     * Returns a version of a colour with another alpha
     * @param color colour
     * @param alpha new alpha, from 0 (transparent) to 255 (opaque)
     * @return same colour with the given alpha
     * @throws IllegalArgumentException if alpha is out of [0; 255]
     */
    public static Color getAlphaizedColor(Color color, int alpha)
    {
        // The alpha of the given colour is dropped. Color itself rejects an alpha out of range.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    /**
     * Lightens (positive factor) or darkens (negative factor) a colour. Lightening moves each
     * channel toward 255 by the given fraction of what is left, darkening moves it toward 0.
     * For example 0.5 turns (100, 0, 200) into (178, 128, 228), and -0.5 turns it into
     * (50, 0, 100). Alpha is kept.
     * @param color colour
     * @param factor from -1 (black) to 1 (white); 0 keeps the colour
     * @return lightened or darkened colour
     */
    public static Color darkenOrLightenColor(Color color, float factor)
    {
        // Clamped first, so a factor of -2 or 2 acts as -1 or 1.
        factor = restrict(factor, -1f, 1f);
        return new Color(
            shiftChannel(color.getRed(), factor),
            shiftChannel(color.getGreen(), factor),
            shiftChannel(color.getBlue(), factor),
            color.getAlpha());
    }

    private static int shiftChannel(int channel, float factor)
    {
        // Rounded, not truncated: 100 + 155 * 0.5 = 177.5 gives 178. The clamp keeps float
        // rounding within 0 to 255.
        double shifted = factor >= 0 ? channel + (255 - channel) * factor : channel * (1 + factor);
        return (int) restrict(Math.round(shifted), 0, 255);
    }

    /**
     * Returns an opaque colour picked at random
     * @return random opaque colour
     */
    public static Color getRandomizedColor()
    {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // current() is taken at each call, as its instance belongs to the calling thread.
        // nextInt(256) gives 0 to 255, and the colour is opaque.
        return new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    // ---------------------------------------------------------------- text

    /**
     * Turns an HTML text (label, message, tooltip) into plain text: line breaks become new lines,
     * the other tags are dropped and entities (&amp;nbsp;, &amp;gamma;, &amp;#x3A8;...) become
     * their characters. A text without markup comes back unchanged.
     * @param text HTML or plain text
     * @return plain text
     */
    @SuppressWarnings("deprecation")
    public static String convertToPretty(String text)
    {
        // Line breaks are replaced before the other tags are dropped, or "<br>" would vanish with
        // them. A null text throws NullPointerException.
        String plainText = HTML_LINE_BREAK.matcher(text).replaceAll("\n");
        // Tags are dropped before entities are decoded, so "&lt;b&gt;" ends as the literal text
        // "<b>" instead of being taken for a tag.
        plainText = HTML_TAG.matcher(plainText).replaceAll("");
        // StringEscapeUtils of commons-lang3 is deprecated in favour of commons-text, which the
        // build does not hold; it still knows every HTML 4 entity.
        plainText = StringEscapeUtils.unescapeHtml4(plainText);
        // A non-breaking space reads as a space in plain text.
        return plainText.replace('\u00a0', ' ');
    }

    /**
     * Returns the dimensions of a string written with a font
     * @param string string to measure
     * @param font font to write with
     * @param fontRenderContext context of the writing
     * @return width and height of the string's logical bounds
     */
    public static Dimension2D getStringBounds(String string, Font font, FontRenderContext fontRenderContext)
    {
        // Logical bounds come from the font's metrics, not the glyphs, so "a" and "g" get the same
        // height.
        Rectangle2D bounds = font.getStringBounds(string, fontRenderContext);
        return new Dimension2D(bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Returns the width of a string written with a font
     * @param string string to measure
     * @param font font to write with
     * @param fontRenderContext context of the writing
     * @return width of the string's logical bounds
     */
    public static double getStringWidth(String string, Font font, FontRenderContext fontRenderContext)
    {
        return font.getStringBounds(string, fontRenderContext).getWidth();
    }

    // ---------------------------------------------------------------- arrays and lists

    /**
     * Tells if an array holds a value
     * @param array array
     * @param value value to look for
     * @return true if one element of the array equals the value
     */
    public static boolean contains(int[] array, int value)
    {
        // A linear scan. An empty array gives false.
        for(int element : array) if(element == value) return true;
        return false;
    }

    /**
     * Tells if an array holds an element, compared with equals
     * @param array array
     * @param element element to look for (may be null)
     * @return true if one element of the array equals the given one
     */
    public static <T> boolean contains(T[] array, T element)
    {
        return indexOf(array, element) >= 0;
    }

    /**
     * Returns the index of the first element of an array equal to the given one
     * @param array array
     * @param element element to look for (may be null)
     * @return index of the element, -1 if the array does not hold it
     */
    public static <T> int indexOf(T[] array, T element)
    {
        // Objects.equals matches a null element with a null entry.
        for(int i = 0; i < array.length; i++) if(Objects.equals(array[i], element)) return i;
        return -1;
    }

    /**
     * Returns a reversed copy of an array; the given array is left as is
     * @param array array
     * @return new array of the same type, holding the elements in the reverse order
     */
    public static <T> T[] reverseArray(T[] array)
    {
        // copyOf keeps the runtime component type, so a String[] stays a String[]. Every slot is
        // then overwritten.
        T[] reversedArray = Arrays.copyOf(array, array.length);
        for(int i = 0; i < array.length; i++) reversedArray[i] = array[array.length - 1 - i];
        return reversedArray;
    }

    /**
     * Returns the elements of an array that a selector selects
     * @param array array
     * @param selector selector
     * @return new array of the same type, holding the selected elements in their order
     */
    public static <T> T[] arrayAmong(T[] array, Selector<? super T> selector)
    {
        // A full-size copy gives a buffer of the right runtime type. It is then cut to the count:
        // 5 elements with 2 selected give an array of length 2.
        T[] selectedElements = Arrays.copyOf(array, array.length);
        int count = 0;
        for(T element : array) if(selector.shouldSelect(element)) selectedElements[count++] = element;
        return Arrays.copyOf(selectedElements, count);
    }

    /**
     * Removes from a list the elements that a filter does not select
     * @param list list to filter; it is modified
     * @param filter filter
     * @return the given list, now holding the selected elements only
     */
    public static <T> List2<T> applyFilter(List2<T> list, Selector<? super T> filter)
    {
        // Backward by index: the iterators of the library's lists do not remove.
        for(int i = list.size() - 1; i >= 0; i--)
        {
            // Walking from the end, a removal never shifts an element not yet tested.
            if(!filter.shouldSelect(list.get(i))) list.remove(i);
        }
        return list;
    }

    /**
     * Returns the elements of a sequence that are instances of a type
     * @param sequence sequence
     * @param type type of the elements to keep
     * @return new array whose component type is the given type
     */
    @SuppressWarnings("unchecked")
    public static <R> R[] filterSubtype(Sequence<?> sequence, Class<R> type)
    {
        List2<R> subtypeElements = new SmartList<>();
        for(Object element : sequence) if(type.isInstance(element)) subtypeElements.add(type.cast(element));
        // Array.newInstance makes an array whose component type is the given type, so the
        // unchecked cast holds. type.cast cannot fail after isInstance.
        return subtypeElements.toArray((R[]) Array.newInstance(type, subtypeElements.size()));
    }

    /**
     * Returns the icons that a linker links to the elements of an array
     * @param values elements
     * @param linker linker giving the icon of an element
     * @return icons, in the order of the elements
     */
    public static <T> ImageIcon[] linkFrom(T[] values, Linker<T, ImageIcon> linker)
    {
        ImageIcon[] icons = new ImageIcon[values.length];
        // The linker is called once per element, in order. Null icons are kept in place.
        for(int i = 0; i < values.length; i++) icons[i] = linker.link(values[i]);
        return icons;
    }

    // ---------------------------------------------------------------- files

    /**
     * Copies a file, replacing the target if it exists
     * @param source file to copy
     * @param target copy to write
     * @throws IOException if the source cannot be read or the target written
     */
    public static void copyFile(File source, File target) throws IOException
    {
        // Without REPLACE_EXISTING, an existing target would throw FileAlreadyExistsException.
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---------------------------------------------------------------- throwables

    /**
     * Summarizes one frame of a throwable's stack trace as "Class.method:line"
     * @param throwable throwable
     * @param depth index of the frame (0 is where the throwable was made)
     * @return summarized frame, or "" if the trace is not that deep
     */
    public static String getSummarizedThrowableTrace(Throwable throwable, int depth)
    {
        StackTraceElement[] trace = throwable.getStackTrace();
        // A negative or too large depth gives "" instead of throwing. An empty trace gives "" for
        // any depth.
        if(depth < 0 || depth >= trace.length) return "";
        StackTraceElement element = trace[depth];
        String className = element.getClassName();
        // The package is cut off: "evrilio.common.Tools" becomes "Tools". lastIndexOf gives -1 in
        // the default package, keeping the whole name. An unknown line gives a negative number.
        return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName() + ":" + element.getLineNumber();
    }

    /**
     * Writes the frames of a throwable's stack trace from one index to another, both included,
     * separated by " / "; frames past the end of the trace are left out
     * @param throwable throwable
     * @param from index of the first frame
     * @param to index of the last frame
     * @return written frames
     */
    public static String getStringifiedThrowableTrace(Throwable throwable, int from, int to)
    {
        StackTraceElement[] trace = throwable.getStackTrace();
        StringBuilder builder = new StringBuilder();
        // The start is raised to 0 and the end is bounded by the trace. From 2 to 99 on a 5-frame
        // trace gives frames 2 to 4, and a start above the end gives "".
        for(int i = Math.max(0, from); i <= to && i < trace.length; i++)
        {
            if(builder.length() > 0) builder.append(" / ");
            // Each frame is written by StackTraceElement.toString, with its full class name and
            // its file.
            builder.append(trace[i]);
        }
        return builder.toString();
    }
}
