package app.event;

/**
 * Base of the app's observer interfaces (app.listener.*): what ObserverCenter keeps and notifies.
 */
public interface ActivityEventListener {
}
