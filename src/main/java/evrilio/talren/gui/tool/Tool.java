/*
 * Defines an editing tool bound to one kind of Paintable. Each mouse, wheel, key, selection and
 * paint event reaches the tool as a ToolContext passed to the matching method, and the tool also
 * supplies its cursor, icon, tooltip and help text. SEPARATOR_TOOL is a shared placeholder whose
 * methods do nothing.
 */
package evrilio.talren.gui.tool;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.talren.business.NullPaintable;
import evrilio.talren.business.Paintable;

public interface Tool< P extends Paintable > {
   
   /**
    * Every handler is empty and getSelectablePaintables gives an empty array rather than null. The
    * cursor image and icon are null, and the help text is empty.
    */
   Tool   SEPARATOR_TOOL = new Tool< NullPaintable >() {
      @Override public void processMouseClicked( ToolContext< NullPaintable > toolContext ) {}
      @Override public void processMouseDoubleClicked( ToolContext< NullPaintable > toolContext ) {}
      @Override public void processMouseRightClicked( ToolContext< NullPaintable > toolContext ) {}
      @Override public void processMouseDragged( ToolContext< NullPaintable > toolContext ) {}
      @Override public void processMouseDropped( ToolContext< NullPaintable > toolContext ) {}
      @Override public void processMouseWheelMoved( ToolContext< NullPaintable > toolContext ) {}
      @Override public boolean processKeyEvent( ToolContext< NullPaintable > toolContext ) { return false; }
      @Override public void processSelection( ToolContext< NullPaintable > toolContext ) {}
      @Override public NullPaintable[] getSelectablePaintables( ToolContext< NullPaintable > toolContext ) { return new NullPaintable[0]; }
      @Override public boolean shouldRemainSelected( Paintable paintable ) { return false; }
      @Override public boolean shouldUpdateSelectionWhenStartingDrag() { return false; }
      @Override public void paint( ToolContext< NullPaintable > toolContext ) {}
      @Override public BufferedImage getCursorImage( ToolContext< NullPaintable > toolContext ) { return null; }
      @Override public ImageIcon getIcon() { return null; }
      @Override public String getTooltip() { return "Separator"; }
      // Identity with the constant is its only equality, so it matches itself and no other tool.
      @Override public boolean equals( Tool anotherTool ) { return anotherTool == SEPARATOR_TOOL; }
      @Override public void load() {}
      @Override public void unload() {}
      @Override public String getHelpString() { return ""; }
   };
   
   void processMouseClicked( ToolContext< P > toolContext );

   void processMouseDoubleClicked( ToolContext< P > toolContext );

   void processMouseRightClicked( ToolContext< P > toolContext );
   
   /**
    * ToolContextBuilder.buildForProcessMouseDragged fills the initial and current points for this
    * call.
    */
   void processMouseDragged( ToolContext< P > toolContext );
   
   void processMouseDropped( ToolContext< P > toolContext );
   
   void processMouseWheelMoved( ToolContext< P > toolContext );
   
   boolean processKeyEvent( ToolContext< P > toolContext );
   
   void processSelection( ToolContext< P > toolContext );

   /**
    * The matching builder sets the point and the previously selected paintable but leaves the
    * selected paintable null.
    */
   P[] getSelectablePaintables( ToolContext< P > toolContext );
   
   boolean shouldRemainSelected( Paintable paintable );
   
   boolean shouldUpdateSelectionWhenStartingDrag();
   
   void paint( ToolContext< P > toolContext );
   
   BufferedImage getCursorImage( ToolContext< P > toolContext );

   ImageIcon getIcon();
   
   String getTooltip();
   
   /**
    * An overload taking Tool<?>, not an override of Object.equals, so collections do not call it.
    */
   boolean equals( Tool<?> anotherTool );
   
   void load();
   
   void unload();
   
   String getHelpString();
   
}
