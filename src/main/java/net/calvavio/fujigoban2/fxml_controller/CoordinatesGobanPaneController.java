/*
 * Lays out a go board view inside a BorderPane: a central board pane surrounded by four coordinate
 * label strips, kept sized to the window. The strips and the board pane share two DoubleProperty
 * values, mCoordinatesWidth and mCoordinatesHeight, which resize computes and which bindings push
 * into the preferred sizes of the strips, the corner panes and the board pane. setGobanCtrl must
 * run after FXML injection, because it builds the strips and the board from the injected panes.
 * Window size changes, coordinate style changes and board size changes all trigger resize.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import net.calvavio.board.BoardListenerAdapter;
import net.calvavio.coordinates.CoordinatesStyle;
import net.calvavio.coordinates.CoordinatesStyleListener;
import net.calvavio.coordinates.KanjiCoordinates;
import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.components.BoardCanvasPane;
import net.calvavio.fujigoban2.components.GobanCanvasPane;
import net.calvavio.fujigoban2.drawer.ColumnCoordinatesDrawer;
import net.calvavio.fujigoban2.drawer.RowCoordinatesDrawer;

public class CoordinatesGobanPaneController implements Initializable, CoordinatesStyleListener {
	private AbstractGobanController mCtrl;

	private static final double PADDING = 4.0; // padding left/right/over/under coordinates
	private static final String FONT_FAMILY = "Serif";
	private static final double FONT_SIZE_MIN = 9.0;

	/**
	 * Indices into mCoordinates, one per side.
	 */
	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;

	/**
	 * Height-to-width ratio of the board area, set to 1.03 in setGobanCtrl; it also decides
	 * orientation, since the view is landscape when w * 1.03 > h.
	 */
	private double mGobanRatio;
	private final BoardCanvasPane[] mCoordinates = new BoardCanvasPane[4];

	private final DoubleProperty mCoordinatesWidth = new SimpleDoubleProperty(0);
	private final DoubleProperty mCoordinatesHeight = new SimpleDoubleProperty(0);

 	private GobanCanvasPane mGobanPane;

	private CoordinatesStyle mStyle = new KanjiCoordinates();

    @FXML
    public BorderPane mBorderPane;
    @FXML
    public HBox mTopHBox;
    @FXML
    public HBox mBottomHBox;
	@FXML
	public Pane mTopLeftPane;
	@FXML
	public Pane mTopRightPane;
	@FXML
	public Pane mBottomLeftPane;
	@FXML
	public Pane mBottomRightPane;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
        // Responsive layout
        mBorderPane.widthProperty().addListener((observable, oldValue, newValue) -> resize());
        mBorderPane.heightProperty().addListener((observable, oldValue, newValue) -> resize());
        // -1.0 is the JavaFX USE_COMPUTED_SIZE marker, so the maximum width follows the computed
        // size instead of a fixed limit.
        mBorderPane.setMaxWidth(-1.0);
	}

	@Override
    public void coordinatesStyleChanged(CoordinatesStyle style) {
        // A hidden style shrinks the strips to zero size, and a Kanji style changes both padding
        // and font, so the layout must be recomputed and not only repainted.
        mStyle = style;
        for (int i = 0; i < 4; i++) {
            mCoordinates[i].setVisible(isCoordinatesVisible());
            mCoordinates[i].getDrawer().setStyle(style);
        }
        resize();
        repaint();
    }

    public void setGobanCtrl(AbstractGobanController ctrl) {
		mCtrl = ctrl;
		// Strips must exist before initGobanPane, which binds the top and bottom strip widths to
		// the board pane's width.
		initCoordinatesPane();
        mGobanRatio = 1.03;
		initGobanPane();
		mCtrl.addCoordinatesListener(this);
		mCtrl.addModelEventListener(new BoardListenerAdapter() {
			@Override
			public void onBoardSizeChanged(int oldBoardSize, int boardSize) {
				resize();
			}
		});
        resize();
	}

	private void initCoordinatesPane() {
		// horizontal coordinates
		mCoordinates[TOP] = createHCoordinates(Pos.BOTTOM_CENTER);
		mCoordinates[BOTTOM] = createHCoordinates(Pos.TOP_CENTER);
		// vertical coordinates
		mCoordinates[LEFT] = createVCoordinates(Pos.CENTER_RIGHT);
		mCoordinates[RIGHT] = createVCoordinates(Pos.CENTER_LEFT);

		BorderPane.setAlignment(mTopHBox, Pos.CENTER);
		BorderPane.setAlignment(mBottomHBox, Pos.CENTER);
		BorderPane.setAlignment(mCoordinates[LEFT], Pos.CENTER_RIGHT);
		BorderPane.setAlignment(mCoordinates[RIGHT], Pos.CENTER_LEFT);

		mCoordinates[TOP].prefHeightProperty().bind(mCoordinatesHeight);
		mCoordinates[BOTTOM].prefHeightProperty().bind(mCoordinatesHeight);
		mCoordinates[LEFT].prefWidthProperty().bind(mCoordinatesWidth);
		mCoordinates[RIGHT].prefWidthProperty().bind(mCoordinatesWidth);

		mTopLeftPane.prefWidthProperty().bind(mCoordinatesWidth);
		mTopRightPane.prefWidthProperty().bind(mCoordinatesWidth);
		mBottomLeftPane.prefWidthProperty().bind(mCoordinatesWidth);
		mBottomRightPane.prefWidthProperty().bind(mCoordinatesWidth);

		// Double.NEGATIVE_INFINITY is JavaFX USE_PREF_SIZE, so each strip's minimum follows its
		// bound preferred size.
		mCoordinates[TOP].setMinHeight(Double.NEGATIVE_INFINITY);
		mCoordinates[BOTTOM].setMinHeight(Double.NEGATIVE_INFINITY);
		mCoordinates[LEFT].setMinWidth(Double.NEGATIVE_INFINITY);
		mCoordinates[RIGHT].setMinWidth(Double.NEGATIVE_INFINITY);

        // Inserted at index 1, after the child already in the HBox; this add throws if the HBox is
        // empty.
        mTopHBox.getChildren().add(1, mCoordinates[TOP]);
        mBottomHBox.getChildren().add(1, mCoordinates[BOTTOM]);
        mBorderPane.setLeft(mCoordinates[LEFT]);
        mBorderPane.setRight(mCoordinates[RIGHT]);
	}

	private void initGobanPane() {
        mGobanPane = new GobanCanvasPane(mCtrl);

		// The board gets whatever is left after the two side strips, or the top and bottom strips,
		// are subtracted; min and max pinned to pref fix it at exactly that size.
		mGobanPane.prefWidthProperty().bind(mBorderPane.widthProperty().subtract(mCoordinatesWidth).subtract(mCoordinatesWidth));
		mGobanPane.prefHeightProperty().bind(mBorderPane.heightProperty().subtract(mCoordinatesHeight).subtract(mCoordinatesHeight));
		mGobanPane.setMinWidth(Double.NEGATIVE_INFINITY);
		mGobanPane.setMinHeight(Double.NEGATIVE_INFINITY);
		mGobanPane.setMaxWidth(Double.NEGATIVE_INFINITY);
		mGobanPane.setMaxHeight(Double.NEGATIVE_INFINITY);

        mBorderPane.setCenter(mGobanPane);

		mCoordinates[TOP].prefWidthProperty().bind(mGobanPane.widthProperty());
		mCoordinates[BOTTOM].prefWidthProperty().bind(mGobanPane.widthProperty());
	}

	private void resize() {
        double w = mBorderPane.getWidth();
		double h = mBorderPane.getHeight();

        // Skips the pass while the pane has not been laid out yet and still has zero size.
        if (w < 1 || h < 1) {
        	return;
		}

		paintBackground();

        // Example: w=800, h=600 gives 824 > 600, so landscape. If the label size plus padding is
        // 20, the board area is 560 high and about 543.7 wide, and each side strip is about 128.2
        // wide.
        boolean landscape = w * mGobanRatio > h;
		double coordinatesPaneSize = 0.0;
		if (isCoordinatesVisible()) {
            coordinatesPaneSize = resizeFont(landscape);
        	coordinatesPaneSize += getCoordinatesPadding();
		}

		if (landscape) {
			resizeLandscape(w, h, coordinatesPaneSize);
        } else {
			resizePortrait(w, h, coordinatesPaneSize);
        }
	}

	/**
	 * A Kanji style gets double padding (8.0); any other style gets 4.0.
	 */
	double getCoordinatesPadding() {
    	if (mStyle instanceof KanjiCoordinates) {
    		return PADDING * 2.0;
		} else {
			return PADDING;
		}
    }

	// return length for labels (height if landscape, width if portrait)
    private double resizeFont(boolean landscape) {
		// calculate coordinates pane size
		double diam = Math.min(mBorderPane.getWidth(), mBorderPane.getHeight());
		// The font scales with the shorter side of the pane but never drops below 9: a 400-pixel
		// side gives 8, which is raised to 9.
		double fontSize = Math.max(diam / 50.0, FONT_SIZE_MIN);
		if (mStyle instanceof KanjiCoordinates) {
			fontSize *= 0.9;
		}

        Font fontS = Font.font(FONT_FAMILY, fontSize);
        // Labels are measured with the larger font, so the strip fits the widest glyphs either
        // drawer may use.
        Font fontM = Font.font(FONT_FAMILY, fontSize * 1.2);

        double maxTextLength = 0.0;

        if (isCoordinatesVisible()) {
            Text text;
            // In landscape the labels sit above and below the board, so column label heights are
            // measured; in portrait, row label widths. With a board size of 0 the result is 0.
            for (int i = 1; i <= mCtrl.getBoardSizeValue(); i++) {
                if (landscape) { // coordinates is TOP or BOTTOM
                    text = new Text(mStyle.getColumnLabel(i));
                    text.setFont(fontM);
                    double h = text.getLayoutBounds().getHeight();
                    if (h > maxTextLength) {
                        maxTextLength = h;
                    }
                } else {
                    text = new Text(mStyle.getRowLabel(i));
                    text.setFont(fontM);
                    double w = text.getLayoutBounds().getWidth();
                    if (w > maxTextLength) {
                        maxTextLength = w;
                    }
                }
            }
        }

        // Fonts reach all four drawers even when the strips are hidden, so they are current once
        // the strips become visible again.
        for (int i = 0; i < 4; i++) {
        	mCoordinates[i].getDrawer().setFonts(fontS, fontM);
		}

		return maxTextLength;
	}

    /**
     * The label height fixes the top and bottom strips; the board takes the remaining height, and
     * the side strips absorb the leftover width.
     */
    private void resizeLandscape(double w, double h, double coordinatesPaneHeight) {
    	mCoordinatesHeight.set(coordinatesPaneHeight);

		double boardAreaHeight = h - coordinatesPaneHeight * 2.0;
		double boardAreaWidth = boardAreaHeight / mGobanRatio;
        mCtrl.getBoardContext().layout(boardAreaWidth, boardAreaHeight);

		double sideWidth = (w - boardAreaWidth) / 2.0;
		mCoordinatesWidth.set(sideWidth);
	}

	/**
	 * Example: w=500, h=800 with 20 for the labels gives a board 460 wide and 473.8 high, and top
	 * and bottom strips about 163.1 high.
	 */
	private void resizePortrait(double w, double h, double coordinatesPaneWidth) {
		mCoordinatesWidth.set(coordinatesPaneWidth);
		
		double boardAreaWidth = w - coordinatesPaneWidth * 2.0;
        double boardAreaHeight = boardAreaWidth * mGobanRatio;
        mCtrl.getBoardContext().layout(boardAreaWidth, boardAreaHeight);

		double topHeight = (h - boardAreaHeight) / 2.0;
        mCoordinatesHeight.set(topHeight);
	}

	private BoardCanvasPane createHCoordinates(Pos position) {
		return new BoardCanvasPane(new ColumnCoordinatesDrawer(mCtrl, position));
	}

	private BoardCanvasPane createVCoordinates(Pos position) {
		return new BoardCanvasPane(new RowCoordinatesDrawer(mCtrl, position));
	}

	private boolean isCoordinatesVisible() {
		return mStyle.isVisible();
	}

	public void repaint() {
        paintBackground();
		for (int i = 0; i < 4; i++) {
            // Style and color are read again from the controller here, not from mStyle, so a
            // repaint follows the controller's current settings.
            mCoordinates[i].getDrawer().setStyle(mCtrl.getCoordinatesStyle());
            mCoordinates[i].getDrawer().setColor(mCtrl.getCoordinatesColor());
			mCoordinates[i].getDrawer().redraw();
		}
		mGobanPane.refresh();
	}

	private void paintBackground() {
		String value = "-fx-background-color: " + mCtrl.getCoordinatesBackgroundHex();
		// setStyle replaces the whole inline style; the contains check avoids setting it again on
		// every resize when the color is unchanged.
		if (!mBorderPane.getStyle().contains(value)) {
			mBorderPane.setStyle(value);
		}
	}
}
