/*
 * Supplies the base strings for the application's resource bundle as key/value pairs returned by
 * getContents. ResourceBundle.getBundle uses this class as the last parent for the locale-suffixed
 * subclasses, so any key they omit resolves here. Values include plain labels, printf-style
 * patterns with %d or %s slots, regular expressions for matching result text, and kana and numeral
 * sequences.
 */
package net.calvavio.resources;

import java.util.ListResourceBundle;

/**
 * リソースバンドルのデフォルト値
 *
 */
public class MyResources extends ListResourceBundle {
	/**
	 * ListResourceBundle calls getContents to build its lookup table. Each inner array is a pair
	 * made of a String key and its value, and a null key or value makes loading throw
	 * NullPointerException.
	 */
	@Override
	protected Object[][] getContents() {
		// Worked examples: String.format with "#%d" and 12 gives "#12", and with "%dh" and 2 gives
		// "2h". The regex "^(黒|黑).*(勝|胜)" matches text that starts with 黒 and later contains 勝,
		// such as "黒中押勝". Empty values such as handicap_komidashi are real entries, so getString
		// returns an empty string instead of throwing MissingResourceException. Keys defined only
		// here, such as the result_format entries, numbers_jp and cs_iroha, resolve from this
		// table for all four locale subclasses. Pair order does not matter, because lookup goes by
		// key.
		return new Object[][]{
			{"black", "Black"},
			{"white", "White"},
			{"playerBlack", "Black"},
			{"playerWhite", "White"},
			{"pass", "Pass"},
			{"ok", "OK"},
			{"cancel", "Cancel"},
			{"moveNumber.format", "#%d"},
			// ノードに対する添え字
			{"annotation.double", "very"},
			{"nodeAnnotation.N", "Node name"},
			{"nodeAnnotation.DM1", "Even"},
			{"nodeAnnotation.DM2", "Even for both"},
			{"nodeAnnotation.GB1", "Good for black"},
			{"nodeAnnotation.GB2", "Very good for black"},
			{"nodeAnnotation.GW1", "Good for white"},
			{"nodeAnnotation.GW2", "Very good for white"},
			{"nodeAnnotation.HO1", "Hotspot"},
			{"nodeAnnotation.HO2", "Remarkable hotspot"},
			{"nodeAnnotation.UC1", "Unclear"},
			{"nodeAnnotation.UC2", "Absolutely unclear"},
			{"nodeAnnotation.V", "points ahead"},
			{"moveAnnotation", "Move Annotation"},
			{"moveAnnotation.BM1", "Bad move"},
			{"moveAnnotation.BM2", "Very bad move"},
			{"moveAnnotation.DO", "Doubtful move"},
			{"moveAnnotation.IT", "Interesting move"},
			{"moveAnnotation.TE1", "Good move"},
			{"moveAnnotation.TE2", "Very good move"},
			// 情報パネル
			{"timing", "left time/moves"},
			{"leftTime", "Left time"},
			{"leftMoves", "Left moves"},
			{"timing.BL", "Black left time"},
			{"timing.WL", "White left time"},
			{"timing.OB", "Black left moves"},
			{"timing.OW", "White left moves"},
			{"timing.BL.format", "B left time %s"},
			{"timing.WL.format", "W left time %s"},
			{"timing.OB.format", "B left moves %d"},
			{"timing.OW.format", "W left moves %d"},
			{"time.format.hour", "%dh"},
			{"time.format.min", "%dm"},
			{"time.format.sec", "%ds"},
			{"time.format.ms", "%s"},
			{"gameInfo.HA.format", "Handicap:%d"},
			{"gameInfo.KM.format", "Komi:%s"},
			{"situation", "Situation"},
			{"situation.points", "points"},
			// ヘルプ
			{"encoding", "Encoding"},
			// 例外
			{"exception.IllegalSgfException","IllegalSgfException"},
			{"exception.MalformedURLException","MalformedURLException"},
			{"exception.TooLargeFileException","TooLargeFileException"},
			{"exception.IOException","IOException"},
			{"exception.msg.NoStartGameTreeParenthesis","No start GameTree parenthesis"},
			{"exception.msg.GameTreeIsEmpty","empty GameTree"},
			{"exception.msg.NoNodeBeginMark","no begin node mark (;)"},
			{"exception.msg.NoPropIdent","no PropIdent"},
			{"exception.msg.NoStartPropValueBracket","No start PropValue bracket"},
			{"exception.msg.IllegalProperty","Illegal Property"},
			{"exception.msg.UnsupportedProperty","Unsupported Property"},
			// 碁盤
			{"cs_iroha","いろはにほへとちりぬるをわかよたれそつねならむうゐのおくやまけふこえてあさきゆめみしゑひもせすんイロハニホヘトチリヌルヲワカヨタレソツネナラムウヰノオクヤマケフコエテアサキユメミシヱヒモセス"},
			{"cs_kanji_numbers","〇,一,二,三,四,五,六,七,八,九,十"},
			{"label_type_characters_hiragana","あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをん"},
			{"label_type_characters_iroha","いろはにほへとちりぬるをわかよたれそつねならむうゐのおくやまけふこえてあさきゆめみしゑひもせす"},
			// 段級表記
			{"handicap0","0"},
			{"handicap1","1"},
			{"handicap_komi0","0"},
			{"handicap_komidashi",""},
			{"handicap_moku",""},
			{"numbers_jp","〇一二三四五六七八九"},
			{"rank_dan","d"},
			{"rank_kyu","k"},
			{"rank_pro","p"},
			{"rank_1","1"},
			{"rank_2","2"},
			{"rank_3","3"},
			{"rank_4","4"},
			{"rank_5","5"},
			{"rank_6","6"},
			{"rank_7","7"},
			{"rank_8","8"},
			{"rank_9","9"},
			{"rank_10","10"},
			// 結果
			{"result_draw","draw"},
			{"result_void","void"},
			{"result_unknown","unknown"},
			{"result_win","wins"},
			{"result_win_by_score","wins %s"},
			{"result_win_by_resign","wins by resignation"},
			{"result_win_on_time","wins on time"},
			{"result_win_by_forfeit","wins by forfeit"},
			{"result_lose_by_forfeit","loses by forfeit"},
			{"result_lose_on_time","loses on time"},
			{"result_editor_score","score"},
			{"result_editor_score_moku",""},
			{"result_editor_resign","resign"},
			{"result_editor_time","time"},
			{"result_editor_forfeit","forfeit"},
			{"result_black_win","Black wins"},
			{"result_white_win","White wins"},
			{"result_format_jigo_regex", "(Draw|draw|ジゴ|持碁)"},
			{"result_format_black_win_regex", "^(黒|黑).*(勝|胜)"},
			{"result_format_white_win_regex", "^白.*(勝|胜)"},
			{"result_format_void_regex", "(無勝負|打ち掛け|打ちかけ|打掛)"},
			{"result_format_unknown_regex", "(不明|記録なし|Unknown|unknown)"},
			{"result_format_black_jp","黒"},
			{"result_format_white_jp","白"},
			{"result_format_black_zh","黑"},
			{"result_format_resign_jp","中押"},
			{"result_format_resign_zh","中盘"},
			{"result_format_time_jp","時間"},
			{"result_format_han_moku_jp","半目"},
			{"result_format_moku_han_jp","目半"},
			{"result_format_moku_jp","目"},
			// ルール
			{"rule_Japanese","Japanese"},
			{"rule_Chinese","Chinese"},
			{"rule_Taiwan","Taiwan"},
			{"rule_Korean","Korean"},
			{"rule_AGA","AGA"},
			{"rule_GOE","GOE"},
			{"rule_NZ","NZ"},
			// goban
			{"goban_state_converter_moveNumber","%d"},
			{"capture","Captures"},
			{"handicap","Handicap"},
			{"komi","Komi"},
			{"result","Result"},
			{"lastMove","Last Move"},
		};
	}
}
