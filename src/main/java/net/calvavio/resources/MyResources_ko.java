/*
 * Korean overrides for three keys; every other key falls back to the base table.
 */
package net.calvavio.resources;

import java.util.ListResourceBundle;

/**
 * リソースバンドルローカライズ韓国語。
 */
public class MyResources_ko extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{"black","흑"},
			{"white","백"},
			{"pass","Pass"},
			// TODO 翻訳
		};
	}
}
