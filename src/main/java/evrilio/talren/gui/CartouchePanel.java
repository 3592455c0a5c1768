/*
 * Status bar panel showing, left to right, a company or licence label, a heap-memory gauge, a
 * background-task progress bar and the latest information message. The constructor starts a thread
 * that refreshes the memory gauge every 914 ms through updateUserExperienceLabel, which update()
 * also calls after setting the company label. Callers push messages through addHistoryLine, which
 * keeps every line in history and shows the newest one. Clicking the info label opens a
 * HistoryWindow listing them all. setTaskInfo takes task progress as a percentage, and it is drawn
 * as a red fill behind the task text.
 */
package evrilio.talren.gui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.GradientManager;
import evrilio.common.List2;
import evrilio.common.LoggedThread;
import evrilio.common.LoggedWindow;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.ValuedColor;
import evrilio.talren.business.VersionType;

public class CartouchePanel extends JPanel {

    // Attributs
    private final JLabel companyNameLabel, userExperienceLabel;
    /**
     * Fractions of the heap maximum, written by updateUserExperienceLabel and read when the memory
     * label paints; for example 256 MB used of 1024 MB gives 0.25.
     */
    private double usedMemoryRatio, committedMemoryRatio;
    /**
     * Level from the previous refresh, compared with the new one so that a log line is written
     * only when the level changes.
     */
    private UserExperience oldUserExperience;
    private final JLabel taskLabel;
    /**
     * Task progress as a 0..1 fraction, clamped by setTaskInfo.
     */
    private double taskRatio;
    private final JLabel infoLabel;
    /**
     * Every message added, in arrival order; read in full whenever a HistoryWindow is built.
     */
    private final List2<HistoryLine> history;
    /**
     * Window currently or last shown, kept so that a second left click hides it instead of opening
     * another.
     */
    private HistoryWindow lastHistoryWindow;
    /**
     * Serialises memory refreshes between the refresher thread and update().
     */
    private final Object lockObject = new Object();

    // Attributs statiques
    private static final GradientManager GRADIENT_MANAGER = new GradientManager(
            new ValuedColor(new Color(0, 0, 255, 60), 0),
            new ValuedColor(new Color(0, 255, 0, 60), 0.5),
            new ValuedColor(new Color(255, 255, 0, 100), 0.8),
            new ValuedColor(new Color(255, 200, 0, 80), 0.9),
            new ValuedColor(new Color(255, 0, 0, 60), 1.0));
    private static final Stroke STROKE_2 = new BasicStroke(2f);
    private static final Color
            COMMITTED_MEMORY_COLOR = new Color(0, 0, 0, 32),
            BACKGROUND_TASK_COLOR = new Color(255, 0, 0, 100);

