package net.calvavio.gtp.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/**
 * ソケット通信でエンジンにリクエストを送るクライアントの基底クラスです。
 */
public abstract class GtpSocketClient implements GtpResponseHandler {

    /**
     * Read chunk size in bytes; a longer reply is gathered over several reads, not cut off.
     */
    private static final int BUFFER_SIZE = 1024;

    private final String host;
    private final int port;

    public GtpSocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Opens a new connection for every request, and try-with-resources closes it before returning,
     * even when reading fails.
     */
    protected final void send(String request) throws IOException {
        try (SocketChannel sock = SocketChannel.open(new InetSocketAddress(getHost(), getPort()))) {
            // コマンドを送る
            ByteBuffer buf = ByteBuffer.wrap(request.getBytes(StandardCharsets.UTF_8));
            sock.write(buf);
            // ソケットの出力側を閉じる
            sock.shutdownOutput();
            // 応答を読み込む
            readResponse(sock);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void readResponse(SocketChannel sock) throws IOException, InterruptedException {
        ByteBuffer buf = ByteBuffer.allocate(BUFFER_SIZE);
        StringBuilder sb = new StringBuilder();
        // Loops until the peer closes its side and read returns -1.
        while (sock.read(buf) > 0) {
            // flip makes decode see only the bytes just read; clear then empties the buffer for
            // the next read.
            buf.flip();
            sb.append(StandardCharsets.UTF_8.decode(buf).toString());
            buf.clear();
        }

        onResponse(sb.toString());
    }

    private String getHost() {
        return host;
    }

    private int getPort() {
        return port;
    }

    /**
     * Called once per send, on the sending thread, with the whole reply text.
     */
    protected abstract void onResponse(String response) throws InterruptedException;
}
