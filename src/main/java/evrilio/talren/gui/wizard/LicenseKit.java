/*
 * Gives access to the selected product and the products available for selection.
 */
package evrilio.talren.gui.wizard;

import evrilio.common.Sequence;
import evrilio.talren.gui.AvailableProduct;

public interface LicenseKit {
    AvailableProduct getSelectedProduct();

    Sequence<AvailableProduct> getAvailableProducts();
}
