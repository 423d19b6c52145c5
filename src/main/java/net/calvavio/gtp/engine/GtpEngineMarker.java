package net.calvavio.gtp.engine;

/**
 * マーカーインターフェイスです。
 */
public interface GtpEngineMarker {
}
