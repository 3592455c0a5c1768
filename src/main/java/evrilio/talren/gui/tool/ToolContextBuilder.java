/*
 * Collects event data through chained setters and turns it into a ToolContext tailored to one Tool
 * method. Each buildFor method creates a fresh ToolContextImpl and copies only the fields that
 * method needs, leaving the rest null or 0. It throws IllegalArgumentException when a required
 * field is null, and paint info is required by all of them. The static builder methods start
 * either empty or preloaded from an existing context, optionally moving that context's selection
 * into the previous-selection slot.
 */
package evrilio.talren.gui.tool;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

import evrilio.talren.business.Paintable;
import evrilio.talren.business.paintinfo.PaintInfo;

public class ToolContextBuilder< P extends Paintable > {
   
   /**
    * Each field starts null, or 0 for wheelRotation, so an uncalled setter counts as missing in
    * the build methods that check it.
    */
   private ComboPoint                        point                            = null;
   private ComboPoint                        initialPoint                     = null;
   private ComboPoint                        currentPoint                     = null;
   private ComboPoint                        finalPoint                       = null;
   private int                               wheelRotation                    = 0;
   private KeyEvent                          keyEvent                         = null;
   private SelectionSource                   selectionSource                  = null;
   private Graphics2D                        graphics2D                       = null;
   private P                                 selectedPaintable                = null;
   private P                                 previouslySelectedPaintable      = null;
   private PaintInfo                         paintInfo                        = null;
   
   /**
    * Private, so instances come only from the static builder methods.
    */
   private ToolContextBuilder() {
      super();
   }
   
   /**
    * Every setter stores its argument, null included, and returns this for chaining; checks wait
    * until a build method runs.
    */
   public ToolContextBuilder<P> setPoint( ComboPoint point ) {
      this.point = point;
      return this;
   }

   public ToolContextBuilder<P> setInitialPoint( ComboPoint initialPoint ) {
      this.initialPoint = initialPoint;
      return this;
   }

   public ToolContextBuilder<P> setCurrentPoint( ComboPoint currentPoint ) {
      this.currentPoint = currentPoint;
      return this;
   }

   public ToolContextBuilder<P> setFinalPoint( ComboPoint finalPoint ) {
      this.finalPoint = finalPoint;
      return this;
   }

   public ToolContextBuilder<P> setWheelRotation( int wheelRotation ) {
      this.wheelRotation = wheelRotation;
      return this;
   }

   public ToolContextBuilder<P> setKeyEvent( KeyEvent keyEvent ) {
      this.keyEvent = keyEvent;
      return this;
   }

   public ToolContextBuilder<P> setSelectionSource( SelectionSource selectionSource ) {
      this.selectionSource = selectionSource;
      return this;
   }

   public ToolContextBuilder<P> setGraphics2D( Graphics2D graphics2D ) {
      this.graphics2D = graphics2D;
      return this;
   }

   public ToolContextBuilder<P> setSelectedPaintable( P selectedPaintable ) {
      this.selectedPaintable = selectedPaintable;
      return this;
   }

   public ToolContextBuilder<P> setPreviouslySelectedPaintable( P previouslySelectedPaintable ) {
      this.previouslySelectedPaintable = previouslySelectedPaintable;
      return this;
   }

   public ToolContextBuilder<P> setPaintInfo( PaintInfo paintInfo ) {
      this.paintInfo = paintInfo;
      return this;
   }

   /**
    * Needs the point and paint info; the selected paintable is copied unchecked, even when null. A
    * new impl is made per call, so one builder can build several contexts that share the same
    * point and paint info objects.
    */
   public ToolContext< P > buildForProcessMouseClicked() {
      ToolContextImpl< P > impl = new ToolContextImpl<>();
      if ( point != null ) {
         impl.point = point;
      } else {
         throw new IllegalArgumentException( "Point must be not null" );
      }
      impl.selectedPaintable = selectedPaintable;
      if ( paintInfo != null ) {
         impl.paintInfo = paintInfo;
      } else {
         throw new IllegalArgumentException( "Paint info must be not null" );
      }
      return impl;
   }

   /**
    * Same requirements and fields as a single click; the right-click and cursor-image builders
    * delegate the same way.
    */
   public ToolContext< P > buildForProcessMouseDoubleClicked() {
      return buildForProcessMouseClicked();
   }

