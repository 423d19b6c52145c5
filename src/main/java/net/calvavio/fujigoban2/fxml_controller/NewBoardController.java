/*
 * Backs the new-board dialog. It fills the size and handicap choices with defaults of 19 and 0,
 * and hands the entered names, size, handicap and komi to whoever reads its getters.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

public class NewBoardController implements Initializable {
	@FXML
	private TextField mBlack;
	@FXML
	private TextField mWhite;
	@FXML
	private TextField mKomi;
	@FXML
	private ComboBox<Integer> mBoardSize;
	@FXML
	private ComboBox<Integer> mHandicap;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		mBoardSize.setItems(FXCollections.observableArrayList(4, 5, 6, 7, 9, 13, 15, 19));
		mHandicap.setItems(FXCollections.observableArrayList(0));
		final ObservableList<Integer> items = mHandicap.getItems();
		// Handicap choices are 0 and then 2 to 9; 1 is never offered.
		for (int i = 2; i <= 9; i++) {
			items.add(i);
		}
		mBoardSize.getSelectionModel().select(Integer.valueOf(19));
		mHandicap.getSelectionModel().select(0);
		
		// Komi becomes 0 on a handicap change only if its text is exactly "6.5"; "6.50" or any
		// other value is kept.
		mHandicap.valueProperty().addListener((observable, oldValue, newValue) -> {
			//コミが6.5の時だけ0にリセットする
			if (mKomi.getText().equals("6.5")) mKomi.setText("0");
		});
	}

	public String getBlack() {
		return mBlack.getText();
	}

	public String getWhite() {
		return mWhite.getText();
	}

	public int getBoardSize() {
		// Unboxes the selected size; initialize selects 19, so there is a value unless the
		// selection is cleared.
		return mBoardSize.getSelectionModel().getSelectedItem();
	}

	public int getHandicap() {
		return mHandicap.getSelectionModel().getSelectedItem();
	}

	/**
	 * The text must use '.'. For example, "7" gives "7.0", in any locale.
	 * Empty or unparsable text gives "6.5".
	 */
	public String getKomi() {
		try {
			float value = Float.parseFloat(mKomi.getText());
			// %1.1f rounds to one decimal, so "5.56" gives "5.6".
			return String.format(Locale.ROOT, "%1.1f", value);
		} catch (NumberFormatException e) {
		}
		return "6.5";
	}
}
