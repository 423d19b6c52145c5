/*
 * Empty marker interface implemented by GtpSocketClient.
 */
package net.calvavio.gtp.socket;

public interface GtpResponseHandler {}
