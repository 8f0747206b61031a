/*
 * Adds no methods, so implementers supply only the onUpdate inherited from UpdateListener.
 */
package app.listener;

public interface ExtraUpdateListener extends UpdateListener {
}
