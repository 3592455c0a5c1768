/*
 * Modal dialog that edits the scale settings of a ScaleParameterable through three tabs, where the
 * selected tab decides the scale choice type. The first tab toggles a set of preset Kutch scales.
 * The third tab edits a manual scale, either typed in a numeric field or picked from preset
 * buttons. Each control writes its change to the ScaleParameterable at once, so closing the dialog
 * only disposes it and there is no separate apply or cancel step.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.common.event.ChangeListenerWithArguments;
import evrilio.talren.business.KutchScale;
import evrilio.talren.business.ScaleChoiceType;
import evrilio.talren.business.ScaleParameterable;
import evrilio.talren.file.Config;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.component.DoubleField;

  public class ScaleParameterDialog extends LoggedDialog{
    
    /**
     * Object edited in place by every control. The tab listener also receives it as its argument.
     */
    private final ScaleParameterable scaleParameterable;
    private final GUIFactory.PJTabbedPane tabbedPane;
    /**
     * One toggle per entry of Config.DEFAULT_DEFAULT_SELECTED_KUTCH_SCALES, in the same order, so
     * index i of the array and of the config match.
     */
    private final JToggleButton[] selectedKutchButtons;
    private final DoubleField manualScaleField;

    /**
     * The dialog is modal and calls setVisible(true) at the end of the constructor, so under
     * Swing's modal rules the constructor does not return until the dialog is closed.
     */
    public ScaleParameterDialog(LoggedDialog parent, String title, final ScaleParameterable scaleParameterable){
      super(parent, title, true);
      this.scaleParameterable = scaleParameterable;
      setResizable(false);
      setSize(500, 250);
      setLocationRelativeTo(parent);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      //---------------- main panel ----------------
      final JPanel mainPanel = new JPanel( new BorderLayout() );
      setContentPane( mainPanel );
      //---------------- bottom button ----------------
      final JPanel buttonPanel = new JPanel();
      mainPanel.add(buttonPanel, BorderLayout.SOUTH);
      final JButton closeButton = new JButton(Resource.getLabel("fermer"));
      closeButton.addActionListener(new ActionListener(){
          @Override
          public void actionPerformed(ActionEvent e) {
            // No values are collected here, because every edit has already been pushed to
            // scaleParameterable.
            ScaleParameterDialog.this.dispose();
          }
        });
      buttonPanel.add(closeButton);
      //---------------- tab panels ----------------
      //- tabbed pane -
      tabbedPane = new GUIFactory.PJTabbedPane();
      mainPanel.add(tabbedPane, BorderLayout.CENTER);
      //- first panel -
      final JPanel firstPanel = new JPanel( new BorderLayout() );
      // The tab icon shows a checked box only when this tab's choice type is the current one. The
      // second and third tabs follow the same rule.
      tabbedPane.addTab(Resource.getLabel("adapter_echelle_kutch"), Image.getIcon((scaleParameterable.getScaleChoiceType() == ScaleChoiceType.AUTOMATICALLY_KUTSCHED_SCALE ? "selected_check_box_icon.png" :"deselected_check_box_icon.png")), firstPanel);
      selectedKutchButtons = new JToggleButton[Config.DEFAULT_DEFAULT_SELECTED_KUTCH_SCALES.length];
      JLabel tempLabel = new JLabel(Resource.getLabel("echelle_adaptera_kutch")+" :");
      tempLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
      firstPanel.add(tempLabel, BorderLayout.NORTH);
      JPanel gridPanel = new JPanel( new GridLayout(3, 6));
      firstPanel.add(gridPanel, BorderLayout.CENTER);
      // A single listener is shared by all toggles. Each click rebuilds the whole selection from
      // the state of every button, not just the one clicked.
      final ActionListener actionListener = new ActionListenerWithArguments(){
          public void actionPerformed(ActionEvent e){
            final List2<KutchScale> list = new SmartList();
            for(int i = 0;i < selectedKutchButtons.length;++i)
              if(selectedKutchButtons[i].isSelected()){
                KutchScale kutchScale = null;
                try{
                  // Recovers the enum constant from the button label by dropping the two-character
                  // "1:" prefix and adding "_". For example, a label "1:500" is looked up as
                  // "_500", and a label with no matching constant makes valueOf throw.
                  kutchScale = KutchScale.valueOf("_"+selectedKutchButtons[i].getText().substring(2));
                }
                catch(IllegalArgumentException illegalArgumentException){
                } // scales that are not enumeration constants are ignored
                if (kutchScale != null)
                  list.add(kutchScale);
              }
            // Replaces the stored selection with the freshly built list, which is empty when no
            // toggle is selected.
            scaleParameterable.setSelectedKutchScales(list.cloneSequence());
          }
        };
      for (int i = 0;i < selectedKutchButtons.length;++i){
        selectedKutchButtons[i] = new JToggleButton("1:"+Config.DEFAULT_DEFAULT_SELECTED_KUTCH_SCALES[i].getStringScale());
        // Initial toggle state mirrors the current selection, so reopening the dialog shows the
        // earlier choices.
        selectedKutchButtons[i].setSelected(scaleParameterable.getSelectedKutchScales().contains2(Config.DEFAULT_DEFAULT_SELECTED_KUTCH_SCALES[i]));
        selectedKutchButtons[i].addActionListener(actionListener);
        final JPanel tempPanel = new JPanel(new GridLayout(1, 1));
        tempPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        tempPanel.add(selectedKutchButtons[i]);
        gridPanel.add(tempPanel);
      }
      //- second panel -
      final JPanel secondPanel = new JPanel( new BorderLayout() );
      tabbedPane.addTab(Resource.getLabel("echelle_automatique"), Image.getIcon((scaleParameterable.getScaleChoiceType() == ScaleChoiceType.OPTIMIZED_SCALE ? "selected_check_box_icon.png" :"deselected_check_box_icon.png")), secondPanel);
      tempLabel = new JLabel(Resource.getLabel("echelle_optimisera")+".");
      tempLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
      secondPanel.add(tempLabel, BorderLayout.NORTH);
      //- third panel -
      final JPanel thirdPanel = new JPanel( new BorderLayout() );
      tabbedPane.addTab(Resource.getLabel("echelle_manuelle"), Image.getIcon((scaleParameterable.getScaleChoiceType() == ScaleChoiceType.MANUAL_SCALE ? "selected_check_box_icon.png" :"deselected_check_box_icon.png")), thirdPanel);
      tempLabel = new JLabel(Resource.getLabel("echelle_specifiee_manuellement")+" :");
      tempLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
      thirdPanel.add(tempLabel, BorderLayout.NORTH);
      final JPanel manualScalePanel = new JPanel(new BorderLayout());
      thirdPanel.add(manualScalePanel, BorderLayout.CENTER);
      // Wide left and right padding keeps the field narrow and centred in the tab.
      manualScalePanel.setBorder(BorderFactory.createEmptyBorder(12, 150, 12, 150));
      tempLabel = new JLabel("1:    ");
      manualScalePanel.add(tempLabel, BorderLayout.WEST);
      // The field reads its value from and writes it to scaleParameterable through this source, so
      // a committed edit changes the manual scale directly.
      manualScaleField = new DoubleField(new DoubleField.DoubleSource(){
          public double getValue(){
            return scaleParameterable.getManualScale();
          }
          public void setValue(double value){
            scaleParameterable.setManualScale(value);
          }
        }, 1., 1.E10, 10., GUIFactory.DECIMAL_FORMATTER_0, null);
      manualScaleField.setPreferredSize(new Dimension(100, 30));
      manualScalePanel.add(manualScaleField, BorderLayout.CENTER);
      final JButton kutchButtons[] = new JButton[Config.DEFAULT_DEFAULT_SELECTED_KUTCH_SCALES.length];
      gridPanel = new JPanel( new GridLayout(3, 6));
      thirdPanel.add(gridPanel, BorderLayout.SOUTH);
      for (int i = 0;i < kutchButtons.length;++i){
        kutchButtons[i] = new JButton("1:"+Config.DEFAULT_DEFAULT_SELECTED_KUTCH_SCALES[i].getStringScale());
        // The preset's scale string is passed as the listener argument, so each button remembers
        // its own value without relying on the loop index.
        kutchButtons[i].addActionListener(new ActionListenerWithArguments(Config.DEFAULT_DEFAULT_SELECTED_KUTCH_SCALES[i].getStringScale()){
            public void actionPerformed(ActionEvent e){
              // Sets the text and commits it, so a preset click updates the manual scale through
              // the field's source just as typing would.
              manualScaleField.setTextAndCommit((String)getArgument(0));
            }
          });
        final JPanel tempPanel = new JPanel(new GridLayout(1, 1));
        tempPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        tempPanel.add(kutchButtons[i]);
        gridPanel.add(tempPanel);
      }
      //---------------- selection of the most appropriate tab ----------------
      tabbedPane.setSelectedIndex((scaleParameterable.getScaleChoiceType() == ScaleChoiceType.AUTOMATICALLY_KUTSCHED_SCALE ? 0 : (scaleParameterable.getScaleChoiceType() == ScaleChoiceType.OPTIMIZED_SCALE ? 1 : 2)));
      //---------------- tab change listener ----------------
      tabbedPane.addChangeListener(new ChangeListenerWithArguments(scaleParameterable){
          // Added only after the initial tab selection is made, so opening the dialog does not
          // rewrite the choice type. Index 0 maps to the Kutch-adapted type, 1 to optimized, and
          // any other index to manual.
          public void stateChanged(ChangeEvent e){
            ((ScaleParameterable)getArgument(0)).setScaleChoiceType(tabbedPane.getSelectedIndex() == 0 ? ScaleChoiceType.AUTOMATICALLY_KUTSCHED_SCALE : (tabbedPane.getSelectedIndex() == 1 ? ScaleChoiceType.OPTIMIZED_SCALE : ScaleChoiceType.MANUAL_SCALE));
            //- icon display -
            tabbedPane.setIconAt(0, Image.getIcon((((ScaleParameterable)getArgument(0)).getScaleChoiceType() == ScaleChoiceType.AUTOMATICALLY_KUTSCHED_SCALE ? "selected_check_box_icon.png" :"deselected_check_box_icon.png")));
            // All three icons are recomputed from the value read back, so exactly one tab shows
            // the checked box after a change.
            tabbedPane.setIconAt(1, Image.getIcon((((ScaleParameterable)getArgument(0)).getScaleChoiceType() == ScaleChoiceType.OPTIMIZED_SCALE ? "selected_check_box_icon.png" :"deselected_check_box_icon.png")));
            tabbedPane.setIconAt(2, Image.getIcon((((ScaleParameterable)getArgument(0)).getScaleChoiceType() == ScaleChoiceType.MANUAL_SCALE ? "selected_check_box_icon.png" :"deselected_check_box_icon.png")));
            // Repaints so the new tab icons appear at once.
            tabbedPane.repaint();
          }
        });
      //---------------- display of the interface ----------------
      setVisible(true);
    }

  }
