/*
 * Checked exception taking an optional message; throwing methods must declare it explicitly.
 */
package cu.dsi.as400.mapper.exceptions;

public class TypeUndefinedException extends Exception {

    public TypeUndefinedException() {
        super();
    }

    public TypeUndefinedException(String message) {
        super(message);
    }
}
