/*
 * Hosts the geometry drawing area, its scroll bars, a text field that selects or creates points by
 * name or coordinates, and screenshot buttons. Two transforms map world to pixels: affineTransform
 * is the target set by zoom, scroll and fit actions, and currentAffineTransform is what is drawn
 * and what mouse pixels are converted with. A background thread moves the displayed transform
 * toward the target every 50 ms. Each paint resynchronises the scroll bars, whose listeners write
 * a new target back. The selection lives in the inner paint panel, is mirrored in the text field,
 * and each change is reported to the menu's current tool.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evrilio.common.ClipboardImage;
import evrilio.common.Common;
import evrilio.common.ComparableAffineTransform;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.file.Config;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.printshot.GraphicsPrintShot;
import evrilio.talren.gui.propertypanel.SoilLayerPropertyPanel;
import evrilio.talren.gui.propertypanel.SoilLayerPropertyPanelState;
import evrilio.talren.gui.propertypanel.SoilLayerTransferable;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.tool.ComboPoint;
import evrilio.talren.gui.tool.IllegalGeometryStateException;
import evrilio.talren.gui.tool.SelectionSource;
import evrilio.talren.gui.tool.ToolContextBuilder;
import evrilio.talren.gui.tool.ToolUtils;
import evrilio.talren.gui.tree.GeometryNode;
import evrilio.talren.gui.undo.PointAdditionEdit;
import evrilio.talren.gui.undo.PointOnSegmentAdditionEdit;
import evrilio.talren.gui.undo.SoilLayerAffectationEdit;
import evrilio.talren.gui.undo.SoilLayerAffectationFromDatabaseEdit;

/**
 * JPanel with BorderLayout: the drawing area with its scroll bars fills the centre, and a south
 * row holds the direct-input group, the screenshot group and an empty help panel.
 */
public class GraphicalPanel extends JPanel {

    private final JButton resetInputButton, validateInputButton;
    private final JButton graphicsShotButton;
    private final JButton printShotButton;
    /**
     * Direct-input field whose text, colour and tooltip also mirror the selection: white and empty
     * for none, CYAN with the point's name for a selected or validated point, ERROR_COLOR after a
     * rejected entry.
     */
    private final JTextField inputTextField;

    /**
     * Target world-to-pixel transform. Zoom, translate, fit and scroll-bar actions replace or
     * mutate it, and the inertia thread pulls the displayed transform toward it; painting uses it
     * only for the final scale handed to the renderer.
     */
    private ComparableAffineTransform affineTransform = new ComparableAffineTransform(STANDARD_AFFINE_TRANSFORM_COMPARATOR);
    /**
     * Transform actually drawn with and used to turn mouse pixels into world points. It starts as
     * a copy of the target and is package-visible; the inertia thread replaces it with a new
     * object on each frame where it still moves.
     */
    ComparableAffineTransform currentAffineTransform = new ComparableAffineTransform(affineTransform, STANDARD_AFFINE_TRANSFORM_COMPARATOR);

    /**
     * Extent of the project, recomputed by updateScrollBars; scroll-bar fractions from 0 to 1 are
     * measured against it, and the bar listeners turn fractions back into world coordinates with
     * it.
     */
    private GraphicalBounds projectAbsoluteBounds = new DefaultGraphicalBounds(true);
    private final HorizontalScrollBar horizontalScrollBar;
    private final VerticalScrollBar verticalScrollBar;
    private final JComponent scrollCornerComponent;
    /**
     * True once a scroll bar has been dragged; while set, updateScrollBars leaves the bars and
     * projectAbsoluteBounds untouched. Zoom, translate, fit and update(true) clear it through
     * setScrollBarManuallyMoved.
     */
    private boolean scrollBarManuallyMoved;

    private final JPanel paintPanelPanel;

    /**
     * Drawing surface; it also owns the selected paintable and the drop handler.
     */
    final PaintPanel paintPanel;

