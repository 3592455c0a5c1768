package evrilio.talren.gui.wizard;

/**
 * Mode d'ajout de nouvel élément.
 */
public enum AdditionMode
{
   /** Ajout sans dialogue de nouvel élément.  */
   SILENTLY_ADD_NEW,

   /** Duplication sans dialogue de l'élément sélectionné.  */
   SILENTLY_DUPLICATE,

   /** Insertion sans dialogue de l'élément sélectionné avant.  */
   SILENTLY_INSERT_BEFORE,

   /** Insertion sans dialogue de l'élément sélectionné après.  */
   SILENTLY_INSERT_AFTER,

   /** Ajout avec dialogue de nouvel élément.  */
   ADD_NEW,

   /** Duplication ou insertion de l'élément sélectionné.  */
   DUPLICATE_OR_INSERT,
}
