/*
 * Declares a read and write contract for a single text value.
 */
package impact.contractdetails;

public interface TextHolder {
    String getText();
    void setText(String text);
}
