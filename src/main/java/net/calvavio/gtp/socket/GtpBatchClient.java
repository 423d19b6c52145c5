/*
 * Sends a batch of GTP commands as one JSON request over a socket and turns the JSON reply into
 * command/response pairs. The base class's send reads the whole reply and calls onResponse on the
 * same thread. onResponse parses the reply and puts the list into a one-slot queue, which execute
 * and executeSingle then take from. The reply's log text is kept alongside.
 */
package net.calvavio.gtp.socket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;

import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.GtpData;
import net.calvavio.gtp.GtpExecutionException;
import net.calvavio.gtp.GtpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GtpBatchClient extends GtpSocketClient {

    /**
     * One slot, filled by onResponse inside send and emptied by the take that follows it.
     */
    private final BlockingQueue<List<GtpData>> results = new ArrayBlockingQueue<>(1);

    private String log;

    private GtpBatchClient(String host, int port) {
        super(host, port);
    }

    @Override
    protected final void onResponse(String line) throws InterruptedException {
        // On a malformed reply the JSON error is only logged and the pairs parsed so far are still
        // queued, so the waiting caller is not left blocked.
        List<GtpData> data = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(line);
            JSONArray data2 = json.getJSONArray("data");
            for (int i = 0; i < data2.length(); i++) {
                JSONObject obj = data2.getJSONObject(i);
                data.add(new GtpData(
                        GtpCommand.parse(obj.getString("cmd")),
                        GtpResponse.parse(obj.getString("resp"))));
            }
            // Read after the data, so a reply without a log key still delivers its pairs and
            // leaves the previous log value.
            log = json.getString("log");
        } catch (JSONException e) {
            Logger.getGlobal().warning(e.getMessage());
        }
        results.put(data);
    }

    /**
     * GTPコマンドをまとめて実行します。
     * @param commands GTPコマンド
     * @return コマンドとレスポンスのペア一覧
     * @throws IOException 通信エラー
     */
    private List<GtpData> executeList(List<String> commands) throws IOException {
        return execute(commands.toArray(new String[0]));
    }

    private List<GtpData> execute(String... commands) throws IOException {
        sendRequest(commands);
        try {
            // The list is already queued by the time this take runs, because send has called
            // onResponse.
            return takeResults();
        } catch (InterruptedException e) {
            throw new GtpExecutionException(e);
        }
    }

    private GtpData executeSingle(String command) throws IOException {
        try {
            sendRequest(command);
            List<GtpData> results = takeResults();
            if (!results.isEmpty()) {
                return results.get(0);
            }
            // A reply with no pairs yields null.
            return null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The interrupt is printed but not attached as the exception's cause.
            throw new GtpExecutionException(command + " failed.");
        }
    }

    private String getLog() {
        return log;
    }

    private List<GtpData> takeResults() throws InterruptedException {
        return results.take();
    }

    /**
     * リクエストをJSON形式に変換し、送信します。
     * @param commands GTPコマンド
     * @throws IOException 送信エラー
     */
    private void sendRequest(String... commands) throws IOException {
        JSONObject request = new JSONObject();
        JSONArray data = new JSONArray();
        request.put("name", "ENGINE_NAME");
        request.put("key", "SECRET_KEY");
        request.put("data", data);

        // Each command goes out as an object with a single cmd field in the data array, in the
        // order given.
        for (String cmd : commands) {
            JSONObject obj = new JSONObject();
            obj.put("cmd", cmd);
            data.put(obj);
        }
        send(request.toString());
    }
}
