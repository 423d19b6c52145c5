/*
 * Fetches the text at a URL through one shared instance, following 301 and 302 redirects by hand
 * and reading the body line by line in the caller's charset. Each hop opens a fresh connection,
 * and the latest redirect target is kept in a field of the shared instance. The result's length in
 * characters is capped.
 */
package net.calvavio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * URL先のテキストを取得する。リダイレクトを追跡し、サイズ上限を超えた場合は例外を送出する。
 * 
 */
public final class Downloader {

	private static final Downloader instance = new Downloader();

	/*
	 * システム依存の改行文字
	 */
	private static final String lineSeparator = System.getProperty("line.separator");

	/**
	 * The limit counts characters, not bytes: 2 * 1024 * 1024 = 2,097,152, including the added
	 * line separators.
	 */
	private int maxSize = 2 * 1024 * 1024;
	private URL currentUrl;

	/**
	 * @return Downloaderインスタンス
	 */
	public static Downloader getInstance() {
		return instance;
	}

	/**
	 * コンストラクタ
	 */
	private Downloader() {
	}

	/**
	 * @param url
	 * @param charset
	 * @return URL先のテキストファイルの内容を文字列で返す
	 * @throws TooLargeFileException
	 * @throws IOException
	 */
	public final String download(URL url, final Charset charset) throws TooLargeFileException, IOException {
		HttpURLConnection conn = null;
		StringBuilder sb = null;
		Set<String> visited = new HashSet<>();
		while (true) {
			// A URL already seen in this call means the redirects form a cycle, so the call fails
			// instead of looping forever.
			if (!visited.add(url.toString())) {
				throw new IOException("IOException: Redirect loop " + url);
			}
			sb = new StringBuilder();
			int retry = 0;
			while (true) {
				try {
					conn = (HttpURLConnection) url.openConnection();
					break;
				} catch (IOException ex) {
					// One first try plus up to three retries, one second apart, before the last
					// IOException is rethrown.
					if (retry++ < 3) {
						// 3回まで1秒間隔でリトライ
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					} else {
						throw ex;
					}
				}
			}

			// 接続・読み込みタイムアウト10秒
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			String ref = url.getProtocol() + "://" + url.getHost() + "/";
			conn.setRequestProperty("Referer", ref);
			// Automatic following is turned off so that every target passes the cycle check above.
			conn.setInstanceFollowRedirects(false); // redirect shall be done manually

			int respCode;
			if ((respCode = conn.getResponseCode()) == 301 || respCode == 302) {
				// The Location value is URL-decoded as UTF-8 and resolved against the current URL,
				// so a relative "/b.sgf" keeps the scheme and host.
				String loc = URLDecoder.decode(conn.getHeaderField("Location"), "UTF-8");
				Logger.getLogger(getClass().getName()).info("Location: " + loc);
				conn.disconnect();
				currentUrl = new URL(url, loc);
				url = currentUrl;
				continue;
			} else if (respCode >= 400) {
				conn.disconnect();
				throw new IOException("IOException: Response " + respCode + " " + url);
			}

			try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset))) {
				String str = null;
				while ((str = in.readLine()) != null) {
					// Every line gets the platform separator, so line endings come out uniform and
					// the text always ends with one.
					sb.append(str).append(lineSeparator);
					// The check runs after each line, so reading stops at the first line that
					// pushes the total over the limit; the finally block still disconnects.
					if (sb.length() > maxSize) {
						throw new TooLargeFileException();
					}
				}
			} finally {
				conn.disconnect();
			}
			break;
		}

		return sb.toString();
	}

	/**
	 * @return サイズ上限値
	 */
	@SuppressWarnings("unused")
	private int getMaxSize() {
		return this.maxSize;
	}

	/**
	 * サイズ上限値を設定する
	 * 
	 * @param maxLength サイズ上限値
	 */
	@SuppressWarnings("unused")
	private void setMaxSize(int maxLength) {
		maxSize = maxLength;
	}

	/**
	 * @return currentUrl
	 */
	@SuppressWarnings("unused")
	private URL getCurrentUrl() {
		return this.currentUrl;
	}

	/*
	 * TooLargeFileException
	 */
	public static class TooLargeFileException extends Exception {

		private static final long serialVersionUID = 1L;
	}

}
