/*
 * Checked exception, with or without a message, that callers must catch or declare.
 */
package cu.dsi.as400.mapper.exceptions;

public class NestedObjectException extends Exception {

    public NestedObjectException() {
        super();
    }

    public NestedObjectException(String message) {
        super(message);
    }
}