    /**
     * Builds the layout, wires every listener and starts the inertia thread. paintPanel is created
     * first because the scroll-bar listeners and the updateScrollBars call further down read its
     * size.
     */
    public GraphicalPanel() {
        super(new BorderLayout());
        setBorder(BorderFactory.createLineBorder(Color.GRAY));

        paintPanel = new PaintPanel();

        JPanel paintPanelSubPanel = new JPanel(new BorderLayout());
        paintPanelSubPanel.add(paintPanel, BorderLayout.CENTER);
        paintPanelPanel = new JPanel(new BorderLayout());
        paintPanelPanel.add(paintPanelSubPanel, BorderLayout.CENTER);

        scrollBarManuallyMoved = false;
        horizontalScrollBar = new HorizontalScrollBar();
        horizontalScrollBar.setVisible(false);
        horizontalScrollBar.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // If the flag was off, this first snaps the target to the displayed transform, so
                // the axis this bar does not control is read from where the view currently is
                // rather than from an unfinished animation.
                setScrollBarManuallyMoved(true);

                // The rulers' band (Renderer.RULE_THICKNESS) is skipped when rules are shown,
                // so that the visible world rectangle excludes it. The same inset appears in
                // getGraphicalBounds and updateScrollBars and must stay consistent with them.
                Point2D upperLeftCornerPoint = Renderer.getRealCoordinates(
                        ProjectUtils.getProject().isRulesEnabled() ? new Point2D.Double(Renderer.RULE_THICKNESS, Renderer.RULE_THICKNESS) : new Point2D.Double(),
                        affineTransform, paintPanel.getWidth(), paintPanel.getHeight());
                // Converts the panel corners back to world coordinates under the target transform;
                // only the y range is kept from them, the x range comes from the bar.
                Point2D lowerRightCornerPoint = Renderer.getRealCoordinates(
                        new Point(paintPanel.getWidth(), paintPanel.getHeight()), affineTransform, paintPanel.getWidth(), paintPanel.getHeight());

                // World y grows upward on screen, so the bottom-right pixel gives the lowest y and
                // the top-left pixel the highest.
                double yMin = lowerRightCornerPoint.getY();
                double yMax = upperLeftCornerPoint.getY();
                double leftPosition = horizontalScrollBar.getLeftPosition();
                double rightPosition = horizontalScrollBar.getRightPosition();
                // Bar positions are fractions of the project extent: with the project spanning x
                // from 0 to 100 and the bar at 0.25 to 0.75, the new view spans x from 25 to 75.
                double xMin = leftPosition*(projectAbsoluteBounds.getXMax()-projectAbsoluteBounds.getXMin()) + projectAbsoluteBounds.getXMin();
                double xMax = rightPosition*(projectAbsoluteBounds.getXMax()-projectAbsoluteBounds.getXMin()) + projectAbsoluteBounds.getXMin();

                // Margins are off so the chosen range is fitted without padding;
                // calculateAffineTransform still fits by the tighter axis and centres both, so
                // when the range's aspect differs from the panel the other axis shows a little
                // more than asked.
                affineTransform = calculateAffineTransform(
                        paintPanel.getWidth(), paintPanel.getHeight(), new DefaultGraphicalBounds(xMin, xMax, yMin, yMax), false);

                repaint();
            }
        });
        verticalScrollBar = new VerticalScrollBar();
        verticalScrollBar.setVisible(false);
        verticalScrollBar.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                setScrollBarManuallyMoved(true);

                Point2D upperLeftCornerPoint = Renderer.getRealCoordinates(
                        ProjectUtils.getProject().isRulesEnabled() ? new Point2D.Double(Renderer.RULE_THICKNESS, Renderer.RULE_THICKNESS) : new Point2D.Double(),
                        affineTransform, paintPanel.getWidth(), paintPanel.getHeight());
                Point2D lowerRightCornerPoint = Renderer.getRealCoordinates(
                        new Point(paintPanel.getWidth(), paintPanel.getHeight()), affineTransform, paintPanel.getWidth(), paintPanel.getHeight());

                double xMin = upperLeftCornerPoint.getX();
                double xMax = lowerRightCornerPoint.getX();
                // Mirror of the horizontal listener: the x range is kept from the target view and
                // the y range is rebuilt from the bar's bottom and top fractions of the project's
                // y extent.
                double bottomPosition = verticalScrollBar.getBottomPosition();
                double topPosition = verticalScrollBar.getTopPosition();
                double projectMaxY = projectAbsoluteBounds.getYMax();
                double projectMinY = projectAbsoluteBounds.getYMin();
                double yMin = bottomPosition*(projectMaxY-projectMinY) + projectMinY;
                double yMax = topPosition*(projectMaxY-projectMinY) + projectMinY;

                affineTransform = calculateAffineTransform(
                        paintPanel.getWidth(), paintPanel.getHeight(), new DefaultGraphicalBounds(xMin, xMax, yMin, yMax), false);

                repaint();
            }
        });
        // Square of 16 pixels in the corner between the two bars; clicking it runs update(true),
        // which clears the manual-scroll flag and refits the target to the whole project.
        scrollCornerComponent = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(Image.getImage("zoom_init_icon.png"), -2, 0, 19, 19, null);
            }
        };
        scrollCornerComponent.setToolTipText(Resource.getLabel("reinitialise_zoom"));
        scrollCornerComponent.setMinimumSize(new Dimension(16, 16));
        scrollCornerComponent.setMaximumSize(new Dimension(16, 16));
        scrollCornerComponent.setPreferredSize(new Dimension(16, 16));
        scrollCornerComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                GraphicalPanel.this.update(true);
            }
        });
        scrollCornerComponent.setVisible(false);
        JPanel tempPanel = new JPanel(new BorderLayout());
        tempPanel.add(horizontalScrollBar, BorderLayout.CENTER);
        tempPanel.add(scrollCornerComponent, BorderLayout.EAST);

        paintPanelSubPanel.add(tempPanel, BorderLayout.SOUTH);
        paintPanelSubPanel.add(verticalScrollBar, BorderLayout.EAST);

        // One-pixel black rule under the drawing area; the width 500 is only a preferred value,
        // since BorderLayout stretches a SOUTH component to the full width.
        JPanel southLinePanel = new JPanel(null);
        southLinePanel.setBackground(Color.BLACK);
        southLinePanel.setPreferredSize(new Dimension(500, 1));
        paintPanelPanel.add(southLinePanel, BorderLayout.SOUTH);

        // Applies the scroll-bar visibility from Config before the panel is first shown.
        updateScrollBars();

        add(paintPanelPanel, BorderLayout.CENTER);

        JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        add(southPanel, BorderLayout.SOUTH);

        JPanel inputPanel = new JPanel(new BorderLayout(10, 10));
        inputPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("creation_directe_geometrie")));
        southPanel.add(inputPanel);

        resetInputButton = new JButton(Image.getIcon("clear_input_icon.png"));
        resetInputButton.setToolTipText(Resource.getLabel("reinitialisation_bouton"));
        resetInputButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each input action first leaves window-zoom mode if it is active.
                MainFrame.getMainFrame().getMenuPanel().disableWindowZoomIfSelected();
                // Clearing the selection also empties the field; the tool then receives
                // ESCAPE_KEY_PRESSED, the same source the Escape key sends, so this button and
                // Escape act alike.
                setSelectedPaintable(null);
                // Built after the clear, so the PaintInfo carries a null selection.
                PaintInfo paintInfo = PaintInfoBuilder.builder(currentAffineTransform.getScaleX())
                        .setCurrentAffineTransform(currentAffineTransform)
                        .setPaintZoneDimensions(paintPanel.getSize())
                        .setRealBoundsFrom(currentAffineTransform, paintPanel.getSize())
                        .setSelectedPaintable(getSelectedPaintable())
                        .build();
                MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(ToolContextBuilder.builder()
                        .setSelectionSource(SelectionSource.ESCAPE_KEY_PRESSED)
                        .setPaintInfo(paintInfo)
                        .buildForProcessSelection());
                MainFrame.getMainFrame().getMenuPanel().update(false);
                inputTextField.setBackground(Color.WHITE);
                inputTextField.setText("");
                inputTextField.setToolTipText(Resource.getLabel("saisie_manuelle_vide"));
                // Focus returns to the field so the next point can be typed straight away.
                inputTextField.requestFocus();
            }
        });
        inputPanel.add(resetInputButton, BorderLayout.WEST);

        inputTextField = new JTextField("");
        inputTextField.setToolTipText(Resource.getLabel("saisie_manuelle_vide"));
        inputTextField.setPreferredSize(new Dimension(150, 20));
        // Escape repeats the reset-button path without moving focus; Enter validates and selects
        // all the text so the next typing replaces it. Both consume the key so it is not processed
        // further as an ordinary key press.
        inputTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                MainFrame.getMainFrame().getMenuPanel().disableWindowZoomIfSelected();
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    setSelectedPaintable(null);
                    PaintInfo paintInfo = PaintInfoBuilder.builder(currentAffineTransform.getScaleX())
                            .setCurrentAffineTransform(currentAffineTransform)
                            .setPaintZoneDimensions(paintPanel.getSize())
                            .setRealBoundsFrom(currentAffineTransform, paintPanel.getSize())
                            .setSelectedPaintable(getSelectedPaintable())
                            .build();
                    MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(ToolContextBuilder.builder()
                            .setSelectionSource(SelectionSource.ESCAPE_KEY_PRESSED)
                            .setPaintInfo(paintInfo)
                            .buildForProcessSelection());
                    MainFrame.getMainFrame().getMenuPanel().update(false);
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    validateInput();
                    inputTextField.selectAll();
                    e.consume();
                }
            }
        });
        inputTextField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                // Validation is offered only with an open project, some text in the field and no
                // current stage; update adds the staging-tree condition when it recomputes the
                // same button.
                validateInputButton.setEnabled(!ProjectUtils.getProject().isNull()
                        && !inputTextField.getText().isEmpty()
                        && ProjectUtils.getProject().getCurrentStage() == null);
            }
        });
        inputTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Selecting everything on focus lets a new name or coordinate pair overwrite the
                // previous entry.
                inputTextField.selectAll();
            }
        });
        inputPanel.add(inputTextField, BorderLayout.CENTER);

        validateInputButton = new JButton(Image.getIcon("create_geometry_icon.png"));
        validateInputButton.setToolTipText(Resource.getLabel("validation_bouton"));
        validateInputButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getMenuPanel().disableWindowZoomIfSelected();
                // Same validation as pressing Enter, then focus goes back to the field.
                validateInput();
                inputTextField.selectAll();
                inputTextField.requestFocus();
            }
        });
        validateInputButton.setEnabled(false);
        inputPanel.add(validateInputButton, BorderLayout.EAST);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("copie_ecran")));
        southPanel.add(buttonPanel);

        graphicsShotButton = new JButton(Image.getIcon("graphics_shot_icon.png"));
        graphicsShotButton.setToolTipText(Resource.getLabel("copie_ecran_presse_papiers"));
        graphicsShotButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The wait cursor is on while the offscreen image is rendered and copied to the
                // system clipboard; a NullPointerException skips the copy and the cursor is still
                // reset.
                MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                try {
                    ClipboardImage selection = new ClipboardImage(paintPanel.getOffscreenImage());
                    clipboard.setContents(selection, null);
                } catch (NullPointerException ex) {
                }
                MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
            }
        });
        // Stays disabled until update sees an open project.
        graphicsShotButton.setEnabled(false);
        buttonPanel.add(graphicsShotButton);
        buttonPanel.add(Box.createHorizontalStrut(10));

        printShotButton = new JButton(Image.getIcon("print_shot_icon.png"));
        printShotButton.setToolTipText(Resource.getLabel("prend_cliche_impression"));
        printShotButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
                // The shot captures the current situation when a stage with a situation is active,
                // otherwise the project, together with the world bounds on screen now, and is
                // added to the print-shot manager.
                Printable<?> printable = ProjectUtils.getProject();
                if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
                    printable = ProjectUtils.getProject().getCurrentStage().getCurrentSituation();
                }
                MainFrame.getMainFrame().getPrintShotManager().add(new GraphicsPrintShot(printable, MainFrame.getMainFrame().getGraphicalPanel().getCurrentGraphicalBounds()));
                MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
            }
        });
        printShotButton.setEnabled(false);
        buttonPanel.add(printShotButton);
        buttonPanel.add(Box.createHorizontalStrut(100));

        southPanel.add(Box.createHorizontalStrut(10));
        JPanel helpPanel = new JPanel(new GridLayout(1, 1));
        southPanel.add(helpPanel);

        // A resize refits the target to the project, because every transform here is computed for
        // a given panel width and height.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                GraphicalPanel.this.update(true);
            }
        });

        {
            // Utilisé pour le déplacement du zoom avec inertie.
            new LoggedThread((Window) null, "inertiaCalculator") {
                @Override
                public void run2() {
                    // Runs at maximum thread priority; the loop never ends by itself and stops
                    // only when the sleep is interrupted.
                    setPriority(Thread.MAX_PRIORITY);
                    try {
                        while (true) {
                            // Matrices are read in AffineTransform.getMatrix order: scale x, shear
                            // y, shear x, scale y, translate x, translate y.
                            double[] flatMatrix1 = new double[6];
                            currentAffineTransform.getMatrix(flatMatrix1);
                            double[] flatMatrix2 = new double[6];
                            affineTransform.getMatrix(flatMatrix2);

                            // Each entry becomes (1.5·current + target)/2.5, so the view covers
                            // 40% of the remaining gap per frame: a scale going from 10 to 20
                            // shows 14, then 16.4, then 17.84. The gap shrinks geometrically and
                            // never reaches zero, which is why the comparator's tolerance decides
                            // when motion stops.
                            final double speedFactor = 1.5;
                            ComparableAffineTransform newAffineTransform = new ComparableAffineTransform(
                                    (flatMatrix1[0]*speedFactor+flatMatrix2[0])/(speedFactor+1),
                                    (flatMatrix1[1]*speedFactor+flatMatrix2[1])/(speedFactor+1),
                                    (flatMatrix1[2]*speedFactor+flatMatrix2[2])/(speedFactor+1),
                                    (flatMatrix1[3]*speedFactor+flatMatrix2[3])/(speedFactor+1),
                                    (flatMatrix1[4]*speedFactor+flatMatrix2[4])/(speedFactor+1),
                                    (flatMatrix1[5]*speedFactor+flatMatrix2[5])/(speedFactor+1),
                                    STANDARD_AFFINE_TRANSFORM_COMPARATOR
                            );
                            double[] flatMatrix3 = new double[6];
                            newAffineTransform.getMatrix(flatMatrix3);

                            sleep(50); // At most 20 FPS, because 1000 ms / 50 is 20.

                            // Equality is the tolerant STANDARD_AFFINE_TRANSFORM_COMPARATOR test,
                            // so once the residual step is tiny the loop stops repainting and only
                            // keeps the last blend.
                            if (!newAffineTransform.equals(currentAffineTransform)) {
                                // Diverting affine transform.
                                currentAffineTransform = newAffineTransform;
                                // repaint only queues a paint request, while updateCursor touches
                                // Swing state and builds a cursor from the moving transform, so it
                                // is posted to the event thread with invokeLater.
                                repaint();
                                SwingUtilities.invokeLater(new LoggedThread((Window) null, "cursorUpdater") {
                                    @Override
                                    public void run2() {
                                        paintPanel.updateCursor();
                                    }
                                });
                            } else {
                                // Reaching obtained affine transform.
                                currentAffineTransform = newAffineTransform;
                            }
                        }
                    } catch (InterruptedException e) {
                        // Dying.
                    }
                }
            }.start();
        }
    }

    /**
     * Resolves the field text to a point and selects it, creating geometry when needed. An integer
     * is matched against point names; other text is tried as an exact name, then as a coordinate
     * pair. A pair equal to an existing point reuses it, one lying on a segment splits that
     * segment, and otherwise a free point is added, each creation as an undoable edit. On success
     * a previously selected point is joined to the new one by segments.
     */
    private void validateInput() {
        // Captured once, with the selection as it stood before this input, and reused for every
        // tool notification below.
        PaintInfo paintInfo = PaintInfoBuilder.builder(currentAffineTransform.getScaleX())
                .setCurrentAffineTransform(currentAffineTransform)
                .setPaintZoneDimensions(paintPanel.getSize())
                .setRealBoundsFrom(currentAffineTransform, paintPanel.getSize())
                .setSelectedPaintable(getSelectedPaintable())
                .build();
        String input = inputTextField.getText();
        evrilio.talren.business.Point choosenPoint = null;
        try {
            // Integer.parseInt accepts a sign and leading zeros, so 007 finds the point named 7
            // and -3 the point named -3; text such as 3.0 fails here and takes the name and
            // coordinate path.
            int number = Integer.parseInt(input);
            for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
                if (point.getName().equals(number+"")) {
                    choosenPoint = point;
                    break;
                }
            }
            if (choosenPoint == null) {
                // The selection is cleared first: clearing it resets the field, which would hide the error.
                setSelectedPaintable(null);
                // An unknown number is rejected: the field turns ERROR_COLOR with the error
                // tooltip and the tool gets the same escape notification as the reset button.
                inputTextField.setBackground(ERROR_COLOR);
                inputTextField.setToolTipText(Resource.getLabel("saisie_manuelle_erreur"));
                MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(ToolContextBuilder.builder()
                        .setSelectionSource(SelectionSource.ESCAPE_KEY_PRESSED)
                        .setPaintInfo(paintInfo)
                        .buildForProcessSelection());
                MainFrame.getMainFrame().getMenuPanel().update(false);
                return;
            }
        } catch (NumberFormatException e) {
            // Non-integer text is first tried as a literal point name, so a point whose name looks
            // like a coordinate pair is chosen before the text is read as coordinates.
            for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
                if (point.getName().equals(input)) {
                    choosenPoint = point;
                    break;
                }
            }
            if (choosenPoint == null) {
                // Support of coordinates in textual form as 5;2, 5.5;-2.3 or
                // 3/-2
                String numberPattern =
                        "((?:\\+|-)?(?:\\d+(?:\\.|,)?|\\d*(?:\\.|,)\\d+)(?:(?:E|e)(?:\\+|-)?\\d+)?)";
                // A separator is one or more runs of spaces, semicolons, slashes or vertical bars,
                // so 5 ; 2 and 5;;2 both pass; commas are not separators because numbers use them
                // as decimal marks, so 5,2 alone matches neither form and is rejected.
                String separatorPattern = "(?:(?: +|;+|/+|\\|+)+)";
                // The whole text must match: optional leading separator, number, separator,
                // number, optional trailing separator. Each number allows a sign, forms like 5, 5.
                // or .5 with a dot or comma, and an exponent such as 1e3; groups 1 and 2 hold the
                // two numbers.
                Pattern pattern = Pattern.compile(
                        separatorPattern+"?"+numberPattern+separatorPattern+numberPattern+separatorPattern+"?");
                Matcher matcher = pattern.matcher(input);
                if (!matcher.matches()) {
                    // The selection is cleared first: clearing it resets the field, which would hide the error.
                    setSelectedPaintable(null);
                    inputTextField.setBackground(ERROR_COLOR);
                    inputTextField.setToolTipText(Resource.getLabel("saisie_manuelle_erreur"));
                    MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(ToolContextBuilder.builder()
                            .setSelectionSource(SelectionSource.ESCAPE_KEY_PRESSED)
                            .setPaintInfo(paintInfo)
                            .buildForProcessSelection());
                    MainFrame.getMainFrame().getMenuPanel().update(false);
                    return;
                } else {
                    // smartParseDouble turns a comma decimal into a dot, so the text 5,5 ;-2 gives
                    // the world point (5.5, -2).
                    Point2D p = new Point2D.Double(
                            smartParseDouble(matcher.group(1)),
                            smartParseDouble(matcher.group(2))
                    );
                    // Coordinates are normalised by ToolUtils.getFormattedPoint before the search,
                    // so an existing point is found by equality with the formatted value.
                    p = ToolUtils.getFormattedPoint(p);
                    for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
                        if (point.equals(p)) {
                            choosenPoint = point;
                            break;
                        }
                    }
                    if (choosenPoint == null) {
                        // The first segment whose isPointOnSegment accepts p is split: a new point
                        // goes to the segment's nearest point to p, two segments join it to each
                        // original end, and PointOnSegmentAdditionEdit applies the change and is
                        // recorded for undo. Only one segment is split even if p lies on several.
                        for (Segment segment : ProjectUtils.getProject().getSegments()) {
                            if (segment.isPointOnSegment(p)) {
                                choosenPoint = new StandardPoint(ProjectUtils.getProject(),
                                        PointUtils.getNextValidNumber(0), ToolUtils.getFormattedPoint(segment.getNearestPointOf(p)));
                                Segment segment1 = new StandardSegment(ProjectUtils.getProject(),
                                        SegmentUtils.getNextValidNumber(0), segment.getPoint1(), choosenPoint);
                                Segment segment2 = new StandardSegment(ProjectUtils.getProject(),
                                        SegmentUtils.getNextValidNumber(1), segment.getPoint2(), choosenPoint);
                                MainFrame.getMainFrame().getUndoManager().addEdit(new PointOnSegmentAdditionEdit(segment, choosenPoint, segment1, segment2).doo());
                                MainFrame.getMainFrame().updateAll();
                                break;
                            }
                        }
                        // Neither a point nor a segment matched, so a free point is created at the
                        // formatted p through an undoable PointAdditionEdit.
                        if (choosenPoint == null) {
                            choosenPoint = new StandardPoint(ProjectUtils.getProject(),
                                    PointUtils.getNextValidNumber(0), p);
                            MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(choosenPoint).doo());
                            MainFrame.getMainFrame().updateAll();
                        }
                    }
                }
            }
        }
        // Reached on every successful path; CYAN marks a validated entry, the same look
        // setSelectedPaintable gives a selected point.
        inputTextField.setBackground(Color.CYAN);
        inputTextField.setToolTipText(Resource.getLabel("saisie_manuelle_validee"));

        // The previous selection is compared before it is replaced: when it was a different point,
        // the two points are joined with segments, so successive entries chain together. A
        // duplicate pair reported by IllegalGeometryStateException is shown as a warning and the
        // new point is still selected.
        if (!choosenPoint.equals(getSelectedPaintable()) && getSelectedPaintable() instanceof evrilio.talren.business.Point) {
            try {
                ToolUtils.smartlyCreateSegmentsBetweenPoints((evrilio.talren.business.Point)getSelectedPaintable(), choosenPoint);
                MainFrame.getMainFrame().updateAll();
            } catch (IllegalGeometryStateException e) {
                JOptionPane.showMessageDialog(MainFrame.getMainFrame(),
                        Resource.getLabel("existe_doublon_points", "%p1", e.getPair()[0].getName(), "%p2", e.getPair()[1].getName()),
                        Resource.getLabel("attention"), JOptionPane.WARNING_MESSAGE);
            }
        }
        // setSelectedPaintable can refuse when the current tool rejects the point, yet the tool is
        // still notified below with MOUSE_CLICKED, as if the point had been clicked.
        setSelectedPaintable(choosenPoint);

        MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(ToolContextBuilder.builder()
                .setSelectionSource(SelectionSource.MOUSE_CLICKED)
                .setSelectedPaintable(choosenPoint)
                .setPaintInfo(paintInfo)
                .buildForProcessSelection());
        MainFrame.getMainFrame().getMenuPanel().update(false);
    }

    /**
     * Lenient parser: Infinity and -Infinity map to the infinities, any text containing * and the
     * text #VALUE! map to 0, and text that Double.parseDouble rejects is retried with dots and
     * commas unified. Text still unparsable gives NaN rather than an exception; a null string
     * throws at the first equals call.
     */
    public static double smartParseDouble(String string) {
        if (string.equals("Infinity")) return Double.POSITIVE_INFINITY;
        if (string.equals("-Infinity")) return Double.NEGATIVE_INFINITY;
        if (string.contains("*")) return 0;
        if (string.equals("#VALUE!")) return 0;
        try {
            return Double.parseDouble(string);
        } catch (NumberFormatException ex) {
            // The chained replace turns each dot into a comma and then each comma into a dot, so
            // both marks end up as dots: 5,5 becomes 5.5, while 1.234,5 becomes 1.234.5 and ends
            // as NaN.
            try {
                // Because in French, decimals are separated by commas.
                return Double.parseDouble(string.replace('.', ',').replace(',', '.'));
            } catch (NumberFormatException ex2) {
                return Double.NaN;
            }
        }
    }

    /**
     * Integer counterpart: Infinity and -Infinity map to the int limits, text containing * maps to
     * 0, and the value is parsed as a double then cast, which truncates toward zero (3.9 gives 3,
     * -3.9 gives -3) and saturates outside the int range. Unparsable text, #VALUE! included, gives
     * 0.
     */
    public static int smartParseInteger(String string) {
        if (string.equals("Infinity")) return Integer.MAX_VALUE;
        if (string.equals("-Infinity")) return Integer.MIN_VALUE;
        if (string.contains("*")) return 0;
        try {
            return (int) Double.parseDouble(string);
        } catch (NumberFormatException ex) {
            try {
                // Because in French, decimals are separated by commas.
                return (int) Double.parseDouble(string.replace('.', ',').replace(',', '.'));
            } catch (NumberFormatException ex2) {
                return 0;
            }
        }
    }

    /**
     * Returns the live target object itself, so a caller that mutates it moves the target without
     * going through scale or translate.
     */
    public AffineTransform getAffineTransform() {
        return affineTransform;
    }

    /**
     * Returns the displayed object; the inertia thread later replaces the field, so the caller
     * keeps the snapshot it received.
     */
    public AffineTransform getCurrentAffineTransform() {
        return currentAffineTransform;
    }

    /**
     * World rectangle the view is heading to; getCurrentGraphicalBounds gives what is on screen
     * now, and the two differ while the inertia animation runs.
     */
    public GraphicalBounds getGraphicalBounds() {
        return getGraphicalBounds(ProjectUtils.getProject(), affineTransform, paintPanel.getSize());
    }

    public GraphicalBounds getCurrentGraphicalBounds() {
        return getGraphicalBounds(ProjectUtils.getProject(), currentAffineTransform, paintPanel.getSize());
    }

    /**
     * Converts the two corner pixels back to world coordinates; the top-left corner skips the
     * ruler band when rulers are on, as in the scroll-bar listeners. The lower-right pixel gives
     * the smallest y and the top-left the largest, since world y grows upward on screen.
     */
    private static GraphicalBounds getGraphicalBounds(Project project, AffineTransform affineTransform, Dimension panelDimensions) {
        Point2D upperLeftCornerPoint = Renderer.getRealCoordinates(
                project.isRulesEnabled() ? new Point2D.Double(Renderer.RULE_THICKNESS, Renderer.RULE_THICKNESS) : new Point2D.Double(),
                affineTransform, panelDimensions.width, panelDimensions.height);
        Point2D lowerRightCornerPoint = Renderer.getRealCoordinates(
                new Point(panelDimensions.width, panelDimensions.height), affineTransform, panelDimensions.width, panelDimensions.height);
        return new DefaultGraphicalBounds(
                upperLeftCornerPoint.getX(), lowerRightCornerPoint.getX(),
                lowerRightCornerPoint.getY(), upperLeftCornerPoint.getY());
    }

    /**
     * Refreshes controls and scroll bars without refitting the view.
     */
    public void update() {
        update(false);
    }

    /**
     * Refreshes scroll bars, layout and control states. With updateZoom it also clears the
     * manual-scroll flag and picks a new target: a -10 to 10 square before the main frame exists
     * or without a project, otherwise the project's own graphical bounds unless the menu has
     * locked the zoom. Resize and the scroll-corner button call it with true.
     */
    public void update(boolean updateZoom) {
        updateScrollBars();
        paintPanelPanel.revalidate();
        if (updateZoom) {
            setScrollBarManuallyMoved(false);
            if (!MainFrame.isMainFrameInitialized()) {
                affineTransform = calculateAffineTransform(paintPanel.getWidth(), paintPanel.getHeight(),
                        new DefaultGraphicalBounds(-10, 10, -10, 10));
            } else if (!ProjectUtils.getProject().isNull()) {
                if (!MainFrame.getMainFrame().getMenuPanel().isZoomLocked()) {
                    Point mousePosition;
                    // getMousePosition returns null when the pointer is outside the panel and
                    // throws HeadlessException without a display; both cases leave the PaintInfo
                    // with a null mouse position.
                    try {
                        mousePosition = paintPanel.getMousePosition();
                    } catch (Exception e) {
                        mousePosition = null;
                    }
                    PaintInfo paintInfo = PaintInfoBuilder.builder(currentAffineTransform.getScaleX())
                            .setCurrentAffineTransform(currentAffineTransform)
                            .setPaintZoneDimensions(paintPanel.getSize())
                            .setRealBoundsFrom(currentAffineTransform, paintPanel.getSize())
                            .setSelectedPaintable(getSelectedPaintable())
                            .setMousePosition(mousePosition)
                            .build();
                    affineTransform = calculateAffineTransform(paintPanel.getWidth(), paintPanel.getHeight(),
                            ProjectUtils.getProject().getGraphicalBounds(paintInfo));
                }
            } else {
                affineTransform = calculateAffineTransform(paintPanel.getWidth(), paintPanel.getHeight(),
                        new DefaultGraphicalBounds(-10, 10, -10, 10));
            }
        }

        // Without a project the selection and field are reset directly, rather than through
        // setSelectedPaintable, which would also refresh the menu panel.
        if (ProjectUtils.getProject().isNull()) {
            paintPanel.selectedPaintable = null;
            inputTextField.setText("");
            inputTextField.setBackground(Color.WHITE);
            inputTextField.setToolTipText(Resource.getLabel("saisie_manuelle_vide"));
        }

        // Direct input needs an open project, no current stage and a GeometryNode selected in the
        // staging tree; the validate button also needs text in the field.
        boolean okForInput = !ProjectUtils.getProject().isNull()
                && ProjectUtils.getProject().getCurrentStage() == null
                && MainFrame.getMainFrame().getStagingPanel().getSelectedNode() instanceof GeometryNode;
        resetInputButton.setEnabled(okForInput);
        inputTextField.setEnabled(okForInput);
        validateInputButton.setEnabled(okForInput && !inputTextField.getText().isEmpty());
        graphicsShotButton.setEnabled(!ProjectUtils.getProject().isNull());
        printShotButton.setEnabled(!ProjectUtils.getProject().isNull());
        paintPanel.updateCursor();
        repaint();
    }

    /**
     * Sets bar visibility from Config and, unless the user has dragged a bar, places both bars on
     * the visible world range expressed as fractions of the project extent. With no project both
     * positions are NaN. PaintPanel calls it on every paint, so the bars follow the inertia
     * animation.
     */
    public synchronized void updateScrollBars() {
        if (!Config.getConfig().isShowScrollBars()) {
            horizontalScrollBar.setVisible(false);
            verticalScrollBar.setVisible(false);
            scrollCornerComponent.setVisible(false);
            return;
        } else {
            horizontalScrollBar.setVisible(true);
            verticalScrollBar.setVisible(true);
            scrollCornerComponent.setVisible(true);
        }

        if (ProjectUtils.getProject().isNull()) {
            horizontalScrollBar.setLeftAndRightPositions(Double.NaN, Double.NaN);
            verticalScrollBar.setBottomAndTopPositions(Double.NaN, Double.NaN);
            return;
        }

        // Recomputing from the view while the user drives a bar would overwrite the position being
        // dragged, so everything is left as it is.
        if (scrollBarManuallyMoved) {
            return;
        }

        double[] bounds = getProjectAbsoluteBounds(ProjectUtils.getProject());
        double xMin = bounds[0], xMax = bounds[1], yMin = bounds[2], yMax = bounds[3];
        projectAbsoluteBounds = new DefaultGraphicalBounds(xMin, xMax, yMin, yMax);

        Point2D upperLeftCorner;
        if (ProjectUtils.getProject().isRulesEnabled()) {
            upperLeftCorner = new Point2D.Double(Renderer.RULE_THICKNESS, Renderer.RULE_THICKNESS);
        } else {
            upperLeftCorner = new Point2D.Double();
        }
        Point2D lowerRightCorner = new Point2D.Double(paintPanel.getWidth(), paintPanel.getHeight());
        // These conversions use the displayed transform through PaintPanel.getRealCoordinates,
        // whereas the bar listeners read the target transform.
        Point2D upperLeftPoint = paintPanel.getRealCoordinates(upperLeftCorner);
        Point2D lowerRightPoint = paintPanel.getRealCoordinates(lowerRightCorner);

        // Fractions are relative to the project extent: visible x from 25 to 75 over a project
        // from 0 to 100 gives 0.25 and 0.75, and a view wider than the project gives values below
        // 0 or above 1.
        horizontalScrollBar.setLeftAndRightPositions((upperLeftPoint.getX()-xMin)/(xMax-xMin), (lowerRightPoint.getX()-xMin)/(xMax-xMin));
        verticalScrollBar.setBottomAndTopPositions((lowerRightPoint.getY()-yMin)/(yMax-yMin), (upperLeftPoint.getY()-yMin)/(yMax-yMin));
    }

    /**
     * Returns {minX, maxX, minY, maxY} over every project point and, when a stage has a current
     * situation, every failure-surface centre. When nothing was visited, x falls back to the
     * project's XMin to XMax if that range is non-empty, else -10 to 10, and y is always -10 to
     * 10.
     */
    private static double[] getProjectAbsoluteBounds(Project project) {
        double minX = 1E100;
        double maxX = -1E100;
        double minY = 1E100;
        double maxY = -1E100;
        for (evrilio.talren.business.Point point : project.getPoints()) {
            if (point.getX() < minX) minX = point.getX();
            if (point.getX() > maxX) maxX = point.getX();
            if (point.getY() < minY) minY = point.getY();
            if (point.getY() > maxY) maxY = point.getY();
        }
        if (project.getCurrentStage() != null && project.getCurrentStage().getCurrentSituation() != null) {
            for (FailureSurface failureSurface : project.getCurrentStage().getCurrentSituation().getStabilityResultManager().getFailureSurfaces()) {
                if (failureSurface.getCenter().getX() < minX) minX = failureSurface.getCenter().getX();
                if (failureSurface.getCenter().getX() > maxX) maxX = failureSurface.getCenter().getX();
                if (failureSurface.getCenter().getY() < minY) minY = failureSurface.getCenter().getY();
                if (failureSurface.getCenter().getY() > maxY) maxY = failureSurface.getCenter().getY();
            }
        }

        // One visited point or centre sets all four sentinels at once, so any untouched sentinel
        // means the loops found nothing.
        if (minX == 1E100 || maxX == -1E100 || minY == 1E100 || maxY == -1E100) {
            // Pas de réseau géométrique défini.
            if (project.getXMin() >= project.getXMax()) {
                minX = -10;
                maxX = 10;
            } else {
                minX = project.getXMin();
                maxX = project.getXMax();
            }
            minY = -10;
            maxY = 10;
        }
        return new double[] {minX, maxX, minY, maxY};
    }

    /**
     * On a change of mode the target becomes the displayed transform, so a running animation stops
     * where it is and the next zoom or scroll starts from what the user sees. Both fields then
     * refer to the same object until the inertia thread assigns a new one.
     */
    private void setScrollBarManuallyMoved(boolean scrollBarManuallyMoved) {
        if (this.scrollBarManuallyMoved != scrollBarManuallyMoved) {
            affineTransform = currentAffineTransform;
            repaint();
            System.out.println("passage à "+scrollBarManuallyMoved);
        }
        this.scrollBarManuallyMoved = scrollBarManuallyMoved;
    }

    public Paintable getSelectedPaintable() {
        return paintPanel.selectedPaintable;
    }

    /**
     * @return true if operation is succesful.
     */
    public boolean setSelectedPaintable(Paintable paintable) {
        // The menu panel is refreshed before any check, so this happens even when the call returns
        // false.
        MainFrame.getMainFrame().getMenuPanel().update(false);
        if (paintable == null) {
            paintPanel.selectedPaintable = null;
            inputTextField.setBackground(Color.WHITE);
            inputTextField.setText("");
            inputTextField.setToolTipText(Resource.getLabel("saisie_manuelle_vide"));
            validateInputButton.setEnabled(false);
            repaint();
            return true;
        } else if (MainFrame.getMainFrame().getMenuPanel().getCurrentTool() != null
                && !MainFrame.getMainFrame().getMenuPanel().getCurrentTool().shouldRemainSelected(paintable)) {
            // A tool whose shouldRemainSelected rejects the paintable refuses the change, and the
            // previous selection stays.
            return false;
        } else if (MainFrame.getMainFrame().getMenuPanel().getCurrentTool() == null) {
            // With no current tool nothing can be selected, though clearing with null above still
            // succeeds.
            return false;
        } else {
            // A selected point is echoed by name in the field, in CYAN, and can be validated again
            // only when no stage is current; any other paintable empties the field.
            paintPanel.selectedPaintable = paintable;
            if (getSelectedPaintable() instanceof evrilio.talren.business.Point) {
                inputTextField.setBackground(Color.CYAN);
                inputTextField.setText(((evrilio.talren.business.Point)getSelectedPaintable()).getName());
                inputTextField.selectAll();
                inputTextField.setToolTipText(Resource.getLabel("saisie_manuelle_validee"));
                validateInputButton.setEnabled(ProjectUtils.getProject().getCurrentStage() == null);
            } else {
                inputTextField.setBackground(Color.WHITE);
                inputTextField.setText("");
                inputTextField.setToolTipText(Resource.getLabel("saisie_manuelle_vide"));
                validateInputButton.setEnabled(false);
            }
            repaint();
            return true;
        }
    }

    /**
     * Panel-wide key handler returning whether the key was handled. A bare Escape press runs the
     * first applicable step of a chain: clear the selection, else leave window-zoom mode, else
     * switch back to the first tool. Any other event, Escape with a modifier or a release
     * included, goes to the current tool with a fresh PaintInfo and the tool's answer is returned;
     * without a tool the result is false.
     */
    public synchronized boolean processKeyEvent2(KeyEvent e) {
        // getModifiers() == 0 requires Shift, Ctrl, Alt and Meta all to be up.
        if (e.getID() == KeyEvent.KEY_PRESSED
                && e.getKeyCode() == KeyEvent.VK_ESCAPE
                && e.getModifiers() == 0) {
            if (getSelectedPaintable() != null) {
                setSelectedPaintable(null);
                // Built after the clear, so the tool sees no selected paintable.
                PaintInfo paintInfo = PaintInfoBuilder.builder(currentAffineTransform.getScaleX())
                        .setCurrentAffineTransform(currentAffineTransform)
                        .setPaintZoneDimensions(paintPanel.getSize())
                        .setRealBoundsFrom(currentAffineTransform, paintPanel.getSize())
                        .setSelectedPaintable(getSelectedPaintable())
                        .build();
                MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(ToolContextBuilder.builder()
                        .setSelectionSource(SelectionSource.ESCAPE_KEY_PRESSED)
                        .setPaintInfo(paintInfo)
                        .buildForProcessSelection());
                MainFrame.getMainFrame().getMenuPanel().update(false);
                e.consume();
                repaint();
            } else if (MainFrame.getMainFrame().getMenuPanel().disableWindowZoomIfSelected()) {
                e.consume();
                repaint();
            } else if (MainFrame.getMainFrame().getMenuPanel().hasTools()
                    && !MainFrame.getMainFrame().getMenuPanel().isFirstToolSelected()) {
                MainFrame.getMainFrame().getMenuPanel().selectFirstTool();
                e.consume();
                repaint();
            }
            return e.isConsumed();
        } else if (MainFrame.getMainFrame().getMenuPanel().getCurrentTool() != null) {
            Point mousePosition;
            try {
                mousePosition = paintPanel.getMousePosition();
            } catch (Exception ex) {
                mousePosition = null;
            }
            PaintInfo paintInfo = PaintInfoBuilder.builder(currentAffineTransform.getScaleX())
                    .setCurrentAffineTransform(currentAffineTransform)
                    .setPaintZoneDimensions(paintPanel.getSize())
                    .setRealBoundsFrom(currentAffineTransform, paintPanel.getSize())
                    .setSelectedPaintable(getSelectedPaintable())
                    .setMousePosition(mousePosition)
                    .build();
            return MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processKeyEvent(ToolContextBuilder.builder()
                    .setKeyEvent(e)
                    .setSelectedPaintable(getSelectedPaintable())
                    .setPaintInfo(paintInfo)
                    .buildForProcessKeyEvent());
        } else {
            return false;
        }
    }

    PaintPanel getPaintPanel() {
        return paintPanel;
    }

    /**
     * PaintPanel is package-private, so callers outside the package get it only as a JComponent.
     */
    public JComponent getPaintPanelAsJComponent() {
        return paintPanel;
    }

    /**
     * Limits for the transform's scale, shared by scale and calculateAffineTransform.
     */
    private static final double MAX_ZOOM_FACTOR = 20000;
    private static final double MIN_ZOOM_FACTOR = 0.05;

    /**
     * Zooms the target by factor while keeping the world point under reference on the same pixel.
     * The new scale is clamped, so 15000 × 2 gives 20000. The anchor point p2 is read through the
     * displayed transform, then the target is rebuilt as
     * translate(reference)·scale·translate(-p2), which maps p2 to reference + scale·(p2 − p2) =
     * reference.
     */
    public void scale(double factor, Point reference) {
        setScrollBarManuallyMoved(false);
        // Only the x scale is read; every transform built in this class uses equal x and y scales.
        double scale = affineTransform.getScaleX();
        if (scale*factor > MAX_ZOOM_FACTOR) {
            scale = MAX_ZOOM_FACTOR;
        } else if (scale*factor < MIN_ZOOM_FACTOR) {
            scale = MIN_ZOOM_FACTOR;
        } else {
            scale *= factor;
        }
        try {
            Point2D p2;
            try {
                // Improves centering on mouse location.
                reference.x -= 6;
                reference.y -= 6;
                // The caller's Point is changed by the six-pixel shift above. If inverting the
                // displayed transform throws, the target transform is inverted instead.
                p2 = currentAffineTransform.inverseTransform(reference, null);
            } catch (Exception e) {
                p2 = affineTransform.inverseTransform(reference, null);
            }
            affineTransform.setToIdentity();
            affineTransform.translate(reference.getX(), reference.getY());
            affineTransform.scale(scale, scale);
            affineTransform.translate(-p2.getX(), -p2.getY());

            try {
                repaint();
            } catch (NullPointerException e) {
                // Cas où l'interface graphique n'est pas initialisée.
            }
        } catch (NoninvertibleTransformException e) {
            // Impossible !!!
            Common.getLogger().error(e, MainFrame.getMainFrame());
        }
    }

    /**
     * Moves the target by (x, y) in world units, because AffineTransform.translate is applied
     * before the existing scale: at scale 10, translate(1, 0) shifts the view by 10 pixels. The
     * displayed view follows through the inertia thread.
     */
    public void translate(double x, double y) {
        setScrollBarManuallyMoved(false);
        affineTransform.translate(x, y);
        try {
            repaint();
        } catch (NullPointerException e) {
            // Cas où l'interface graphique n'est pas initialisée.
        }
    }

    /**
     * Fits the target to graphicalBounds with the usual one-unit margins and does nothing before
     * the main frame exists. withRescaling divides the scale by 0.88 on top of the 1.1 margin, so
     * the scale is 1/(1.1 × 0.88), about 1.03 times the plain fit, instead of 1/1.1.
     */
    public void zoomToBounds(GraphicalBounds graphicalBounds, boolean withRescaling) {
        if (!MainFrame.isMainFrameInitialized()) {
            return;
        }
        setScrollBarManuallyMoved(false);
        affineTransform = calculateAffineTransform(paintPanel.getWidth(), paintPanel.getHeight(), graphicalBounds, withRescaling ? 0.88 : 1);
        MainFrame.getMainFrame().getMenuPanel().disableWindowZoomIfSelected();
        try {
            repaint();
        } catch (NullPointerException e) {
            // Cas où l'interface graphique n'est pas initialisée.
        }
    }

    /**
     * When the paintable's bounds are not wholly inside the target view, the target is refitted to
     * the whole project rather than centred on the paintable; null bounds count as visible.
     */
    public void ensurePaintableIsVisible(Paintable paintable) {
        if (!MainFrame.isMainFrameInitialized()) {
            return;
        }
        Point mousePosition;
        try {
            mousePosition = paintPanel.getMousePosition();
        } catch (Exception e) {
            mousePosition = null;
        }
        PaintInfo paintInfo = PaintInfoBuilder.builder(currentAffineTransform.getScaleX())
                .setCurrentAffineTransform(currentAffineTransform)
                .setPaintZoneDimensions(paintPanel.getSize())
                .setSelectedPaintable(getSelectedPaintable())
                .setMousePosition(mousePosition)
                .build();
        // The rectangle takes the top-left pixel as its corner, with Y as its top edge, so the
        // covered y range runs from Y minus height to Y; the ruler band is not excluded here,
        // unlike in getGraphicalBounds.
        Point2D topLeft = Renderer.getRealCoordinates(new Point(), affineTransform, paintPanel.getWidth(), paintPanel.getHeight());
        Rectangle2D actualBounds = new Rectangle2D.Double(
                topLeft.getX(), topLeft.getY(),
                paintPanel.getWidth()/affineTransform.getScaleX(),
                paintPanel.getHeight()/affineTransform.getScaleY());
        GraphicalBounds graphicalBounds = paintable.getGraphicalBounds(paintInfo);
        boolean contains = graphicalBounds.isNullBounds()
                || (((actualBounds.getX() <= graphicalBounds.getXMin())
                    && (actualBounds.getX()+actualBounds.getWidth() >= graphicalBounds.getXMax()))
                    && ((actualBounds.getY()-actualBounds.getHeight() <= graphicalBounds.getYMin())
                    && (actualBounds.getY() >= graphicalBounds.getYMax())));
        if (!contains) {
            setScrollBarManuallyMoved(false);
            if (!MainFrame.isMainFrameInitialized()) {
                affineTransform = calculateAffineTransform(paintPanel.getWidth(), paintPanel.getHeight(),
                        new DefaultGraphicalBounds(-10, 10, -10, 10));
            } else if (!ProjectUtils.getProject().isNull()) {
                affineTransform = calculateAffineTransform(paintPanel.getWidth(), paintPanel.getHeight(),
                        ProjectUtils.getProject().getGraphicalBounds(paintInfo));
            } else {
                affineTransform = calculateAffineTransform(paintPanel.getWidth(), paintPanel.getHeight(),
                        new DefaultGraphicalBounds(-10, 10, -10, 10));
            }
        }
        repaint();
    }

    /**
     * Translation of the target transform, not of the animated one.
     */
    public Point2D getCurrentTranslation() {
        return new Point2D.Double(affineTransform.getTranslateX(), affineTransform.getTranslateY());
    }

    public BufferedImage getOffscreenImage() {
        return paintPanel.getOffscreenImage();
    }

    /**
     * Fits bounds with margins and no extra rescaling.
     */
    public static ComparableAffineTransform calculateAffineTransform(
                int panelWidth, int panelHeight, GraphicalBounds graphicalBounds) {
        return calculateAffineTransform(panelWidth, panelHeight, graphicalBounds, 1, true);
    }

    public static ComparableAffineTransform calculateAffineTransform(
            int panelWidth, int panelHeight, GraphicalBounds graphicalBounds, double rescalingFactor) {
        return calculateAffineTransform(panelWidth, panelHeight, graphicalBounds, rescalingFactor, true);
    }

    public static ComparableAffineTransform calculateAffineTransform(
            int panelWidth, int panelHeight, GraphicalBounds graphicalBounds, boolean applyMargins) {
        return calculateAffineTransform(panelWidth, panelHeight, graphicalBounds, 1, applyMargins);
    }

    /**
     * Builds a transform that fits graphicalBounds centred in the panel. With applyMargins each
     * side grows by one world unit and the scale is divided by 1.1. The scale comes from the
     * tighter axis: for a 400×200 panel and bounds 0 to 20 by 0 to 5, margins give spans 22 by 7,
     * a ratio of 3.14 above 2, so the width decides, 400/22 ≈ 18.18, then /1.1 ≈ 16.53, finally
     * clamped to the zoom limits.
     */
    private static ComparableAffineTransform calculateAffineTransform(
            int panelWidth, int panelHeight, GraphicalBounds graphicalBounds,
            double rescalingFactor, boolean applyMargins) {
        graphicalBounds = new DefaultGraphicalBounds(
                graphicalBounds.getXMin()-(applyMargins ? 1 : 0),
                graphicalBounds.getXMax()+(applyMargins ? 1 : 0),
                graphicalBounds.getYMin()-(applyMargins ? 1 : 0),
                graphicalBounds.getYMax()+(applyMargins ? 1 : 0));

        // With margins both spans are at least 2 whenever min ≤ max, so neither ratio has a zero
        // divisor.
        double boundsRatio = (graphicalBounds.getXMax()-graphicalBounds.getXMin())/(graphicalBounds.getYMax()-graphicalBounds.getYMin());
        double componentRatio = ((double) panelWidth)/((double) panelHeight);
        double scale;
        if (boundsRatio > componentRatio) {
            scale = panelWidth/(graphicalBounds.getXMax()-graphicalBounds.getXMin());
        } else {
            scale = panelHeight/(graphicalBounds.getYMax()-graphicalBounds.getYMin());
        }

        // 1/1.1 margin for zooming extremity to be slightly visible around screen.
        scale /= (applyMargins ? 1.1 : 1)*rescalingFactor;

        // Scale verification.
        scale = Tools.restrict(scale, MIN_ZOOM_FACTOR, MAX_ZOOM_FACTOR);

        ComparableAffineTransform affineTransform = new ComparableAffineTransform(STANDARD_AFFINE_TRANSFORM_COMPARATOR);
        // Its x part equals panelWidth/2·(1 − scale) − scale·cx and its y part panelHeight/2·(1 −
        // scale) + scale·cy, where cx and cy are the centre of the padded bounds; the scale is
        // applied after this translation.
        affineTransform.translate(
                ((double) panelWidth)/2*(1-scale)-(graphicalBounds.getXMax()-graphicalBounds.getXMin())/2*scale-graphicalBounds.getXMin()*scale,
                ((double) panelHeight)/2*(1-scale)+(graphicalBounds.getYMax()-graphicalBounds.getYMin())/2*scale+graphicalBounds.getYMin()*scale
        );
        affineTransform.scale(scale, scale);
        return affineTransform;
    }

    /**
     * Light red background shown after a rejected entry.
     */
    private static final Color ERROR_COLOR = new Color(245, 169, 169);

    /**
     * Tolerant equality for the inertia loop. Entries 0 and 3 are the x and y scales, 4 and 5 the
     * translations; shears are ignored. Each difference d must satisfy ln|d| < −6, that is |d|
     * below e^−6 ≈ 0.0025, and translation differences are first multiplied by the mean x scale.
     * An exact match gives ln 0 = −∞ and passes, while a NaN difference fails.
     */
    private static final ComparableAffineTransform.AffineTransformComparator STANDARD_AFFINE_TRANSFORM_COMPARATOR = new ComparableAffineTransform.AffineTransformComparator() {
        @Override
        public boolean areEqual(double[] matrix1, double[] matrix2) {
            double scale = (matrix1[0] + matrix2[0])/2;
            boolean criteria0 = Math.log(Math.abs(matrix1[0] - matrix2[0])) < -6;
            boolean criteria3 = Math.log(Math.abs(matrix1[3] - matrix2[3])) < -6;
            boolean criteria4 = Math.log(Math.abs(matrix1[4]*scale - matrix2[4]*scale)) < -6;
            boolean criteria5 = Math.log(Math.abs(matrix1[5]*scale - matrix2[5]*scale)) < -6;
            return criteria0 && criteria3 && criteria4 && criteria5;
        }
    };

    /**
     * Renders the project with the displayed transform, holds the selected paintable, converts
     * pixels to world points and accepts drops. Clicks, motion and wheel input all go to a single
     * GraphicalPanelPaintPanelClosure built with both this panel and the enclosing GraphicalPanel.
     */
    class PaintPanel extends JComponent {

        private PaintPanel() {
            MouseAdapter toolMouseAdapter = new GraphicalPanelPaintPanelClosure(this, GraphicalPanel.this);
            addMouseListener(toolMouseAdapter);
            addMouseMotionListener(toolMouseAdapter);
            addMouseWheelListener(toolMouseAdapter);

            setTransferHandler(new DroppingSoilLayerOrFileTransferHandler());

        }

        /**
         * Current selection, read and written by the enclosing panel; setSelectedPaintable is the
         * path that also updates the input field.
         */
        Paintable selectedPaintable = null;

        /**
         * Uses the displayed transform, so a pixel maps to the world point drawn under it even
         * during the animation.
         */
        public Point2D getRealCoordinates(Point2D componentPoint) {
            return Renderer.getRealCoordinates(componentPoint, currentAffineTransform, getWidth(), getHeight());
        }

        /**
         * Asks the current tool for a cursor image at the pointer's pixel and world position and
         * installs it with MainFrame.STANDARD_HOT_SPOT_POINT as hot spot; a pointer outside the
         * panel leaves the cursor unchanged. Without a project or tool, the default cursor is set.
         */
        private void updateCursor() {
            if (!ProjectUtils.getProject().isNull()
                    && MainFrame.getMainFrame().getMenuPanel().getCurrentTool() != null) {
                Point mousePosition;
                try {
                    mousePosition = getMousePosition();
                } catch (Exception e) {
                    mousePosition = null;
                }
                if (mousePosition == null) {
                    return;
                }
                if (MainFrame.isMainFrameInitialized()) {
                    PaintInfo paintInfo = PaintInfoBuilder.builder(currentAffineTransform.getScaleX())
                            .setCurrentAffineTransform(currentAffineTransform)
                            .setPaintZoneDimensions(paintPanel.getSize())
                            .setRealBoundsFrom(currentAffineTransform, paintPanel.getSize())
                            .setSelectedPaintable(getSelectedPaintable())
                            .setMousePosition(mousePosition)
                            .build();
                    MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(Toolkit.getDefaultToolkit().createCustomCursor(
                            MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getCursorImage(ToolContextBuilder.builder()
                                    .setPoint(new ComboPoint(mousePosition, getRealCoordinates(mousePosition)))
                                    .setSelectedPaintable(selectedPaintable)
                                    .setPaintInfo(paintInfo)
                                    .buildForGetCursorImage()),
                            MainFrame.STANDARD_HOT_SPOT_POINT,
                            null));
                }
            } else if (MainFrame.isMainFrameInitialized()) {
                MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(Cursor.getDefaultCursor());
            }
        }

        /**
         * Renders only when a project is open and a tool is current, passing the displayed
         * transform together with the target's scale as the final scale. Every paint then
         * recomputes the scroll bars and revalidates, which is how the bars track the inertia
         * animation.
         */
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2d = (Graphics2D) g;
            Point mousePosition;
            try {
                mousePosition = getMousePosition();
            } catch (Exception e) {
                mousePosition = null;
            }
            if (!ProjectUtils.getProject().isNull()
                    && MainFrame.getMainFrame().getMenuPanel().getCurrentTool() != null) {
                new Renderer()
                        .setGraphics2D(g2d)
                        .setWidth(getWidth())
                        .setHeight(getHeight())
                        .setAffineTransform(currentAffineTransform)
                        .setFinalScale(affineTransform.getScaleX())
                        .setProject(ProjectUtils.getProject())
                        .setSelectedPaintable(selectedPaintable)
                        .setCurrentTool(MainFrame.getMainFrame().getMenuPanel().getCurrentTool())
                        .setMousePosition(mousePosition)
                        .render();
                // For an evaluation version, or when no version type is known, a faint label with
                // alpha 30 of 255 is tiled every 150 pixels, each copy rotated 45 degrees
                // counter-clockwise about its own anchor; evaluation shows the evaluation2 label
                // and the other case the demo label.
                if (Launcher.getLastGoodVersionType() == VersionType.EVALUATION || Launcher.getLastGoodVersionType() == null) {
                    g2d.setColor(new Color(0, 0, 0, 30));
                    Font tempFont = g2d.getFont();
                    g2d.setFont(tempFont.deriveFont(Font.PLAIN).deriveFont(31f));
                    for (int y=30; y<getHeight()+150; y += 150) {
                        for (int x=10; x<getWidth(); x+=150) {
                            // Rotating back by the same angle about the same point restores the
                            // transform before the next copy is drawn.
                            g2d.rotate(-45*Math.PI/180, x, y);
                            g2d.drawString(Resource.getLabel(Launcher.getLastGoodVersionType() == VersionType.EVALUATION ? "evaluation2" : "demo"), x, y);
                            g2d.rotate(45*Math.PI/180, x, y);
                        }
                    }
                    g2d.setFont(tempFont);
                    g2d.setColor(Color.BLACK);
                }
            }
            updateScrollBars();
            paintPanelPanel.revalidate();
        }

        /**
         * Renders a separate copy of the displayed view into a 3-byte BGR image, without the mouse
         * position and final scale that paintComponent passes. BufferedImage rejects a zero width
         * or height, so a panel that has not been laid out throws IllegalArgumentException.
         */
        private BufferedImage getOffscreenImage() {
            BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g2d = image.createGraphics();
            new Renderer()
                    .setGraphics2D(g2d)
                    .setWidth(getWidth())
                    .setHeight(getHeight())
                    .setAffineTransform(currentAffineTransform)
                    .setProject(ProjectUtils.getProject())
                    .setSelectedPaintable(selectedPaintable)
                    .setCurrentTool(MainFrame.getMainFrame().getMenuPanel().getCurrentTool())
                    .render();
            g2d.dispose();
            return image;
        }

        // Glisser-déposer d'une couche de sol ou de fichiers sur le panneau.
        private class DroppingSoilLayerOrFileTransferHandler extends TransferHandler {
            /**
             * Polygon that the latest canImport found under the drop point; importData assigns the
             * layer to it, so the two calls share this field and importData relies on canImport
             * having run for the drop.
             */
            private Polygon polygon = null;

            @Override
            public boolean canImport(TransferSupport support) {
                // Only drag-and-drop transfers are considered, not clipboard pastes.
                if (!support.isDrop()) return false;
                if (support.isDataFlavorSupported(SoilLayerTransferable.SOIL_LAYER_FLAVOR)) {
                    TransferHandler.DropLocation dropLocation = support.getDropLocation();
                    // The drop point serves as mouse position, so the tool's answer concerns the
                    // spot where the layer would land.
                    PaintInfo paintInfo = PaintInfoBuilder.builder(currentAffineTransform.getScaleX())
                            .setCurrentAffineTransform(currentAffineTransform)
                            .setPaintZoneDimensions(paintPanel.getSize())
                            .setRealBoundsFrom(currentAffineTransform, paintPanel.getSize())
                            .setSelectedPaintable(getSelectedPaintable())
                            .setMousePosition(dropLocation.getDropPoint())
                            .build();
                    if (MainFrame.getMainFrame().getMenuPanel().getCurrentTool() != null) {
                        // The drop is accepted only when the tool offers exactly one selectable
                        // paintable at the drop point and that paintable is a Polygon.
                        Paintable[] selectablePaintables = MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getSelectablePaintables(
                                ToolContextBuilder.builder()
                                        .setPoint(new ComboPoint(dropLocation.getDropPoint(),
                                                getRealCoordinates(dropLocation.getDropPoint())))
                                        .setPreviouslySelectedPaintable(selectedPaintable)
                                        .setPaintInfo(paintInfo)
                                        .buildForGetSelectablePaintables());
                        if (selectablePaintables.length == 1 && selectablePaintables[0] instanceof Polygon) {
                            // On a trouvé un seul polygone pouvant être sélectionné.
                            polygon = (Polygon) selectablePaintables[0];
                            Transferable t = support.getTransferable();
                            try {
                                SoilLayer soilLayer = (SoilLayer)t.getTransferData(SoilLayerTransferable.SOIL_LAYER_FLAVOR);
                                // A layer dragged from the database is refused when the project
                                // already has a layer of the same name; importData repeats this
                                // check.
                                if (t.getTransferData(SoilLayerTransferable.STATE_FLAVOR).equals(SoilLayerPropertyPanelState.SOIL_LAYER_DATABASE_SELECTED)) {
                                    for (SoilLayer sl : ProjectUtils.getProject().getSoilLayers()) {
                                        if (sl.getName().equals(soilLayer.getName())) {
                                            // On a trouvé une couche de ce nom dans la liste du projet. Impossible d'appliquer la couche de la
                                            // base de donnée.
                                            setSelectedPaintable(null);
                                            return false;
                                        }
                                    }
                                }
                            } catch (UnsupportedFlavorException | IOException ex) {
                                return false;
                            }
                            // The target polygon becomes the selected paintable during the drag;
                            // every refused case clears the selection instead.
                            setSelectedPaintable(polygon);
                            return true;
                        }
                    }
                    setSelectedPaintable(null);
                    return false;
                } else if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    // File lists are always accepted; the drop hands them to MainFrame.dropFiles.
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean importData(TransferSupport support) {
                if (!support.isDrop()) return false;
                if (support.getTransferable().isDataFlavorSupported(SoilLayerTransferable.SOIL_LAYER_FLAVOR)) {
                    // Without a polygon from canImport there is nothing to assign the layer to.
                    if (polygon == null) {
                        return false;
                    }

                    Transferable t = support.getTransferable();
                    try {
                        SoilLayer soilLayer = (SoilLayer)t.getTransferData(SoilLayerTransferable.SOIL_LAYER_FLAVOR);
                        if (t.getTransferData(SoilLayerTransferable.STATE_FLAVOR).equals(SoilLayerPropertyPanelState.SOIL_LAYER_DATABASE_SELECTED)) {
                            for (SoilLayer sl : ProjectUtils.getProject().getSoilLayers()) {
                                if (sl.getName().equals(soilLayer.getName())) {
                                    // On a trouvé une couche de ce nom dans la liste du projet. Impossible d'appliquer la couche de la
                                    // base de donnée.
                                    return false;
                                }
                            }
                            // A database layer goes through SoilLayerAffectationFromDatabaseEdit,
                            // recorded for undo, and the property panel then shows the layer
                            // returned by its getNewSoilLayer; a project layer uses
                            // SoilLayerAffectationEdit.
                            SoilLayerAffectationFromDatabaseEdit edit = new SoilLayerAffectationFromDatabaseEdit(polygon, soilLayer);
                            MainFrame.getMainFrame().getUndoManager().addEdit(edit.doo());
                            MainFrame.getMainFrame().updateAll();
                            MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new SoilLayerPropertyPanel(edit.getNewSoilLayer())));
                            return true;
                        } else {
                            MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerAffectationEdit(polygon, soilLayer).doo());
                            MainFrame.getMainFrame().updateAll();
                            return true;
                        }
                    } catch (UnsupportedFlavorException | IOException ex) {
                        Common.getLogger().error(ex, MainFrame.getMainFrame());
                        return false;
                    }
                } else if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    try {
                        // Any exception while reading or handing over the file list, including a
                        // list of unexpected element type, makes the drop return false.
                        MainFrame.getMainFrame().dropFiles(new SmartList((List)
                                support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)));
                        return true;
                    } catch (Exception ex) {
                        return false;
                    }
                }
                return false;
            }
        }
    }
}
