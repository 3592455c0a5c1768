/*
 * Classifies a numeric product id into one of seven product kinds by testing it against id lists
 * taken from Config.getConfig(). Each constant supplies its own id test and a localized label from
 * Resource. The instance predicates group the kinds by edition (complete, LT, with wall), by seat
 * model (monopost or network), and as evaluation or professional. The static lookups try every
 * constant's test in declaration order.
 */
package evrilio.talren.gui;

import java.util.Arrays;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.file.Config;

public enum ProductType {

    COMPLETE_MONOPOST {
        @Override
        public boolean isId(int productId) {
            return Tools.contains(Config.getConfig().getCompleteMonopostProducts(), productId);
        }

        @Override
        public String toString() {
            return Resource.getLabel("version_complete_monoposte");
        }
    },
    LT_MONOPOST {
        @Override
        public boolean isId(int productId) {
            return Tools.contains(Config.getConfig().getLtMonopostProducts(), productId);
        }

        @Override
        public String toString() {
            return Resource.getLabel("version_lt_monoposte");
        }
    },
    COMPLETE_WITH_WALL_MONOPOST {
        @Override
        public boolean isId(int productId) {
            return Tools.contains(Config.getConfig().getCompleteWithWallMonopostProducts(), productId);
        }

        @Override
        public String toString() {
            return Resource.getLabel("version_complete_avec_mur_monoposte");
        }
    },
    COMPLETE_NETWORK {
        @Override
        public boolean isId(int productId) {
            return Tools.contains(Config.getConfig().getCompleteNetworkProducts(), productId);
        }

        @Override
        public String toString() {
            return Resource.getLabel("version_complete_reseau");
        }
    },
    LT_NETWORK {
        @Override
        public boolean isId(int productId) {
            return Tools.contains(Config.getConfig().getLtNetworkProducts(), productId);
        }

        @Override
        public String toString() {
            return Resource.getLabel("version_lt_reseau");
        }
    },
    COMPLETE_WITH_WALL_NETWORK {
        @Override
        public boolean isId(int productId) {
            return Tools.contains(Config.getConfig().getCompleteWithWallNetworkProducts(), productId);
        }

        @Override
        public String toString() {
            return Resource.getLabel("version_complete_avec_mur_reseau");
        }
    },
    EVALUATION {
        @Override
        public boolean isId(int productId) {
            return Tools.contains(Config.getConfig().getEvaluationProducts(), productId);
        }

        @Override
        public String toString() {
            return Resource.getLabel("evaluation");
        }
    };

    /**
     * Each constant passes its own Config list and the id to Tools.contains, so the kind an id
     * maps to depends on the loaded configuration.
     */
    public abstract boolean isId(int productId);

    public boolean isComplete() {
        return this == COMPLETE_MONOPOST || this == COMPLETE_WITH_WALL_MONOPOST || this == COMPLETE_NETWORK || this == COMPLETE_WITH_WALL_NETWORK;
    }

    public boolean isLT() {
        return this == LT_MONOPOST || this == LT_NETWORK;
    }

    public boolean isWithWall() {
        return this == COMPLETE_WITH_WALL_MONOPOST || this == COMPLETE_WITH_WALL_NETWORK;
    }

    public boolean isMonopost() {
        return this == COMPLETE_MONOPOST || this == LT_MONOPOST || this == COMPLETE_WITH_WALL_MONOPOST;
    }

    public boolean isNetwork() {
        return this == COMPLETE_NETWORK || this == LT_NETWORK || this == COMPLETE_WITH_WALL_NETWORK;
    }

    /**
     * Every kind except EVALUATION counts as professional, including the LT ones.
     */
    public boolean isProfessional() {
        return !isEvaluation();
    }

    public boolean isEvaluation() {
        return this == EVALUATION;
    }

    /**
     * Tests the constants in declaration order and returns the first whose list holds the id, so
     * an id listed under both COMPLETE_MONOPOST and EVALUATION resolves to COMPLETE_MONOPOST.
     * Returns null when no kind matches.
     */
    public static ProductType getProductType(int productId) {
        return Arrays.stream(ProductType.values())
                .filter(productType -> productType.isId(productId))
                .findFirst()
                .orElse(null);
    }

    /**
     * Runs the same search as getProductType but only asks whether any kind matches. It is true
     * exactly when getProductType would return a non-null kind.
     */
    public static boolean isTalrenProductId(int productId) {
        return Arrays.stream(ProductType.values())
                .anyMatch(productType -> productType.isId(productId));
    }
}
