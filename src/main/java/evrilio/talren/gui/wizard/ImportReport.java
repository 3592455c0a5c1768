/*
 * Collects ImportMessage objects as they are added and returns them as an array; hasImportMessages
 * lets callers skip reporting when nothing was recorded.
 */
package evrilio.talren.gui.wizard;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.gui.worker.ImportMessage;

public class ImportReport {
    private final List2<ImportMessage> importMessages = new SmartList<>();

    public void addImportMessage(ImportMessage importMessage) {
        this.importMessages.add(importMessage);
    }

    public boolean hasImportMessages() {
        return !importMessages.isEmpty();
    }

    public ImportMessage[] getImportMessages() {
        return importMessages.toArray(new ImportMessage[importMessages.size()]);
    }
}
