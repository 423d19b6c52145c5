/*
 * Traditional Chinese overrides, looked up before MyResources_zh and then the base table. Keys
 * absent here, such as the rank names and rule_Japanese, therefore come from the zh table.
 */
package net.calvavio.resources;

import java.util.ListResourceBundle;

/**
 * リソースバンドルローカライズ中国繁体語。
 */
public class MyResources_zh_TW extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		// result_win_by_score formatted with "2.5" gives "2.5勝".
		return new Object[][] {
			{"black","黑"},
			{"white","白"},
			{"pass","虛手"},
			{"result_win","勝"},
			{"result_win_by_score","%s勝"},
			{"result_win_by_resign","中盤勝"},
			{"result_win_on_time","超時勝"},
			{"result_lose_on_time","超時負"},
			{"result_win_by_forfeit","勝 by forfeit"},
			{"result_lose_by_forfeit","負 by forfeit"},
			{"result_editor_score","score"},
			{"result_editor_score_moku",""},
			{"result_editor_resign","中盤"},
			{"result_editor_time","超時"},
			{"result_editor_forfeit","forfeit"},
			{"result_black_win","黑勝"},
			{"result_white_win","白勝"},
			// ルール
			{"rule_Chinese","中國"},
			{"rule_Taiwan","台灣"},
			{"rule_Korean","韓國"},
		};
	}
}
