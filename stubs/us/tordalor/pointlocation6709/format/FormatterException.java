// Stand-in for the FormatterException class of the us.tordalor.pointlocation6709 library (ISO 6709
// point locations), which no registry serves. Written from this project's callers.
package us.tordalor.pointlocation6709.format;

/**
 * Thrown when a point location cannot be written in the asked form.
 */
public class FormatterException extends Exception {

    private static final long serialVersionUID = 6424386402125283574L;

    public FormatterException(String message) {
        super(message);
    }
}
