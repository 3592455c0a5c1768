package evrilio.talren.gui.wizard;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.DynamicDirectTableModel;
import evrilio.common.model.ReadOnlyDirectTableModel;

/**
 * Modèle d'un tableau d'accélerogramme.
 * 
 */
public class AccelerogramResultTableModel extends ReadOnlyDirectTableModel
    implements DynamicDirectTableModel
{
  /** Valeurs de l'accélerogramme.  */
  private final Sequence<AccelerogramValue> accelerogramValues;

  /** Libellés des colonnes.  */
  private final String[] columnNames = new String[]
  {
    Resource.getLabel("temps_s"),                   //$NON-NLS-1$
    Resource.getLabel("acceleration_ms2"),          //$NON-NLS-1$
    Resource.getLabel("vitesse_relative_ms"),       //$NON-NLS-1$
    Resource.getLabel("deplacement_relatif_m"),     //$NON-NLS-1$
  };

  /** Tooltips des colonnes.  */
  private final String[] tooltips = new String[]
  {
    Resource.getLabel("temps_s_tip"),           //$NON-NLS-1$
    Resource.getLabel("acceleration_ms2_tip"),  //$NON-NLS-1$
    Resource.getLabel("vitesse_relative_ms_tip"), //$NON-NLS-1$
    Resource.getLabel("deplacement_relatif_m_tip"), //$NON-NLS-1$
  };

  /** Symbole des formateurs décimaux à virgule.  */
  public static final DecimalFormatSymbols DEFAULT_SYMBOLS =
      new DecimalFormatSymbols(Locale.FRENCH);

  /** Formateur décimal à virgule de pas de 1E-8.  */
  public static final GUIFactory.SmartNumberFormatter SCIENTIFIC_FORMATTER_00000000E00 =
      new GUIFactory.SmartNumberFormatter(new DecimalFormat("0.00000000E00", //$NON-NLS-1$
          DEFAULT_SYMBOLS));

  /**
   * Crée un {@code AccelerogramResultTableModel}.
   *
   * @param accelerogramValues valeurs de l'accélérogramme
   */
  public AccelerogramResultTableModel(
      Sequence<AccelerogramValue> accelerogramValues)
  {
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
    // Column 0 is time and gets three decimals; acceleration, speed and displacement can span many
    // orders of magnitude and so use the scientific format, e.g. 1,23456789E-04.
    if (columnNames[0].equals(columnName))
      return GUIFactory.DECIMAL_FORMATTER_000;

    // Retourne un formateur à l'ordre de grandeur dans les autres colonnes :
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
    // Any column index other than 0 to 2 falls through to the displacement, so callers must stay
    // within getColumnCount().
    if (columnIndex == 0)
      return accelerogramValues.get(rowIndex).getTime();
    else if (columnIndex == 1)
      return accelerogramValues.get(rowIndex).getAcceleration();
    else if (columnIndex == 2)
      return accelerogramValues.get(rowIndex).getSpeed();
    else
      return accelerogramValues.get(rowIndex).getDisplacement();
  }
}
