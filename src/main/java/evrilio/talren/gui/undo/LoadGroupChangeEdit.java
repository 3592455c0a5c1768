/*
 * Records moving a load into a different load group. The constructor finds the current group in
 * one of two ways: a RealLoad holds its group directly, while any other load is treated as a
 * VirtualLoad whose family stores the group per member. Undo and redo set the old or new group
 * through that same path and then resynchronize the project's loads.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.LoadGroup;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealLoad;
import evrilio.talren.business.VirtualLoad;

public class LoadGroupChangeEdit extends IndependantTalrenEdit
{
   private final CompiledLoad compiledLoad;
   private final String compiledLoadName;
   private final LoadGroup oldGroup;
   private final LoadGroup newGroup;
      
   public LoadGroupChangeEdit(final CompiledLoad compiledLoad, final LoadGroup newGroup)
   {
      this.compiledLoad = compiledLoad;
      this.compiledLoadName = compiledLoad.getName();
      // Anything that is not a RealLoad is cast to VirtualLoad. The load must therefore be one of
      // these two types, or the cast throws ClassCastException.
      if (compiledLoad instanceof RealLoad)
      {
         this.oldGroup = ((RealLoad)compiledLoad).getGroup();
      }
      else
      {
         this.oldGroup = ((VirtualLoad)compiledLoad).getFamily().getGroup(
               (VirtualLoad)compiledLoad);
      }
      this.newGroup = newGroup;
   }
   
   public void undo() throws CannotUndoException
   {
      if (!canUndo())
      {
         throw new CannotUndoException();
      }
      this.done = false;
      if (this.compiledLoad instanceof RealLoad)
      {
         ((RealLoad)this.compiledLoad).setGroup(oldGroup);
      }
      else
      {
         ((VirtualLoad)this.compiledLoad).getFamily().setGroup((VirtualLoad)compiledLoad, oldGroup);
      }
      // Loads are resynchronized after the group has changed; redo does the same before it sets
      // done.
      ProjectUtils.getProject().synchronizeLoads();
   }
   
   public void redo() throws CannotRedoException
   {
      if (!canRedo())
      {
         throw new CannotRedoException();
      }
      if (this.compiledLoad instanceof RealLoad)
      {
         ((RealLoad)this.compiledLoad).setGroup(this.newGroup);
      }
      else
      {
         ((VirtualLoad)this.compiledLoad).getFamily().setGroup((VirtualLoad)compiledLoad, newGroup);
      }
      ProjectUtils.getProject().synchronizeLoads();
      this.done = true;
   }
   
   public String getPresentationName()
   {
      return Resource.getLabel("changer_groupe_dans_charge_l",new String[] { "%l", this.compiledLoadName });
   }
   
   public String getDoneMessage()
   {
      return Resource.getLabel("groupe_change_dans_charge_l",new String[] { "%l", this.compiledLoadName });
   }
}
