/*
 * Runs the given tasks one after another on a background thread and shows their progress in a
 * modal window. Each task gets a fresh DefaultWhiteboard over one shared List. The thread polls
 * the running task every 50 ms, and each poll triggers a scroll-pane revalidate and a repaint. The
 * draw component paints that List and takes its preferred size from it. Clicking a box selects it,
 * swaps the left info panel for the box's own panel and runs the box's action. The end mode
 * decides which buttons appear and whether the dialog closes by itself once the loop ends.
 */
package evrilio.common.task;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.LoggedDialog;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;

/**
 * @brief Dialog used as the main window to display some {@link Task tasks}
 */
@SuppressWarnings("serial")
public abstract class TaskDialog extends LoggedDialog {
    
    /**
     * The tasks, run strictly in array order; a task starts only after the previous one reports
     * finished without error and no stop was requested.
     */
    private final Task[] tasks;
    /**
     * Index of the running task, or -1 before the loop starts and after it ends; the stop button
     * uses -1 to know there is no task to stop.
     */
    private int currentTaskIndex;
    /**
     * Set by the stop button or by the end of the loop; the task loop reads it only between tasks,
     * so a stop takes effect once the current task has finished.
     */
    private boolean stopped;
    /**
     * Shared drawing surface: every task's whiteboard writes into it, the draw component paints
     * it, and clicks are hit-tested against it.
     */
    private final List mainList;
    /**
     * Box highlighted by the last click, or null; it is deselected before the next click is
     * resolved.
     */
    private Box lastSelectedBox;
    
    private final JComponent drawComponent;
    private final JScrollPane drawScrollPane;
    private final JPanel infoPanel;
    private final JPanel buttonPanel;
    private final JButton stopButton;
    private final JButton closeButton;
    private final JToggleButton hookButton;
    
    /**
     * Shared by every dialog; it starts as an identity-transform context and is replaced on each
     * paint, so that sizing and hit-testing measure text with the context last used for drawing.
     */
    private static FontRenderContext fontRenderContext = new FontRenderContext(new AffineTransform(), true, true);
    
    /**
     * @brief Constructor
     * @param parent the parent frame
     * @param endMode the mode of end of the dialog once all tasks are finished
     * @param tasks the tasks to run
     */
    public TaskDialog(final JFrame parent, final EndMode endMode, final Task... tasks) {
        super(parent, Resource.getLabel("taches_en_cours") + "...", true);
        this.tasks = tasks;
        this.currentTaskIndex = -1;
        this.stopped = false;
        this.mainList = new List();
        this.lastSelectedBox = null;
        
        final JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);
        
        final JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.setBorder(null);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        
        final JPanel subSouthPanel = new JPanel(new BorderLayout());
        subSouthPanel.setBorder(null);
        southPanel.add(subSouthPanel, BorderLayout.CENTER);
        
        buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        subSouthPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        stopButton = new JButton(Resource.getLabel("stopper"));
        buttonPanel.add(stopButton);
        stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The flag is set before the task is asked to stop, so the loop sees it when the
                // task finishes and breaks instead of starting the next task.
                stopped = true;
                if (currentTaskIndex != -1) {
                    tasks[currentTaskIndex].stop();
                }
                // Outside ALWAYS_KEEP_OPENED, stopping also closes the window, after releasing the
                // panel currently shown in the info panel.
                if (endMode != EndMode.ALWAYS_KEEP_OPENED) {
                    ((AbstractBoxSelectionActionAssociatedPanel)infoPanel.getComponent(0)).disposePanel();
                    dispose();
                }
            }
        });
        
        closeButton = new JButton(Resource.getLabel("fermer"));
        // Only ALWAYS_KEEP_OPENED shows the close button from the start; CLOSE_IF_NOT_IN_ERROR
        // adds it later, and only when a task ended on error.
        if (endMode == EndMode.ALWAYS_KEEP_OPENED) {
            buttonPanel.add(closeButton);
        }
        // Stays disabled until the task loop ends.
        closeButton.setEnabled(false);
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                ((AbstractBoxSelectionActionAssociatedPanel)infoPanel.getComponent(0)).disposePanel();
                dispose();
            }
        });
        
        // Starts selected (hooked to the end of the list) but stays hidden until a vertical
        // scrollbar appears.
        hookButton = new JToggleButton(getHookButtonIcon(), true);
        hookButton.setToolTipText(Resource.getLabel("accrocher_fin_liste"));
        hookButton.setVisible(false);
        hookButton.setPreferredSize(new Dimension(25, 25));
        hookButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                if (hookButton.isSelected()) {
                    // The scroll is deferred to a later event cycle so it uses the component's
                    // laid-out height; a 20x20 rectangle starting 10 px above the bottom edge
                    // brings the end of the list into view.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            drawComponent.scrollRectToVisible(new Rectangle((new Point(0, drawComponent.getHeight() - 10)), new Dimension(20, 20)));
                        }
                    });
                }
            }
        });
        
        final JPanel hookPanel = new JPanel();
        hookPanel.setPreferredSize(new Dimension(30, 40));
        hookPanel.setBorder(null);
        hookPanel.add(hookButton);
        southPanel.add(hookPanel, BorderLayout.EAST);
        
        drawComponent = new JComponent() {
            @Override
            protected void paintComponent(final Graphics g) {
                super.paintComponent(g);
                final Graphics2D g2d = (Graphics2D)g;
                // Remembered so getPreferredSize and click hit-testing use the same metrics as
                // this paint.
                fontRenderContext = g2d.getFontRenderContext();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
                // The list is drawn with a 10 px margin, which is why the preferred size adds 20
                // to each side; for example, a 300x200 list gives a 320x220 component.
                mainList.paint(g2d, new Point(10, 10));
            }
            
            @Override
            public Dimension getPreferredSize() {
                final Dimension dimensions = mainList.getDimensions(fontRenderContext);
                return new Dimension(dimensions.width + 20, dimensions.height + 20);
            }
        };
        // The task loop calls revalidate on every poll. Once layout has run, the hook button is
        // shown only while the vertical scrollbar is visible. If the button is hooked, the view is
        // scrolled to the bottom in a further deferred step, so that it uses the new height.
        drawScrollPane = new JScrollPane(drawComponent) {
            @Override
            public void revalidate() {
                super.revalidate();
                // Guards calls made while the scroll pane has no vertical scrollbar yet.
                if (getVerticalScrollBar() != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            hookButton.setVisible(getVerticalScrollBar().isVisible());
                            if (hookButton.isSelected()) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        drawComponent.scrollRectToVisible(new Rectangle((new Point(0, drawComponent.getHeight() - 10)), new Dimension(20, 20)));
                                    }
                                });
                            }
                            ((JPanel)hookButton.getParent()).revalidate();
                        }
                    });
                }
            }
        };
        // One wheel notch or arrow click scrolls 15 px.
        drawScrollPane.getVerticalScrollBar().setUnitIncrement(15);
        final MouseAdapter mouseAdapter = new MouseAdapter() {
            // Any wheel movement or press on the pane or its scrollbar unhooks the view, so
            // auto-scrolling does not fight the user.
            private synchronized void action() {
                if (hookButton.isSelected()) {
                    hookButton.setSelected(false);
                    hookButton.repaint();
                }
            }
            
            @Override
            public void mouseWheelMoved(final MouseWheelEvent e) {
                action();
            }
            
            @Override
            public void mousePressed(final MouseEvent e) {
                action();
            }
            
            @Override
            public synchronized void mouseReleased(final MouseEvent e) {
                // Only left-button releases on the pane itself select a box; the scrollbar shares
                // this listener but its events have the scrollbar as their component.
                if (SwingUtilities.isLeftMouseButton(e) && ((e.getComponent()) instanceof JScrollPane)) {
                    if (lastSelectedBox != null) {
                        lastSelectedBox.setSelected(false);
                    }
                    // Event coordinates are relative to the pane, so the viewport position is
                    // added; a click at (50, 40) with the view scrolled to y = 300 is looked up at
                    // (50, 340).
                    lastSelectedBox = mainList.getBoxAt(new Point(e.getX() + drawScrollPane.getViewport().getViewPosition().x, e.getY() + drawScrollPane.getViewport().getViewPosition().y), fontRenderContext);
                    if (lastSelectedBox != null) {
                        lastSelectedBox.setSelected(true);
                        ((AbstractBoxSelectionActionAssociatedPanel)infoPanel.getComponent(0)).disposePanel();
                        infoPanel.remove(0);
                        infoPanel.add(lastSelectedBox.getBoxSelectionAction().getAssociatedPanel());
                        infoPanel.revalidate();
                        // The action runs in a later event cycle, after this handler returns, and
                        // any exception it throws is discarded.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    lastSelectedBox.getBoxSelectionAction().action();
                                } catch (final Exception e) { }
                            }
                        });
                    }
                    else {
                        ((AbstractBoxSelectionActionAssociatedPanel)infoPanel.getComponent(0)).disposePanel();
                        infoPanel.remove(0);
                        infoPanel.add(new EmptyPanel());
                        infoPanel.revalidate();
                    }
                    // Repaints so the change in selection highlight shows.
                    drawComponent.repaint();
                }
            }
        };
        // The same adapter also goes on the vertical scrollbar so that pressing it unhooks the
        // view, and is added as a wheel listener for wheel unhooking.
        drawScrollPane.addMouseListener(mouseAdapter);
        drawScrollPane.getVerticalScrollBar().addMouseListener(mouseAdapter);
        drawScrollPane.addMouseWheelListener(mouseAdapter);
        // A 1x1 grid makes the scroll pane fill the centre, with a 5 px margin.
        final JPanel tempPanel = new JPanel(new GridLayout(1, 1));
        tempPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        tempPanel.add(drawScrollPane);
        mainPanel.add(tempPanel, BorderLayout.CENTER);
        
        // Created in every end mode because the listeners always read its child, but only added to
        // the window for ALWAYS_KEEP_OPENED.
        infoPanel = new JPanel(new GridLayout(1, 1));
        infoPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("informations")));
        infoPanel.setPreferredSize(new Dimension(300, 100));
        infoPanel.add(new EmptyPanel());
        if (endMode == EndMode.ALWAYS_KEEP_OPENED) {
            mainPanel.add(infoPanel, BorderLayout.WEST);
        }
        
        // The extra 300 px of width in ALWAYS_KEEP_OPENED makes room for the info panel.
        setSize(endMode == EndMode.ALWAYS_KEEP_OPENED ? 900 : 600, 600);
        setLocationRelativeTo(getParent());
        setResizable(false);
        // The window's close control does nothing while tasks run; after the loop it is switched
        // to DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        
        (new LoggedThread(this, "taskThread") { @Override public void run2() {
            try {
                boolean onError = false;
                
                currentTaskIndex = 0;
                // Per task: a new whiteboard is bound to the shared list and the task starts on
                // its own thread. It is then polled every 50 ms, and each poll pulls its messages
                // and refreshes the view. After it finishes, one last message update catches
                // output from its final moments, then the whiteboard's ink is dried. An error ends
                // the loop with onError set. A stop ends it without error. Otherwise the next task
                // begins.
                while (currentTaskIndex < tasks.length) {
                    drawScrollPane.revalidate();
                    repaint();
                    final Whiteboard whiteboard = new DefaultWhiteboard(mainList);
                    tasks[currentTaskIndex].setWhiteboard(whiteboard);
                    tasks[currentTaskIndex].updateMessages();
                    (new Thread(tasks[currentTaskIndex], "thread/" + tasks[currentTaskIndex].getClass().getSimpleName())).start();
                    while (! tasks[currentTaskIndex].isFinished()) {
                        drawScrollPane.revalidate();
                        repaint();
                        tasks[currentTaskIndex].updateMessages();
                        Thread.sleep(50);
                    }
                    tasks[currentTaskIndex].updateMessages();
                    whiteboard.dryInk();
                    if (tasks[currentTaskIndex].isOnError()) {
                        onError = true;
                        break;
                    }
                    else if (stopped) {
                        break;
                    }
                    else {
                        ++currentTaskIndex;
                    }
                }
                // Resetting to -1 keeps the stop button from stopping a finished task.
                currentTaskIndex = -1;
                stopped = true;
                
                // Button states and the close operation are changed on the event thread;
                // updateMainFrame runs there too.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.setEnabled(true);
                        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                        stopButton.setEnabled(false);
                        drawScrollPane.revalidate();
                        repaint();
                        updateMainFrame();
                    }
                });
                // Appends the closing line to the list, then marks the list as consumed and sets
                // the finished title.
                mainList.addContent(new Text(Resource.getLabel("toutes_taches_terminees") + ".", Styles.END_STYLE));
                mainList.setConsumed();
                setTitle(Resource.getLabel("taches_terminees"));
                // ALWAYS_CLOSE always disposes, and CLOSE_IF_NOT_IN_ERROR disposes when no task
                // failed. ALWAYS_KEEP_OPENED stays open with its close button already shown.
                if (endMode == EndMode.ALWAYS_CLOSE || (endMode == EndMode.CLOSE_IF_NOT_IN_ERROR && ! onError)) {
                    ((AbstractBoxSelectionActionAssociatedPanel)infoPanel.getComponent(0)).disposePanel();
                    dispose();
                }
                else if (endMode == EndMode.CLOSE_IF_NOT_IN_ERROR && onError) {
                    // On error in CLOSE_IF_NOT_IN_ERROR the close button is added at this point,
                    // so the user can read the failure before closing.
                    buttonPanel.add(closeButton);
                    buttonPanel.revalidate();
                    buttonPanel.repaint();
                }
                
            } catch (final InterruptedException e) { }
        }}).start();
        // The dialog is modal, so this call blocks the constructor until the dialog is disposed;
        // the task thread was started first, so the tasks run during that wait.
        setVisible(true);
    }
    
    /**
     * @brief Sets the visibility of the task dialog
     * 
     * @param visible `true` to show, `false` to hide
     */
    @Override
    public void setVisible(final boolean visible) {
        // Any Throwable raised while showing or hiding is logged through the common logger and not
        // rethrown.
        try {
            super.setVisible(visible);
        } catch (final Throwable t) {
            Common.getLogger().error(t, this);
        }
    }
    
    /**
     * @brief Returns an icon used for the so-called "hook button"
     * @return the icon to use
     */
    protected abstract Icon getHookButtonIcon();
    
    /**
     * @brief Updates the main frame of the application
     */
    protected abstract void updateMainFrame();
    
    /**
     * Placeholder shown in the info panel when no box is selected; it asks the user to pick a
     * bubble, and its updatePanel does nothing.
     */
    private static class EmptyPanel extends AbstractBoxSelectionActionAssociatedPanel {
        private EmptyPanel() {
            setLayout(new FlowLayout());
            final JLabel label = new JLabel(Resource.getLabel("veuillez_selectionner_bulle"));
            label.setFont((label.getFont()).deriveFont(Font.ITALIC));
            label.setHorizontalAlignment(SwingConstants.CENTER);
            add(label);
            setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        }
        
        @Override
        public void updatePanel() { }
    }
}
