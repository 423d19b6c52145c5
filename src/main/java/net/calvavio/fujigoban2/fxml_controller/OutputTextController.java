/*
 * Shows the current board position as text in a TextArea. Japanese output uses
 * UnicodeBoardFormatter and English output uses AsciiBoardRenderer, in a font family and size the
 * user picks. initialize fills the language, coordinate, family and size controls, and setModel
 * stores the GobanModel. updateTextArea rebuilds the text whenever the font or coordinate style
 * changes. setModel does not redraw, so updateTextArea must be called after it for a new model to
 * appear.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;

import net.calvavio.board.AsciiBoardRenderer;
import net.calvavio.board.BoardTextFormatter;
import net.calvavio.board.GobanModel;
import net.calvavio.board.UnicodeBoardFormatter;

public class OutputTextController
  extends AbstractOutputController implements Initializable {

  @FXML private RadioButton mJapanese, mEnglish;      // 出力言語
  @FXML private ChoiceBox<String> mCoordinatesStyle;  // 座標スタイル
  @FXML private ChoiceBox<String> mFontFamily;        // フォントファミリー
  @FXML private ChoiceBox<Integer> mFontSize;          // フォントサイズ

  @FXML private TextArea mTextArea;    // 盤面情報を文字列表示するエリア
  private GobanModel mGobanModel;    // 現在の棋譜位置の碁盤model

  public void initialize(URL location, ResourceBundle resources) {
    // The language must be set first, because initFontFamily reads mJapanese.isSelected to pick
    // its default font.
    initLanguageRadioButton();
    initCoordinates();
    initFontFamily();
    initFontSize();
  }

  private void initLanguageRadioButton() {
    if (isLocaleJapanese())
      mJapanese.setSelected(true);
    else
      mEnglish.setSelected(true);
  }

  private void initFontSize() {
    mFontSize.getItems().addAll(8, 9, 10, 11, 12, 14, 16, 18, 20);
    // Index 5 of the list above is 14, so this index must change if the list of sizes is edited.
    mFontSize.getSelectionModel().select(5);    // 14
    mFontSize.setOnAction(event -> updateTextArea());
  }

  private void initFontFamily() {
    List<String> families = javafx.scene.text.Font.getFamilies();
    String defaultFamily = javafx.scene.text.Font.getDefault().getFamily();

    // The first installed font in the preference list wins; if none of them is installed, the
    // platform default family stays selected.
    if (isLocaleJapanese() && mJapanese.isSelected()) {
      if (families.contains("MS Gothic"))
        defaultFamily = "MS Gothic";
      else if (families.contains("Osaka-Mono"))
        defaultFamily = "Osaka-Mono";
      else if (families.contains("Noto Sans Mono CJK JP"))
        defaultFamily = "Noto Sans Mono CJK JP";
    } else {
      if (families.contains("Consolas"))
        defaultFamily = "Consolas";
      else if (families.contains("Monospaced"))
        defaultFamily = "Monospaced";
    }

    mFontFamily.getItems().addAll(families);
    mFontFamily.getSelectionModel().select(defaultFamily);
    mFontFamily.setOnAction(event -> updateTextArea());
  }

  @FXML public void updateTextArea() {
    // With no model set, the call does nothing and the old text and font remain.
    if (mGobanModel != null) {
      // The board size must be set before the formatter is built from this style.
      getCoordinatesStyle().setBoardSize(mGobanModel.getBoardSize());

      final BoardTextFormatter converter;
      if (mJapanese.isSelected())
        converter = new UnicodeBoardFormatter(mGobanModel, getCoordinatesStyle());
      else
        converter = new AsciiBoardRenderer(mGobanModel, getCoordinatesStyle());

      final String family = mFontFamily.getSelectionModel().getSelectedItem();
      // The Integer choice is unboxed and widened to the double that Font.font takes.
      final double size  = mFontSize.getSelectionModel().getSelectedItem();
      mTextArea.setFont(javafx.scene.text.Font.font(family, size));
      mTextArea.setText(converter.toString());
    }
  }

  @Override
  ChoiceBox<String> getCoordinatesStyleChoiceBox() {
    return mCoordinatesStyle;
  }

  @Override
  void onCoordinatesStyleChanged() {
    updateTextArea();
  }

  public String getText() {
    return mTextArea.getText();
  }

  /**
   * 碁盤の状態をセット
   * @param model 碁盤モデル
   */
  public void setModel(GobanModel model) {
    mGobanModel = model;
  }
}
// end of OutputTextController.java
