package evrilio.talren.gui.wizard;

import evrilio.common.GUIFactory;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Stage;

/**
 * Clou copiable d'une étape source vers une étape de destination.
 * 
 */
public class CopyableNail
{
   /** Etape source.  */
   private final Stage sourceStage;

   /** Etape de destination.  */
   private final Stage destinationStage;

   /** Clou.  */
   private final CompiledNail nail;

   /**
    * Crée un {@code CopyableNail}.
    *
    * @param sourceStage étape source
    * @param destinationStage étape de destination
    * @param nail clou
    */
   public CopyableNail(Stage sourceStage, Stage destinationStage,
         CompiledNail nail)
   {
      this.sourceStage = sourceStage;
      this.destinationStage = destinationStage;
      this.nail = nail;
   }

   /**
    * Retourne l'étape source.
    *
    * @return l'étape source
    */
   public Stage getStage()
   {
      return sourceStage;
   }

   /**
    * Retourne le clou copiable.
    *
    * @return le clou copiable
    */
   public CompiledNail getNail()
   {
      return nail;
   }

   /** {@inheritDoc} */
   @Override
   public String toString()
   {
      String string = nail.getName();

      // Préfixe avec le nom de l'étape quand l'étape de destination diffère :
      if (destinationStage != sourceStage)
         string = sourceStage.getName() + " / " + string; //$NON-NLS-1$

      // B is the diameter, twice the equivalent radius, e.g. radius 0.016 shows as B=0.032
      // followed by the destination project's length unit.
      string += " (B=" + GUIFactory.DECIMAL_FORMATTER_000 //$NON-NLS-1$
            .format(nail.getEquivalentRadius() * 2)
            + " " + destinationStage.getProject().getUnitSystem() //$NON-NLS-1$
                  .getLengthUnitString()
            + ")"; //$NON-NLS-1$

      return string;
   }
}