   public ToolContext< P > buildForProcessMouseRightClicked() {
      return buildForProcessMouseClicked();
   }

   /**
    * Needs the initial and current points. The point and final point stay null even if they were
    * set, so a drag context offers no click point.
    */
   public ToolContext< P > buildForProcessMouseDragged() {
      ToolContextImpl< P > impl = new ToolContextImpl<>();
      if ( initialPoint != null ) {
         impl.initialPoint = initialPoint;
      } else {
         throw new IllegalArgumentException( "Initial point must be not null" );
      }
      if ( currentPoint != null ) {
         impl.currentPoint = currentPoint;
      } else {
         throw new IllegalArgumentException( "Current point must be not null" );
      }
      impl.selectedPaintable = selectedPaintable;
      if ( paintInfo != null ) {
         impl.paintInfo = paintInfo;
      } else {
         throw new IllegalArgumentException( "Paint info must be not null" );
      }
      return impl;
   }

   /**
    * Needs the initial and final points; the current point is not copied.
    */
   public ToolContext< P > buildForProcessMouseDropped() {
      ToolContextImpl< P > impl = new ToolContextImpl<>();
      if ( initialPoint != null ) {
         impl.initialPoint = initialPoint;
      } else {
         throw new IllegalArgumentException( "Initial point must be not null" );
      }
      if ( finalPoint != null ) {
         impl.finalPoint = finalPoint;
      } else {
         throw new IllegalArgumentException( "Final point must be not null" );
      }
      impl.selectedPaintable = selectedPaintable;
      if ( paintInfo != null ) {
         impl.paintInfo = paintInfo;
      } else {
         throw new IllegalArgumentException( "Paint info must be not null" );
      }
      return impl;
   }

   public ToolContext< P > buildForProcessMouseWheelMoved() {
      ToolContextImpl< P > impl = new ToolContextImpl<>();
      if ( point != null ) {
         impl.point = point;
      } else {
         throw new IllegalArgumentException( "Point must be not null" );
      }
      // Wheel rotation is not checked, so an unset value reaches the tool as 0.
      impl.wheelRotation = wheelRotation;
      impl.selectedPaintable = selectedPaintable;
      if ( paintInfo != null ) {
         impl.paintInfo = paintInfo;
      } else {
         throw new IllegalArgumentException( "Paint info must be not null" );
      }
      return impl;
   }

   /**
    * Needs the key event; no point is copied, so every point getter returns null here.
    */
   public ToolContext< P > buildForProcessKeyEvent() {
      ToolContextImpl< P > impl = new ToolContextImpl<>();
      if ( keyEvent != null ) {
         impl.keyEvent = keyEvent;
      } else {
         throw new IllegalArgumentException( "Key event must be not null" );
      }
      impl.selectedPaintable = selectedPaintable;
      if ( paintInfo != null ) {
         impl.paintInfo = paintInfo;
      } else {
         throw new IllegalArgumentException( "Paint info must be not null" );
      }
      return impl;
   }

   public ToolContext< P > buildForProcessSelection() {
      ToolContextImpl< P > impl = new ToolContextImpl<>();
      if ( selectionSource != null ) {
         impl.selectionSource = selectionSource;
      } else {
         throw new IllegalArgumentException( "Selection source must be not null" );
      }
      impl.selectedPaintable = selectedPaintable;
      if ( paintInfo != null ) {
         impl.paintInfo = paintInfo;
      } else {
         throw new IllegalArgumentException( "Paint info must be not null" );
      }
      return impl;
   }

   /**
    * Copies the previously selected paintable instead of the selected one, which stays null. This
    * pairs with builder(toolContext, true), which moves a selection into that slot.
    */
   public ToolContext< P > buildForGetSelectablePaintables() {
      ToolContextImpl< P > impl = new ToolContextImpl<>();
      if ( point != null ) {
         impl.point = point;
      } else {
         throw new IllegalArgumentException( "Point must be not null" );
      }
      impl.previouslySelectedPaintable = previouslySelectedPaintable;
      if ( paintInfo != null ) {
         impl.paintInfo = paintInfo;
      } else {
         throw new IllegalArgumentException( "Paint info must be not null" );
      }
      return impl;
   }

