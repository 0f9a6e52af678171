/*
 * Unchecked error for a property that cannot be read or described; callers need not catch it
 * despite the declared throws.
 */
package net.sf.lanvetix.desc;

public class NotDescribableException extends RuntimeException {

    public NotDescribableException() {
        super();
    }

    public NotDescribableException(String message) {
        super(message);
    }

    public NotDescribableException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotDescribableException(Throwable cause) {
        super(cause);
    }

}
