/*
 * Opens a new socket connection for every request. send writes the whole request as UTF-8, shuts
 * down the output side to mark its end, and reads until the peer closes. It then hands the decoded
 * text to the subclass's onResponse on the same thread.
 */
package net.calvavio.gtp.socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/**
 * ソケット通信でエンジンにリクエストを送るクライアントの基底クラスです。
 */
public abstract class GtpSocketClient implements GtpResponseHandler {

    /**
     * Size of each read chunk; replies of any length are collected across reads.
     */
    private static final int BUFFER_SIZE = 1024;

    private final String host;
    private final int port;

    public GtpSocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    protected final void send(String request) throws IOException {
        try (SocketChannel sock = SocketChannel.open(new InetSocketAddress(getHost(), getPort()))) {
            // コマンドを送る
            ByteBuffer buf = ByteBuffer.wrap(request.getBytes(StandardCharsets.UTF_8));
            // A single write is enough because the channel from SocketChannel.open is blocking and
            // writes the whole buffer.
            sock.write(buf);
            // ソケットの出力側を閉じる
            sock.shutdownOutput();
            // 応答を読み込む
            readResponse(sock);
        } catch (InterruptedException e) {
            // An interrupt from onResponse is set on the thread again and reported as
            // InterruptedIOException, so callers only handle IOException.
            Thread.currentThread().interrupt();
            InterruptedIOException ex = new InterruptedIOException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    private void readResponse(SocketChannel sock) throws IOException, InterruptedException {
        ByteBuffer buf = ByteBuffer.allocate(BUFFER_SIZE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (sock.read(buf) > 0) {
            // flip makes the copy see only the bytes just read; clear then empties the buffer for
            // the next read.
            buf.flip();
            bytes.write(buf.array(), 0, buf.limit());
            buf.clear();
        }

        // Decoded once all bytes have arrived, so multi-byte UTF-8 characters split across reads
        // stay intact.
        onResponse(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    private String getHost() {
        return host;
    }

    private int getPort() {
        return port;
    }

    protected abstract void onResponse(String response) throws InterruptedException;
}