   public ToolContext< P > buildForPaint() {
      ToolContextImpl< P > impl = new ToolContextImpl<>();
      if ( graphics2D != null ) {
         impl.graphics2D = graphics2D;
      } else {
         throw new IllegalArgumentException( "Graphics2D must be not null" );
      }
      impl.selectedPaintable = selectedPaintable;
      if ( paintInfo != null ) {
         impl.paintInfo = paintInfo;
      } else {
         throw new IllegalArgumentException( "Paint info must be not null" );
      }
      return impl;
   }

   public ToolContext< P > buildForGetCursorImage() {
      return buildForProcessMouseClicked();
   }
   
   /**
    * Typed to the base Paintable, for callers that need no narrower type.
    */
   public static ToolContextBuilder<Paintable> builder() {
      return new ToolContextBuilder<Paintable>();
   }
   
   /**
    * paintableClass is never read; it only fixes P for the compiler.
    */
   public static < P extends Paintable > ToolContextBuilder<P> builder( Class< P > paintableClass ) {
      return new ToolContextBuilder<P>();
   }
   
   /**
    * Copies every field unchanged, keeping the selection where it was.
    */
   public static < P extends Paintable > ToolContextBuilder<P> builder( ToolContext< P > toolContext ) {
      return builder( toolContext, false );
   }
   
   /**
    * Copies each getter's value into a new builder. With the flag true, selected A and previous B
    * become selected null and previous A, and B is dropped. A built context carries only its own
    * method's fields, so rebuilding for another method can throw: copying a drag context and
    * calling buildForProcessMouseClicked fails because the point is null.
    */
   public static < P extends Paintable > ToolContextBuilder<P> builder( ToolContext< P > toolContext, boolean convertSelectedPaintableToPreviouslySelectedPaintable ) {
      return new ToolContextBuilder<P>()
         .setPoint( toolContext.getPoint() )
         .setInitialPoint( toolContext.getInitialPoint() )
         .setCurrentPoint( toolContext.getCurrentPoint() )
         .setFinalPoint( toolContext.getFinalPoint() )
         .setWheelRotation( toolContext.getWheelRotation() )
         .setKeyEvent( toolContext.getKeyEvent() )
         .setSelectionSource( toolContext.getSelectionSource() )
         .setGraphics2D( toolContext.getGraphics2D() )
         .setSelectedPaintable( convertSelectedPaintableToPreviouslySelectedPaintable ? null : toolContext.getSelectedPaintable() )
         .setPreviouslySelectedPaintable( convertSelectedPaintableToPreviouslySelectedPaintable ? toolContext.getSelectedPaintable() : toolContext.getPreviouslySelectedPaintable() )
         .setPaintInfo( toolContext.getPaintInfo() );
   }
   
   /**
    * Its fields have no setters and are written only by the enclosing builder, so callers cannot
    * change a context after it is built.
    */
   private static class ToolContextImpl< P extends Paintable > implements ToolContext< P > {
      
      private ComboPoint                        point;
      private ComboPoint                        initialPoint;
      private ComboPoint                        currentPoint;
      private ComboPoint                        finalPoint;
      private int                               wheelRotation;
      private KeyEvent                          keyEvent;
      private SelectionSource                   selectionSource;
      private Graphics2D                        graphics2D;
      private P                                 selectedPaintable;
      private P                                 previouslySelectedPaintable;
      private PaintInfo                         paintInfo;
      
      @Override
      public ComboPoint getPoint() {
         return point;
      }
      
      @Override
      public ComboPoint getInitialPoint() {
         return initialPoint;
      }
      
      @Override
      public ComboPoint getCurrentPoint() {
         return currentPoint;
      }
      
      @Override
      public ComboPoint getFinalPoint() {
         return finalPoint;
      }
      
      @Override
      public int getWheelRotation() {
         return wheelRotation;
      }
      
      @Override
      public KeyEvent getKeyEvent() {
         return keyEvent;
      }
      
      @Override
      public SelectionSource getSelectionSource() {
         return selectionSource;
      }
      
      @Override
      public Graphics2D getGraphics2D() {
         return graphics2D;
      }
      
      @Override
      public P getSelectedPaintable() {
         return selectedPaintable;
      }
      
      @Override
      public P getPreviouslySelectedPaintable() {
         return previouslySelectedPaintable;
      }
      
      @Override
      public PaintInfo getPaintInfo() {
         return paintInfo;
      }
   }   
}
