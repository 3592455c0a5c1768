package evrilio.talren.gui.print;

/**
 * A printed report: the document a page belongs to once it is linked to it with
 * {@link evrilio.talren.gui.print.page.Page#setReport(Report)}.
 */
public interface Report
{
}
