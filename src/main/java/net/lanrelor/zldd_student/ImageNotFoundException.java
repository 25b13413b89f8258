/*
 * A checked exception that carries an optional message and nothing else.
 */
package net.lanrelor.zldd_student;

public class ImageNotFoundException extends Exception {
    public ImageNotFoundException() {
        super();
    }

    public ImageNotFoundException(String message) {
        super(message);
    }
}
