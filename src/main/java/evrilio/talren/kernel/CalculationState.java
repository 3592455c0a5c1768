/*
 * Lists the ways a kernel calculation can end, one constant per outcome. Each constant overrides
 * toString to return a localized label looked up by key through Resource.getLabel, so the text
 * shown to the user depends on the resource bundle. Log messages in Connection use name() instead,
 * so they stay independent of the language.
 */
package evrilio.talren.kernel;

import evrilio.common.Resource;

/**
 * Represents the different states a calculation can have when terminated, normally or not.
 *
*/
public enum CalculationState {
  /**
   * CombinationCalculation falls back to this state when no error branch set calculationState
   * before it finished.
   */
  NORMAL_TERMINATION {
    @Override
    public String toString() {
      return Resource.getLabel("calcul_termine_normalement");
    }
  },
  /**
   * Set when an IOException escapes the phase that writes the request for the kernel.
   */
  OUTPUT_SOCKET_ERROR {
    @Override
    public String toString() {
      return Resource.getLabel("erreur_communication_moteur_sortie");
    }
  },
  /**
   * Set when an IOException is raised while reading or decoding the kernel's reply.
   */
  INPUT_SOCKET_ERROR {
    @Override
    public String toString() {
      return Resource.getLabel("erreur_communication_moteur_entree");
    }
  },
  /**
   * Set when the kernel replies with an output protocol version above the highest supported one.
   */
  UNKNOWN_PROTOCOL_ERROR {
    @Override
    public String toString() {
      return Resource.getLabel("erreur_protocole_inconnu");
    }
  },
  /**
   * CombinationCalculation maps kernel message types -1 and -3 to this state.
   */
  KERNEL_INTERNAL_ERROR {
    @Override
    public String toString() {
      return Resource.getLabel("erreur_interne_moteur");
    }
  },
  /**
   * Used for message type -2, and also for any unexpected non-IO exception raised during a
   * calculation.
   */
  KERNEL_PROTOCOL_ERROR {
    @Override
    public String toString() {
      return Resource.getLabel("erreur_protocole_moteur");
    }
  },
  INSUFFICIENT_MAXIMAL_LOAD_ERROR {
    @Override
    public String toString() {
      return Resource.getLabel("erreur_chargement_insuffisant");
    }
  },
  OUT_OF_MEMORY_ERROR {
    @Override
    public String toString() {
      return Resource.getLabel("erreur_depassement_memoire");
    }
  },
  NO_SURFACE_FOUND_IN_EARTH_PRESSURE_MODULE_ERROR {
    @Override
    public String toString() {
      return Resource.getLabel("erreur_aucune_surface_trouvee_poussee_butee");
    }
  },
  NO_SURFACE_FOUND_ERROR {
    @Override
    public String toString() {
      return Resource.getLabel("erreur_aucune_surface_trouvee");
    }
  },
  UNKNOWN_MESSAGE_TYPE_ERROR {
    @Override
    public String toString() {
      return Resource.getLabel("erreur_code_message_inconnu");
    }
  }
}
