package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Grille de maillage
 */
public enum MeshFineness implements XMLExportableEnum<MeshFineness> {
    
    /**
     * Maillage tres grossier
     */
    VERY_COARSE {
        // Each level divides the soil area by a fixed count, so the nominal triangle area scales
        // linearly with the soil: for 300 m² of soil this gives 300 / 15 = 20 m² per triangle.
        @Override
        public double getNominalTriangleArea(double soilArea) {
            return soilArea / 15.;
        }
        @Override
        public int getMinimalTriangleAngle() {
            // The minimal angle rises with fineness, from 10 degrees here to 30 degrees at FINE
            // and VERY_FINE.
            return 10;
        }
        @Override
        public String toString() {
            return Resource.getLabel("tres_grossier");
        }
    },

    /**
     * Maillage grossier
     */
    COARSE {
        @Override
        public double getNominalTriangleArea(double soilArea) {
            return soilArea / 30.;
        }
        @Override
        public int getMinimalTriangleAngle() {
            return 20;
        }
        @Override
        public String toString() {
            return Resource.getLabel("grossier");
        }
    },
    
    /**
     * Maillage moyen
     */
    MEDIUM {
        @Override
        public double getNominalTriangleArea(double soilArea) {
            return soilArea / 60.;
        }
        @Override
        public int getMinimalTriangleAngle() {
            return 25;
        }
        @Override
        public String toString() {
            return Resource.getLabel("moyen");
        }
    },
    
    /**
     * Maillage fin
     */
    FINE {
        @Override
        public double getNominalTriangleArea(double soilArea) {
            return soilArea / 120.;
        }
        @Override
        public int getMinimalTriangleAngle() {
            return 30;
        }
        @Override
        public String toString() {
            return Resource.getLabel("fin");
        }
    },

    /**
     * Maillage tres fin
     */
    VERY_FINE {
        @Override
        public double getNominalTriangleArea(double soilArea) {
            // The divisor jumps from 120 to 500 rather than doubling to 240, so VERY_FINE asks for
            // about four times as many triangles as FINE. For 300 m² this gives 0.6 m² per
            // triangle.
            return soilArea / 500.;
        }
        @Override
        public int getMinimalTriangleAngle() {
            // This is the same minimal angle as FINE, so these two levels differ only by triangle
            // area.
            return 30;
        }
        @Override
        public String toString() {
            return Resource.getLabel("tres_fin");
        }
    };
    
    /**
     * @param soilArea aire du sol au milieu de laquelle on veut mailler
     * @return l'aire "nominale" des triangles a partir de l'aire d'un sol et
     * du nombre total de triangles (fonction de ce maillage)
     */
    public abstract double getNominalTriangleArea(double soilArea);
    
    /**
     * @return l'angle minimal en degres des triangles du maillage
     */
    public abstract int getMinimalTriangleAngle();
    
}
