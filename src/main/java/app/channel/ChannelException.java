/*
 * Checked exception that carries only a message string, passed up to Exception.
 */
package app.channel;

/**
 * channel exception
 */
public class ChannelException extends Exception {

    public ChannelException(String message) {
        super(message);
    }
}
