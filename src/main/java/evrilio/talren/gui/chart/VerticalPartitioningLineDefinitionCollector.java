package evrilio.talren.gui.chart;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * A collector for {@link VerticalPartitioningLineDefinition}
 */
public class VerticalPartitioningLineDefinitionCollector {

  /**
   * Definitions are kept in insertion order and duplicates are allowed.
   */
  private final List2<VerticalPartitioningLineDefinition> verticalPartitioningLineDefinitions = new SmartList();

  /**
   * Adds a vertical partitioning line definition to the collector
   * 
   * @param verticalPartitioningLineDefinition
   *          the {@link VerticalPartitioningLineDefinition} to add
   * @return an extended {@link VerticalPartitioningLineDefinitionCollector}
   */
  public VerticalPartitioningLineDefinitionCollector addVerticalPartitioningLineDefinition(
      VerticalPartitioningLineDefinition verticalPartitioningLineDefinition) {
    verticalPartitioningLineDefinitions.add(verticalPartitioningLineDefinition);
    // Returning this allows several additions to be chained.
    return this;
  }

  /**
   * @return the collected {@link VerticalPartitioningLineDefinition} as a
   *         {@link Sequence}
   */
  public Sequence<VerticalPartitioningLineDefinition> getVerticalPartitioningLineDefinitions() {
    // A cloned sequence is returned so callers cannot alter the collector's own list through it.
    return verticalPartitioningLineDefinitions.cloneSequence();
  }

}
