/*
 * Names groups of activable objects, with each constant giving its display name through
 * ActivablePrototype by looking up its own key in Resource. The label is fetched on every call
 * rather than stored, so it follows whatever labels Resource serves at that moment. The constants
 * differ only in the key they look up; there is no other state or behaviour, and any code
 * switching on them relies solely on their identity.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Resource;
import evrilio.talren.business.ActivablePrototype;

/**
 * An enumeration to define sets of activable objects
 *
 */
public enum ActivableSet implements ActivablePrototype {
    /**
     * The broadest set; its key differs in form from the others, each of which names a single kind
     * of object.
     */
    ALL_ACTIVABLE_OBJECTS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("activation_surcharges_renforcements_couche");
        }
    },
    ALL_POLYGONS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("polygones");
        }
    },
    ALL_WALLS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("murs");
        }
    },
    /**
     * Loads have one general set plus separate sets for distributed loads, linear loads, moments
     * and load groups.
     */
    ALL_LOADS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("surcharges");
        }
    },
    ALL_DISTRIBUTED_LOADS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("surcharges_reparties");
        }
    },
    ALL_LINEAR_LOADS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("surcharges_lineaires");
        }
    },
    ALL_MOMENTS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("moments");
        }
    },
    ALL_LOAD_GROUPS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("groupes_surcharges");
        }
    },
    /**
     * Reinforcements likewise have one general set, then nails, anchors, strips, struts and
     * reinforcement groups.
     */
    ALL_REINFORCEMENTS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("renforcements");
        }
    },
    ALL_NAILS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("clous");
        }
    },
    ALL_ANCHORS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("tirants");
        }
    },
    ALL_STRIPS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("bandes");
        }
    },
    ALL_STRUTS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("butons");
        }
    },
    ALL_REINFORCEMENT_GROUPS {
        @Override
        public String getActivableName() {
            return Resource.getLabel("groupes_renforcements");
        }
    };
}
