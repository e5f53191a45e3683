/*
 * Empty marker interface that declares no methods.
 */
package gov.calridor.exchange.server.base;

public interface ReceivePipeline {
}
