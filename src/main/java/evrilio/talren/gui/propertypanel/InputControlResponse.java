package evrilio.talren.gui.propertypanel;

import evrilio.common.Resource;

/**
 * Response returned by a control on a text field content.
 */
public enum InputControlResponse {
    /**
     * Ok answer.
     */
    OK {
        @Override
        public boolean isValid() {
            // Only OK reports a valid result; every other constant keeps the default false.
            return true;
        }
    },
    /**
     * Incomplete or incorrect content of the text field.
     */
    INCORRECT_INPUT {
        @Override
        public String getMessage() {
            // Each error constant supplies its own localized message, looked up by resource key.
            return Resource.getLabel("saisie_incorrecte_faite");
        }
    },
    /**
     * No point by that name.
     */
    POINT_DOES_NOT_EXIST {
        @Override
        public String getMessage() {
            return Resource.getLabel("point_inexistant");
        }
    },
    /**
     * The name provided is not acceptable or already exists.
     */
    POINT_IS_INVALID {
        @Override
        public String getMessage() {
            return Resource.getLabel("point_invalide");
        }
    },
    /**
     * Segment start and end points must be distinct.
     */
    SEGMENT_FROM_POINT_TO_ITSELF {
        @Override
        public String getMessage() {
            return Resource.getLabel("segment_deux_points_distincts");
        }
    },
    /**
     * Already existing segment.
     */
    SEGMENT_ALREADY_EXISTS {
        @Override
        public String getMessage() {
            return Resource.getLabel("segment_existe_deja");
        }
    };

    /**
     * Retrieves the flag stating the content was all good.
     *
     * @return true if the content was OK
     */
    public boolean isValid() {
        // Default for all error responses; only OK overrides it.
        return false;
    }

    /**
     * Retrieves the error message if it exists.
     *
     * @return the String message or null
     */
    public String getMessage() {
        // OK keeps this default, so callers get null for a valid response and must not display its
        // message.
        return null;
    }
}
