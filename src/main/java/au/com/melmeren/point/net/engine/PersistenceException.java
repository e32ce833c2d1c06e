/*
 * A checked exception, so Java callers must catch or declare it; it carries only a message.
 */
package au.com.melmeren.point.net.engine;

/**
 * Thrown when PointDatabase fails to store a row.
 */
class PersistenceException extends Exception {
    PersistenceException(String message) {
        super(message);
    }
}
