/*
 * Four access rights: editing, traversing moves on the board, and playing black or white stones.
 */
package net.calvavio.permission;

/**
 * 編集する、検索する、黒着手、白着手、の権限
 */
public enum Permission{
	EDIT,          // 編集
	TRAVERSE,      // 盤面で前後の指し手を検索
	PLAY_BLACK,    // 着手(黒)
	PLAY_WHITE;     // 着手(白)
	private static Permission[] allValues(){
		return values().clone();
	}
	private static Permission fromName(String name){
		return valueOf(Permission.class, name);
	}
}