    /**
     * Constructeur
     */
    public CartouchePanel() {
        super(new BorderLayout());
        final Font typo = new Font("Segoe UI", Font.PLAIN, 11);
        // Border colour is derived from the panel's own background.
        final Color couleur = this.getBackground().darker();
        // Prise en compte de l'expérience utilisateur
        usedMemoryRatio = 0;
        committedMemoryRatio = 0;
        oldUserExperience = UserExperience.EXCELLENT;
        userExperienceLabel = new JLabel() {

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // Painting errors are ignored; the text has already been drawn by
                // super.paintComponent.
                try {
                    final Graphics2D g2d = (Graphics2D) g;
                    // Mémoire utilisée
                    g2d.setColor(GRADIENT_MANAGER.getColorForValue(usedMemoryRatio));
                    // Fill width scales with the used ratio inside a 4 px inset; on a 250 px label
                    // a ratio of 0.25 gives (250 - 8) * 0.25 = 60.5 px.
                    g2d.fill(new Rectangle2D.Double(4, 4, (getWidth() - 8) * usedMemoryRatio, getHeight() - 6));
                    g2d.setColor(COMMITTED_MEMORY_COLOR);
                    g2d.setStroke(STROKE_2);
                    // Short vertical tick at the left edge, from mid-height up to the top, opens
                    // the bracket that marks committed memory.
                    g2d.draw(new Line2D.Double(3, (getHeight() / 2.0) - 2, 3, 3));
                    // Mémoire en cours d'utilisation et en cours d'attribution
                    g2d.draw(new Line2D.Double(5, 3, (getWidth() - 3) * committedMemoryRatio - 2, 3));
                    g2d.draw(new Line2D.Double((getWidth() - 3) * committedMemoryRatio, (getHeight() / 2.0) - 2, (getWidth() - 3) * committedMemoryRatio, 3));
                } catch (Exception e) {
                    // Rien
                }
            }
        };
        userExperienceLabel.setBorder(BorderFactory.createLineBorder(couleur));
        // Equal preferred, minimum and maximum sizes stop BoxLayout from stretching or shrinking
        // the label; the 18 px height matches the panel's own height.
        userExperienceLabel.setPreferredSize(new Dimension(250, 18));
        userExperienceLabel.setMinimumSize(new Dimension(250, 18));
        userExperienceLabel.setMaximumSize(new Dimension(250, 18));
        userExperienceLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        userExperienceLabel.setFont(typo);
        // Prise en compte du nom de la société
        companyNameLabel = new JLabel();
        companyNameLabel.setBorder(BorderFactory.createLineBorder(couleur));
        companyNameLabel.setPreferredSize(new Dimension(200, 18));
        companyNameLabel.setMinimumSize(new Dimension(200, 18));
        companyNameLabel.setMaximumSize(new Dimension(200, 18));
        companyNameLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        companyNameLabel.setFont(typo);
        // Prise en compte des tâches de fond
        taskRatio = 0;
        taskLabel = new JLabel() {

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                try {
                    final Graphics2D g2d = (Graphics2D) g;
                    g2d.setColor(BACKGROUND_TASK_COLOR);
                    // Fill width is the task ratio times the inner width; at 42 % on a 250 px
                    // label it is 246 * 0.42 = 103.32 px.
                    g2d.fill(new Rectangle2D.Double(2.0, 2.0, (getWidth() - 4) * taskRatio, getHeight() - 4));
                } catch (Exception e) {
                    // Rien
                }
            }
        };
        taskLabel.setBorder(BorderFactory.createLineBorder(couleur));
        taskLabel.setPreferredSize(new Dimension(250, 18));
        taskLabel.setMinimumSize(new Dimension(250, 18));
        taskLabel.setMaximumSize(new Dimension(250, 18));
        taskLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        taskLabel.setFont(typo);
        // Prise en compte des informations
        infoLabel = new JLabel();
        infoLabel.setBorder(BorderFactory.createLineBorder(couleur));
        infoLabel.setPreferredSize(new Dimension(500, 18));
        infoLabel.setMinimumSize(new Dimension(500, 18));
        infoLabel.setMaximumSize(new Dimension(500, 18));
        infoLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        infoLabel.setFont(typo);
        infoLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Left click toggles the history: an open window is hidden, otherwise a new window
                // is built from the current history.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // Historique
                    if (lastHistoryWindow != null && lastHistoryWindow.isVisible()) {
                        lastHistoryWindow.setVisible(false);
                        return;
                    }
                    // Construction de l'historique
                    MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
                    lastHistoryWindow = new HistoryWindow();
                    MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
                } else if (SwingUtilities.isRightMouseButton(e)) {
                    if (lastHistoryWindow != null && lastHistoryWindow.isVisible()) {
                        lastHistoryWindow.setVisible(false);
                    }
                }
            }
        });
        history = new SmartList<HistoryLine>();
        // Construction
        setPreferredSize(new Dimension(10000, 18));
        setMinimumSize(new Dimension(500, 18));
        final JPanel black1 = new JPanel(null);
        black1.setLayout(new BoxLayout(black1, BoxLayout.LINE_AXIS));
        black1.add(companyNameLabel);
        black1.add(Box.createHorizontalStrut(1));
        black1.add(userExperienceLabel);
        final JPanel black2 = new JPanel(null);
        black2.setLayout(new BoxLayout(black2, BoxLayout.LINE_AXIS));
        black2.add(taskLabel);
        black2.add(Box.createHorizontalStrut(1));
        black2.add(infoLabel);
        add(black1, BorderLayout.WEST);
        add(black2, BorderLayout.EAST);
        // Demarrage du raffraichissement de la mémoire
        new LoggedThread((Window) null, "userExperienceRefresher") {

            @Override
            public void run2() {
                try {
                    sleep(5175);
                    while (true) {
                        if (userExperienceLabel.isVisible()) {
                            try {
                                updateUserExperienceLabel();
                                sleep(914);
                            } catch (InterruptedException e) {
                                // Rethrown so the outer handler ends the loop instead of the
                                // generic catch swallowing the interrupt.
                                throw e;
                            } catch (Exception e) {
                                // Rien
                            }
                        } else {
                            sleep(914);
                        }
                    }
                } catch (InterruptedException e) {
                    // Rien
                }
            }
        }.start();
    }

    /**
     * Raffraichissement de l'expérience utilisateur
     */
    private void updateUserExperienceLabel() {
        // Runs both on the refresher thread and from update(), so the lock keeps the two ratios,
        // the label text and oldUserExperience consistent with each other.
        synchronized (lockObject) {
            // Mémoire de la JVM utilisée
            final MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
            final MemoryUsage heapMemoryUsage = memoryBean.getHeapMemoryUsage();
            final long used = heapMemoryUsage.getUsed();
            final long committed = heapMemoryUsage.getCommitted();
            final long max = heapMemoryUsage.getMax();
            // Ratios are taken against the heap maximum; used 256 MB, committed 512 MB and max
            // 1024 MB give 0.25 and 0.5.
            usedMemoryRatio = ((double) used) / max;
            committedMemoryRatio = ((double) committed) / max;
            // Whole megabytes, truncated; the example above gives the suffix " [256/512/1024]".
            final int m1 = (int) (used / 1024.0 / 1024.0);
            final int m2 = (int) (committed / 1024.0 / 1024.0);
            final int m3 = (int) (max / 1024.0 / 1024.0);
            final String complement = " [" + m1 + "/" + m2 + "/" + m3 + "]";
            final UserExperience userExperience = UserExperience.getUserExperience(usedMemoryRatio);
            // Affichage de la qualité de l'expérience utilisateur
            userExperienceLabel.setText("  " + Resource.getLabel("qualite_experience_utilisateur_")
                    + " " + userExperience.toString() + complement);
            // Logs only on a change of level; the logged wording uses fixed bounds on the used
            // ratio: up to 0.5, up to 0.8, up to 0.9, and above that the last wording.
            if (oldUserExperience != userExperience) {
                Common.getLogger().info("La qualité de l'expérience utilisateur passe à " + ((usedMemoryRatio <= 0.5) ? "excellente"
                        : ((usedMemoryRatio <= 0.8) ? "bonne" : ((usedMemoryRatio <= 0.9) ? "moyenne" : "mauvaise"))));
            }
            userExperienceLabel.setToolTipText(Resource.getLabel("memoire_tip", new String[]{"%m1", "" + m1,
                        "%m2", "" + m2, "%m3", "" + m3}));
            userExperienceLabel.repaint();
            // Stored after logging so the next refresh compares against this one.
            oldUserExperience = userExperience;
        }
    }

    /**
     * Ajout d'une ligne d'historique
     *
     * @param historyLines Lignes d'information
     */
    public synchronized void addHistoryLine(HistoryLine... historyLines) {
        // A null array and null entries are skipped; each kept line is stored and shown in turn,
        // so the label ends on the last non-null line.
        if (historyLines != null) {
            for (HistoryLine historyLine : historyLines) {
                if (historyLine != null) {
                    history.add(historyLine);
                    infoLabel.setText("  " + historyLine.toString());
                    Common.getLogger().debug("[History] " + historyLine.getText());
                }
            }
        }
    }

    /**
     * Ajout d'une ligne d'historique
     *
     * @param message Message d'information
     */
    public void addHistoryLine(String message) {
        if (message != null) {
            // Text goes through Tools.convertToPretty before being wrapped; a null message adds
            // nothing.
            addHistoryLine(new HistoryLine(Tools.convertToPretty(message)));
        }
    }

    /**
     * Définition d'une tâche de fond
     *
     * @param taskMessage Nom de la tâche
     * @param taskPercentage Pourcentage de réalisation de la tâche
     */
    public synchronized void setTaskInfo(String taskMessage, double taskPercentage) {
        // A null or empty message clears the text; other text gets the same two-space indent as
        // the other labels.
        taskLabel.setText(((taskMessage == null) || (taskMessage.isEmpty())) ? "" : "  " + taskMessage);
        // Percentage is converted to a 0..1 ratio and clamped: 42 gives 0.42, 150 gives 1, -5
        // gives 0.
        taskRatio = Math.max(0, Math.min(1, taskPercentage / 100.0));
        taskLabel.repaint();
    }

    /**
     * Mise à jour
     */
    public void update() {
        // The evaluation licence takes precedence over any company name; an empty name leaves the
        // label blank.
        if (Launcher.getLastGoodVersionType() == VersionType.EVALUATION) {
            companyNameLabel.setText("  " + Resource.getLabel("licence_evaluation"));
        } else if (Launcher.getLastGoodCompanyName().isEmpty()) {
            companyNameLabel.setText("");
        } else {
            companyNameLabel.setText("  " + Launcher.getLastGoodCompanyName());
        }
        // Refreshes the memory gauge at once instead of waiting for the refresher thread.
        updateUserExperienceLabel();
    }

    /**
     * Historique des lignes d'information
     */
    private class HistoryWindow extends LoggedWindow {

        /**
         * Constructeur
         */
        private HistoryWindow() {
            // Owned by the main frame; lists every history line in a read-only text area and hides
            // itself on focus loss or a right click.
            super(MainFrame.getMainFrame());
            MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
            // Cacher l'historique si la fenêtre perd le focus
            addWindowFocusListener(new WindowAdapter() {

                @Override
                public void windowLostFocus(WindowEvent e) {
                    setVisible(false);
                }
            });
            // Construction de l'IHM
            JPanel mainPanel = new JPanel(new GridLayout(1, 1));
            setContentPane(mainPanel);
            String text = "";
            // One line per entry, oldest first.
            for (HistoryLine historyLine : history) {
                text += historyLine.toString() + "\n";
            }
            final JTextArea list = new JTextArea(text);
            list.setEditable(false);
            list.setFont(new Font("Lucida Console", Font.PLAIN, 12));
            JScrollPane listScrollPane = new JScrollPane(list);
            listScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
            listScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
            // Caret at the end scrolls the area to the newest line.
            list.setCaretPosition(text.length());
            mainPanel.add(listScrollPane);
            list.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    if (SwingUtilities.isRightMouseButton(e)) {
                        setVisible(false);
                    }
                }
            });
            // Position de la fenêtre
            setSize(new Dimension(580, 250));
            // Bottom edge is placed at the info label's top edge: the window is 250 px high, so y
            // moves up by 250. If the window would overrun the screen's right edge, x is pulled
            // left so that it ends exactly at the screen width.
            final Point anchorLocation = infoLabel.getLocationOnScreen();
            anchorLocation.y -= getSize().height;
            final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            if (anchorLocation.x + getSize().width > screenSize.width) {
                anchorLocation.x = screenSize.width - getSize().width;
            }
            setLocation(anchorLocation);
            setVisible(true);
            // Takes focus so that a later loss of focus hides the window through the listener
            // above.
            requestFocus();
        }
    }
}
