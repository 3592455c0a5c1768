/*
 * Lists four importance categories, each with a localized label and a fixed gam1 factor that rises
 * by 0.20 per category, from 0.80 for CATEGORY_1 to 1.40 for CATEGORY_4.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum ImportanceCategory implements XMLExportableEnum<ImportanceCategory> {

    CATEGORY_1 {
        @Override
        public String toString() {
            return Resource.getLabel("ouvrage_importance_1");
        }

        @Override
        public double getGam1() {
            return 0.80;
        }
    },
    CATEGORY_2 {
        @Override
        public String toString() {
            return Resource.getLabel("ouvrage_importance_2");
        }

        @Override
        public double getGam1() {
            return 1.00;
        }
    },
    CATEGORY_3 {
        @Override
        public String toString() {
            return Resource.getLabel("ouvrage_importance_3");
        }

        @Override
        public double getGam1() {
            return 1.20;
        }
    },
    CATEGORY_4 {
        @Override
        public String toString() {
            return Resource.getLabel("ouvrage_importance_4");
        }

        @Override
        public double getGam1() {
            return 1.40;
        }
    };

    /**
     * Abstract so that every constant must supply its own factor; a new category will not compile
     * without one.
     */
    public abstract double getGam1();
}
