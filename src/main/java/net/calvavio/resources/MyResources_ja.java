/*
 * Supplies Japanese strings for a Japanese locale and falls back to the base MyResources for any
 * key absent here. It covers the same categories as the base table but leaves out the kana and
 * numeral sequences, the result_format regular expressions and fragments, numbers_jp, and the AGA
 * and GOE rule names. Those therefore come from the base class.
 */
package net.calvavio.resources;

import java.util.ListResourceBundle;

/**
 * リソースバンドルローカライズ日本語。
 *
 */
public class MyResources_ja extends ListResourceBundle {
	/**
	 * Key spellings must match the base table exactly. A misspelt key here overrides nothing, and
	 * the base value shows instead.
	 */
	@Override
	protected Object[][] getContents() {
		// Patterns keep the base slots: "%d手目" with 12 gives "12手目", and "コミ%s目" with "6.5" gives
		// "コミ6.5目". Where the base value is empty, as for handicap_moku, this table supplies a
		// word. Pair order differs from the base (result_lose_on_time comes before
		// result_win_by_forfeit), which is harmless because lookup goes by key.
		return new Object[][] {
			{"black","黒"},
			{"white","白"},
			{"playerBlack","黒番"},
			{"playerWhite","白番"},
			{"pass","パス"},
			{"ok","OK"},
			{"cancel","キャンセル"},
			{"moveNumber.format","%d手目"},
			// ノードに対する添え字
			{"annotation.double","非常に"},
			{"nodeAnnotation.N","ノード名"},
			{"nodeAnnotation.DM1","互角"},
			{"nodeAnnotation.DM2","全く互角"},
			{"nodeAnnotation.GB1","黒優勢"},
			{"nodeAnnotation.GB2","黒大優勢"},
			{"nodeAnnotation.GW1","白優勢"},
			{"nodeAnnotation.GW2","白大優勢"},
			{"nodeAnnotation.HO1","重要な局面"},
			{"nodeAnnotation.HO2","非常に重要な局面"},
			{"nodeAnnotation.UC1","形勢不明"},
			{"nodeAnnotation.UC2","全く形勢不明"},
			{"nodeAnnotation.V","目優勢"},
			{"moveAnnotation","着手評価"},
			{"moveAnnotation.BM1","悪手"},
			{"moveAnnotation.BM2","非常に悪手"},
			{"moveAnnotation.DO","疑問手"},
			{"moveAnnotation.IT","興味深い手"},
			{"moveAnnotation.TE1","好手"},
			{"moveAnnotation.TE2","非常に好手"},
			// 情報パネル
			{"timing","残り時間・手数"},
			{"leftTime","残り時間"},
			{"leftMoves","残り必要着手"},
			{"timing.BL","黒残り時間"},
			{"timing.WL","白残り時間"},
			{"timing.OB","黒残り必要着手"},
			{"timing.OW","白残り必要着手"},
			{"timing.BL.format","黒残り時間 %s"},
			{"timing.WL.format","白残り時間 %s"},
			{"timing.OB.format","黒残り必要着手 %d手"},
			{"timing.OW.format","白残り必要着手 %d手"},
			{"time.format.hour","%d時間"},
			{"time.format.min","%d分"},
			{"time.format.sec","%d秒"},
			{"time.format.ms","%s"},
			{"gameInfo.HA.format","%d子局"},
			{"gameInfo.KM.format","コミ%s目"},
			{"situation","形勢"},
			{"situation.points","目数"},
			// ヘルプ
			{"encoding","文字コード"},
			// 例外
			{"exception.IllegalSgfException","文法エラー。SGF形式の棋譜データではありません。"},
			{"exception.MalformedURLException","URLとして認識できません。"},
			{"exception.TooLargeFileException","ファイルサイズが大きすぎます。"},
			{"exception.IOException","入出力エラー"},
			{"exception.msg.NoStartGameTreeParenthesis","GameTree の開始丸括弧がありません。"},
			{"exception.msg.GameTreeIsEmpty","GameTree が空です。GameTree には少なくとも１つのノードが必要です。"},
			{"exception.msg.NoNodeBeginMark","ノード開始記号（;）がありません。"},
			{"exception.msg.NoPropIdent","PropIdent がありません。"},
			{"exception.msg.NoStartPropValueBracket","PropValue の開始角括弧がありません。"},
			{"exception.msg.IllegalProperty","不正なプロパティです。"},
			{"exception.msg.UnsupportedProperty","未対応のプロパティです。"},
			// 段級表記
			{"handicap0","互先"},
			{"handicap1","定先"},
			{"handicap_komi0","コミなし"},
			{"handicap_komidashi","コミ出し"},
			{"handicap_moku","子"},
			{"rank_dan","段"},
			{"rank_kyu","級"},
			{"rank_pro","段（プロ）"},
			{"rank_1","初"},
			{"rank_2","二"},
			{"rank_3","三"},
			{"rank_4","四"},
			{"rank_5","五"},
			{"rank_6","六"},
			{"rank_7","七"},
			{"rank_8","八"},
			{"rank_9","九"},
			{"rank_10","十"},
			// 結果
			{"result_draw","ジゴ"},
			{"result_void","無勝負・引き分け"},
			{"result_unknown","結果不明"},
			{"result_win","勝ち"},
			{"result_win_by_score","%s勝ち"},
			{"result_win_by_resign","中押し勝ち"},
			{"result_win_on_time","時間切れ勝ち"},
			{"result_lose_on_time","時間切れ負け"},
			{"result_win_by_forfeit","反則勝ち"},
			{"result_lose_by_forfeit","反則負け"},
			{"result_editor_score","作り碁"},
			{"result_editor_score_moku","目"},
			{"result_editor_resign","中押し"},
			{"result_editor_time","時間切れ"},
			{"result_editor_forfeit","反則"},
			{"result_black_win","黒勝ち"},
			{"result_white_win","白勝ち"},
			// ルール
			{"rule_Japanese","日本"},
			{"rule_Chinese","中国"},
			{"rule_Taiwan","台湾"},
			{"rule_Korean","韓国"},
			{"rule_NZ","ニュージーランド"},
			// goban
			{"goban_state_converter_moveNumber","%d手目"},
			{"capture","アゲハマ"},
			{"handicap","置石"},
			{"komi","コミ"},
			{"result","結果"},
			{"lastMove","最終手"},
		};
	}
}
