package net.calvavio.sgf.property;

/**
 * ノードを強調表示させるプロパティを表すマーカーインターフェース。
 */
public interface PropertyHighlight {
	// marker interface
}
