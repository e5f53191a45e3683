/*
 * Declares an empty class with no fields or methods.
 */
package gov.calridor.exchange.systemmanager.socket.ui.local;

public class LocalTransitManagerUI {
}
