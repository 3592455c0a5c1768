/*
 * Two wall balance kinds, each of whose toString returns a label from Resource. toLowerCaseString
 * lowercases that label with Locale.ROOT, so the result does not depend on the default locale.
 */
package evrilio.talren.business.result;

import java.util.Locale;

import evrilio.common.Resource;

/**
 * The wall balance type. Can be either static or limit.
 *
 */
public enum BalanceType {
    LIMIT_BALANCE {
        @Override
        public String toString() {
            return Resource.getLabel("equilibre_limite");
        }
    },
    STATIC_BALANCE {
        @Override
        public String toString() {
            return Resource.getLabel("equilibre_statique");
        }
    };

    public String toLowerCaseString() {
        return toString().toLowerCase(Locale.ROOT);
    }

}
