/*
 * Adds to the read-only distributed load setters flagging whether each coordinate of its two
 * points was entered.
 */
package evrilio.talren.business;

public interface DistributedLoad extends ReadOnlyDistributedLoad, Load
{
    public void setPoint1XEntered(boolean pointXEntered);

    public void setPoint1YEntered(boolean pointYEntered);

    public void setPoint2XEntered(boolean pointXEntered);

    public void setPoint2YEntered(boolean pointYEntered);
}
