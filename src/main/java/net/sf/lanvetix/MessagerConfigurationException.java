/*
 * Unchecked exception for failures in setting up messagers or factories; each constructor only
 * passes its message and cause to RuntimeException.
 */
package net.sf.lanvetix;

public class MessagerConfigurationException extends RuntimeException {
  public MessagerConfigurationException() {
    super();
  }

  public MessagerConfigurationException(String message) {
    super(message);
  }

  public MessagerConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }

  public MessagerConfigurationException(Throwable cause) {
    super(cause);
  }
}
