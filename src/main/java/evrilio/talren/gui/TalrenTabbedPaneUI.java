package evrilio.talren.gui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.jvnet.lafwidget.LafWidgetRepository;
import org.jvnet.substance.SubstanceTabbedPaneUI;
import org.jvnet.substance.utils.SubstanceCoreUtilities;

/**
 * {@link TalrenTabbedPane}'s UI.
 */
public class TalrenTabbedPaneUI extends SubstanceTabbedPaneUI {

  /**
   * Paints the text for the specified tab.
   * 
   * @param g
   *          The graphics.
   * @param tabPlacement
   *          The placement for the tabs within the specified component; one of the
   *          following: {@link javax.swing.SwingConstants#TOP},
   *          {@link javax.swing.SwingConstants#LEFT}, {@link javax.swing.SwingConstants#BOTTOM}, or
   *          {@link javax.swing.SwingConstants#RIGHT}.
   * @param font
   *          The font.
   * @param metrics
   *          The font metrics.
   * @param tabIndex
   *          The index of the tab.
   * @param title
   *          The title of the tab.
   * @param textRect
   *          The bounding rectangle.
   * @param isSelected
   *          Is the tab selected?
   */
  @Override
  protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title,
          Rectangle textRect, boolean isSelected) {
    // The cast assumes Swing passes a Graphics2D, which it does for on-screen painting. The hints
    // are set on the shared graphics, so they persist for anything painted after the text.
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
    // LCD text antialiasing with horizontal RGB subpixel order assumes a panel of that layout, and
    // it can show color fringes on other displays.
    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
    super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
  }

  /**
   * Installs this UI on the given component, after looking up the matching
   * look-and-feel widgets.
   * 
   * @param component
   *          The component on which to install this UI.
   */
  @Override
  public void installUI(JComponent component) {
    // The widget list is filled before delegating because Substance's install steps use these
    // widgets.
    lafWidgets = LafWidgetRepository.getRepository().getMatchingWidgets(component);
    // Delegates directly to the Substance implementation:
    __org__jvnet__substance__SubstanceTabbedPaneUI__installUI(component);
  }

  /**
   * The overrides below all call the Substance implementation of the same name, keeping its
   * install and uninstall steps unchanged.
   */
  @Override
  protected void installComponents() {
    __org__jvnet__substance__SubstanceTabbedPaneUI__installComponents();
  }

  @Override
  public void uninstallUI(JComponent component) {
    __org__jvnet__substance__SubstanceTabbedPaneUI__uninstallUI(component);
  }

  @Override
  protected void installListeners() {
    __org__jvnet__substance__SubstanceTabbedPaneUI__installListeners();
  }

  @Override
  protected void installDefaults() {
    __org__jvnet__substance__SubstanceTabbedPaneUI__installDefaults();
  }

  @Override
  protected void uninstallComponents() {
    __org__jvnet__substance__SubstanceTabbedPaneUI__uninstallComponents();
  }

  @Override
  protected void uninstallListeners() {
    __org__jvnet__substance__SubstanceTabbedPaneUI__uninstallListeners();
  }

  @Override
  protected void uninstallDefaults() {
    __org__jvnet__substance__SubstanceTabbedPaneUI__uninstallDefaults();
  }

  /**
   * Invoked by the SwingUtilities class.
   * 
   * @param component
   *          The component to create the user-interface delegate for.
   * @return The User Interface Delegate for the specified component.
   */
  public static ComponentUI createUI(JComponent component) {
    // Substance reports a threading violation when the UI is created off the event dispatch
    // thread.
    SubstanceCoreUtilities.testComponentCreationThreadingViolation(component);
    return new TalrenTabbedPaneUI();
  }
}
