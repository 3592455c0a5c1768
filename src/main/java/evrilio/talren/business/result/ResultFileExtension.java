/*
 * Lowercases the enum name independently of locale and prefixes a dot, so NIN gives ".nin".
 */
package evrilio.talren.business.result;

import java.util.Locale;

public interface ResultFileExtension {
    public default String getStringExtension() {
        return "." + name().toLowerCase(Locale.ROOT);
    }
    
    public String name();
}
