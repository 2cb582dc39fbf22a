/*
 * Checked exception with an optional message, so callers must catch or declare it.
 */
package cu.dsi.as400.mapper.exceptions;

public class IncorrectSizeException extends Exception {

    public IncorrectSizeException() {
        super();
    }

    public IncorrectSizeException(String message) {
        super(message);
    }
}
