package evrilio.talren.gui.wizard;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;

/**
 * Modèle d'un tableau d'accélerogramme.
 * 
 */
public class AccelerogramTableModel extends DirectTableModel
{
  /** Valeurs de l'accélerogramme.  */
  private final List2<AccelerogramValue> accelerogramValues;

  /** Libellés des colonnes.  */
  private final String[] columnNames = new String[]
  {
    Resource.getLabel("temps_s"),                   //$NON-NLS-1$
    Resource.getLabel("acceleration_ms2"),          //$NON-NLS-1$
  };

  /** Tooltips des colonnes.  */
  private final String[] tooltips = new String[]
  {
    Resource.getLabel("temps_s_tip"),           //$NON-NLS-1$
    Resource.getLabel("acceleration_ms2_tip"),  //$NON-NLS-1$
  };

  /** Symbole des formateurs décimaux à virgule.  */
  public static final DecimalFormatSymbols DEFAULT_SYMBOLS =
      new DecimalFormatSymbols(Locale.FRENCH);

  /** Formateur décimal à virgule de pas de 1E-8.  */
  public static final GUIFactory.SmartNumberFormatter SCIENTIFIC_FORMATTER_00000000E00 =
      new GUIFactory.SmartNumberFormatter(new DecimalFormat("0.00000000E00", //$NON-NLS-1$
          DEFAULT_SYMBOLS));

  /**
   * Crée un {@code AccelerogramTableModel}.
   *
   * @param accelerogramValues valeurs de l'accélérogramme
   */
  public AccelerogramTableModel(List2<AccelerogramValue> accelerogramValues)
  {
    // The array is the default row, time 0 and acceleration 0, given to the base model.
    super(new Object[] { 0., 0. });
    this.accelerogramValues = accelerogramValues;
  }

  /** {@inheritDoc} */
  @Override
  public String[] getTooltips()
  {
    return tooltips;
  }

  /** {@inheritDoc} */
  @Override
  public Formatter getFormatterFor(String columnName)
  {
    if (columnNames[0].equals(columnName))
      return GUIFactory.DECIMAL_FORMATTER_000;

    // Retourne un formateur à l'ordre de grandeur dans l'autre colonne :
    return SCIENTIFIC_FORMATTER_00000000E00;
  }

  /** {@inheritDoc} */
  @Override
  public String getStringForRow(int rowIndex)
  {
    return ""; // no string for rows
  }

  /** {@inheritDoc} */
  @Override
  public int getRowCount()
  {
    return accelerogramValues.size();
  }

  /** {@inheritDoc} */
  @Override
  public int getColumnCount()
  {
    return columnNames.length;
  }

  /** {@inheritDoc} */
  @Override
  public String getColumnName(int columnIndex)
  {
    return columnNames[columnIndex];
  }

  /** {@inheritDoc} */
  @Override
  public Class<?> getColumnClass(int columnIndex)
  {
    return Double.class;
  }

  /** {@inheritDoc} */
  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    if (columnIndex == 0)
      return accelerogramValues.get(rowIndex).getTime();
    else
      return accelerogramValues.get(rowIndex).getAcceleration();
  }

  /** {@inheritDoc} */
  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    // AccelerogramValue keeps time and acceleration final, so an edit replaces the whole element,
    // copying the unedited field from the old one; speed and displacement of the replaced element
    // are not carried over and restart at 0.
    if (columnIndex == 0)
      accelerogramValues.set(rowIndex,
          new AccelerogramValue(((Double)aValue).doubleValue(),
          accelerogramValues.get(rowIndex).getAcceleration()));
    else
      accelerogramValues.set(rowIndex,
          new AccelerogramValue(accelerogramValues.get(rowIndex).getTime(),
          ((Double)aValue).doubleValue()));

    fireTableModelChanged(
        new int[] { rowIndex, rowIndex, columnIndex });
  }

  /**
   * Ajoute une ligne à la fin du tableau.
   *
   * @param values valeurs de la ligne (temps, accélération)
   * @return les valeurs ajoutées
   */
  public Object[] addRow(Object[] values)
  {
    accelerogramValues.add(new AccelerogramValue(
        ((Double)values[0]).doubleValue(),
        ((Double)values[1]).doubleValue()));

    // Index pairs are the added row twice; the trailing -1, 1 codes are passed unchanged to the
    // base model's change event.
    fireTableModelChanged(new int[] {
        getRowCount() - 1, getRowCount() - 1, -1, 1 });

    return values;
  }

  /** {@inheritDoc} */
  @Override
  public Object[] removeRow(int rowIndex)
  {
    // The event is fired and the row read before removal, so listeners and getRow still see the
    // row at rowIndex.
    fireTableModelChanged(new int[] { rowIndex, rowIndex, -1, -1 });

    Object[] values = getRow(rowIndex);
    accelerogramValues.remove(rowIndex);

    return values;
  }

  /** {@inheritDoc} */
  @Override
  public Sorter<?>[] getAvailableSorters()
  {
    return new Sorter<?>[0];
  }

  /** {@inheritDoc} */
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return true;
  }
}
