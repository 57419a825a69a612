/*
 * Unchecked exception carrying a message and cause, so callers need not declare it.
 */
package br.com.tallezo.connect.exception;

public class BaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
