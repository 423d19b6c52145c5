/*
 * Sends one raw GTP command per socket connection and returns the reply text, which onResponse
 * hands back through a one-slot queue.
 */
package net.calvavio.gtp.socket;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * ソケット通信による単発コマンドを実行します。
 * コンストラクタにホストアドレスとポートを指定し、
 * {@link #execute(String)}を使ってエンジンにコマンドを送ります。
 * バッチモードとは異なり、GTPコマンドをそのまま送ります。
 * 対応しているGTPコマンドのみ送ってください。
 */
public final class GtpSingleClient extends GtpSocketClient {

    private final BlockingQueue<String> responses = new ArrayBlockingQueue<>(1);

    private GtpSingleClient(String host, int port) {
        super(host, port);
    }

    @Override
    protected final void onResponse(String line) throws InterruptedException {
        responses.put(line);
    }

    /**
     * GTPコマンド一つを送ります。
     * @param command GTPコマンド
     * @return エンジンの応答
     * @throws IOException 通信エラー
     */
    private String execute(String command) throws IOException {
        try {
            send(command);
            // Does not wait: onResponse has already queued the reply during send.
            return responses.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // On interrupt the caller gets the string ? instead of an exception.
            return "?";
        }
    }
}
