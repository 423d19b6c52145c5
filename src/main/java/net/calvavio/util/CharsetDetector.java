/*
 * Picks a text encoding for a file path or URL string. File extensions are checked first and give
 * Shift_JIS only when the default locale's language is Japanese. Otherwise the string is matched
 * against a fixed list of host name fragments, each tied to UTF-8, Shift_JIS, GB2312, GBK or
 * EUC-KR. A null result means no rule matched and the caller must choose. The class has no fields,
 * so one eagerly created instance serves all callers.
 */
package net.calvavio.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * 
 * エンコード形式検出処理クラス
 * 
 * ファイルの拡張子またはURL中のサイト名より、文字エンコード形式を判定します。
 * 
 */
public final class CharsetDetector {

	private static final CharsetDetector instance = new CharsetDetector();

	/**
	 * @return インスタンス
	 */
	public static CharsetDetector getInstance() {
		return instance;
	}

	/**
	 * コンストラクタ
	 */
	private CharsetDetector() {
	}

	/**
	 * パスの拡張子が日本語系ファイルのもので、かつ日本語ロケールであればCharsetを返す。
	 * 
	 * @param path URL文字列
	 * @return 検出エンコード種別(Charset) 不明の場合はnullを返す
	 */
	private Charset detectFromExtension(String path) {

		Charset ch = null;
		// ロケールによる自動判定
		boolean isLangJa = "ja".equals(Locale.getDefault().getLanguage());
		// Only two spellings per extension are tested: "a.NGF" and "a.ngf" match, but "a.Ngf" does
		// not.
		try {
			// 拡張子による判定
			if (((path.endsWith(".ngf")) || (path.endsWith(".NGF"))) && isLangJa) {
				ch = Charset.forName("Shift_JIS");
			} else if (((path.endsWith(".ugf")) || (path.endsWith(".ugi")) || (path.endsWith(".UGF"))
					|| (path.endsWith(".UGI"))) && isLangJa) {
				ch = Charset.forName("Shift_JIS");
			} else if (((path.endsWith(".gib")) || (path.endsWith(".GIB"))) && isLangJa) {
				ch = Charset.forName("Shift_JIS");
			}
		} catch (Exception e) {
			// A null path ends here: the exception is logged and null is returned.
			Logger.getLogger(this.getClass().getName()).warning(e.getMessage());
		}
		return ch;
	}

	/**
	 * パスを元にCharsetを判定する
	 * 
	 * @param path URL文字列
	 * @return 検出エンコード種別(Charset) 不明の場合はnullを返す
	 */
	public final Charset detectCharset(String path) {

		Charset ch;
		// 拡張子から判定 →あれば以降は不要
		ch = detectFromExtension(path);
		// An extension match wins, so a .gib file under a Japanese locale gets Shift_JIS even on a
		// host listed below as UTF-8.
		if (ch != null) {
			return ch;
		}

		@SuppressWarnings("unused")
		boolean isLangJa = "ja".equals(Locale.getDefault().getLanguage());
		// Fragments are tested in order with contains, so the first one found anywhere in the
		// string decides, including in the path or query part. Later entries are never reached for
		// that string.
		try {
			// 個別パス指定でエンコード種別を指定
			// kihuu.net UTF8
			if (path.contains("kihuu.net"))
				ch = StandardCharsets.UTF_8;
			// kifudepot UTF8
			else if (path.contains("kifudepot"))
				ch = StandardCharsets.UTF_8;
			// gokifu.com UTF-8
			else if (path.contains("gokifu.com"))
				ch = StandardCharsets.UTF_8;
			// sina.com.cn GB2312
			else if (path.contains("sina.com.cn"))
				ch = Charset.forName("GB2312");
			// .tom.com GBK
			else if (path.contains(".tom.com"))
				ch = Charset.forName("GBK");
			// homepages.cwi.nl UTF-8
			else if (path.contains("homepages.cwi.nl"))
				ch = StandardCharsets.UTF_8;
			// go-w.jp UTF8
			else if (path.contains("go-w.jp"))
				ch = StandardCharsets.UTF_8;
			// taikyoku.nihonkiin.or.jp Shift_JIS
			else if (path.contains("taikyoku.nihonkiin.or.jp"))
				ch = Charset.forName("Shift_JIS");
			// pandanet.co.jp Shift_JIS
			else if (path.contains("pandanet.co.jp"))
				ch = Charset.forName("Shift_JIS");
			// deepmind.storage UTF-8
			else if (path.contains("deepmind-media.storage.googleapis.com"))
				ch = StandardCharsets.UTF_8;
			// asahi.com UTF8
			else if (path.contains("asahi.com"))
				ch = StandardCharsets.UTF_8;
			// kisei.yomiuri.co.jp Shift_JIS
			else if (path.contains("kisei.yomiuri.co.jp"))
				ch = Charset.forName("Shift_JIS");
			// igooza.nikkei.co.jp Shift_JIS
			else if (path.contains("igooza.nikkei.co.jp"))
				ch = Charset.forName("Shift_JIS");
			// fujigoban.appspot.com UTF8
			else if (path.contains("fujigoban.appspot.com"))
				ch = StandardCharsets.UTF_8;
			else if (path.contains("kifu-home.example"))
				ch = StandardCharsets.UTF_8;
			// deepmind.com UTF8
			else if (path.contains("deepmind.com"))
				ch = StandardCharsets.UTF_8;
			// waterfire.us UTF-8
			else if (path.contains("waterfire.us"))
				ch = StandardCharsets.UTF_8;

			// eidogo.com UTF-8
			else if (path.contains("eidogo.com"))
				ch = StandardCharsets.UTF_8;

			// xgoo.org UTF8
			else if (path.contains("xgoo.org"))
				ch = StandardCharsets.UTF_8;
			// gokgs.com UTF-8
			else if (path.contains("gokgs.com"))
				ch = StandardCharsets.UTF_8;
			// eurogofed.org UTF-8
			else if (path.contains("eurogofed.org"))
				ch = StandardCharsets.UTF_8;
			else if (path.contains("lifein19x19.com"))
				ch = StandardCharsets.UTF_8;
			// usgo.org UTF-8
			else if (path.contains("usgo.org"))
				ch = StandardCharsets.UTF_8;
			// yss-aya.com UTF-8
			else if (path.contains("yss-aya.com"))
				ch = StandardCharsets.UTF_8;
			// 韓国のサイト
			// kbaduk.com.ne.kr EUC-KR
			else if (path.contains("kbaduk.com.ne.kr"))
				ch = Charset.forName("EUC-KR");
			// 日本のサイト
			// mghappy.com
			else if (path.contains("mghappy.com"))
				ch = Charset.forName(
						"Shift_JIS");
			else if (path.contains("igo-kids.club"))
				ch = Charset
						.forName("Shift_JIS");
			else if (path.contains("go-homepage.example/kifu"))
				ch = Charset
						.forName("Shift_JIS");
		} catch (Exception e) {
			// A null path or a charset name the runtime does not support lands here; the exception
			// is logged and ch stays null.
			Logger.getLogger(this.getClass().getName()).warning(e.getMessage());

		}

		return ch;
	}
}
