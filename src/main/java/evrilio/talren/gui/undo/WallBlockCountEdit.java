/*
 * Undoably changes a wall's block count from oldValue to newValue. To shrink, redo removes the
 * trailing blocks and keeps them so undo can re-add them. To grow, redo appends new StandardBlock
 * objects and undo removes the last blocks. The two counts are taken as given and are not checked
 * against the wall's current count. Equal counts make every loop run zero times.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Block;
import evrilio.talren.business.StandardBlock;
import evrilio.talren.business.Wall;

public class WallBlockCountEdit extends IndependantTalrenEdit
{
   private final int oldValue;
   private final int newValue;
   /**
    * Filled by a shrinking redo, highest index first, and emptied again by the matching undo.
    */
   private final List2<Block> deletedBlocks;
   private final Wall wall;
   private final String presentationName;

   public WallBlockCountEdit(int oldValue, int newValue, Wall wall,
         String presentationName)
   {
      this.oldValue = oldValue;
      this.newValue = newValue;
      this.deletedBlocks = new SmartList<Block> ();
      this.wall = wall;
      this.presentationName = presentationName;
   }

   public void undo() throws CannotUndoException
   {
      if (!canUndo())
      {
         throw new CannotUndoException();
      }
      done = false;
      if (newValue < oldValue)
      {
         // rajout des blocs effaces, dans l'ordre d'origine

         for (int i = 0; i < (oldValue - newValue); i++)
         {
            // Example, old 5 and new 3: redo stores blocks 4 then 3, and undo takes the last entry
            // first, re-adding 3 before 4.
            wall.addBlock(deletedBlocks.remove(deletedBlocks.size() - 1));
         }
      } else
      {
         // suppression des bloc  ajoutes

         for (int i = 0; i < (newValue - oldValue); i++)
         {
            // The removed blocks are dropped, so the next redo creates new StandardBlock instances
            // rather than reusing them.
            wall.removeBlock(wall.getBlockCount() - 1);
         }
      }
   }

   public void redo() throws CannotRedoException
   {
      if (!canRedo())
      {
         throw new CannotRedoException();
      }

      if (newValue < oldValue)
      {
         // effacements des blocs qui ne servent plus

         for (int i = oldValue - 1; i >= newValue; i--)
         {
            Block block = wall.getBlock(i);
            deletedBlocks.add(block);
            wall.removeBlock(i);
         }
      } else
      {
         // ajout des nouveaux blocs

         for (int i = 0; i < (newValue - oldValue); i++)
         {
            wall.addBlock(new StandardBlock(wall));
         }
      }
      done = true;
   }

   public String getPresentationName()
   {
      // Example: presentationName "Blocks" with newValue 4 gives "Blocks (4)".
      return presentationName + " (" + newValue + ")";
   }

   public String getDoneMessage()
   {
      if (presentationName != null)
      {
         return Tools.convertToPretty(presentationName) + " (" + newValue
               + ")";
      } else
      {
         return null;
      }
   }
}
