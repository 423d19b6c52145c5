/*
 * Runs the main menu window: four lists (news, tweets, books, videos) filled from JSON fetched in
 * the background, rows that open their link when clicked, and buttons that open homepage sections
 * or board windows. Each list keeps its shown rows and a URL list filled in the same order, so a
 * selected index finds its URL. update starts a list's service only when that list's timestamp is
 * older than its interval. The service uses a cache file younger than that interval, or downloads
 * and caches fresh text, then refills the rows. initialize binds the lists and runs the first
 * update.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import net.calvavio.fujigoban2.Main;
import net.calvavio.fujigoban2.Downloader2;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.computer.ComputerGobanController;
import net.calvavio.fujigoban2.computer.ComputerGobanSceneFactory;
import net.calvavio.fujigoban2.computer.EngineManager;
import net.calvavio.fujigoban2.editor.LocalGobanController;
import net.calvavio.fujigoban2.editor.LocalSceneFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenuController implements Initializable {

	private static final String TWITTER = "https://twitter.com";
	private static final String HOMEPAGE_URL = Resources.getString("homepage");
	private static final String HOMEPAGE_NEWS_URL = HOMEPAGE_URL + "feed.xhtml?v=stream";
	private static final String HOMEPAGE_TWEETS_URL = HOMEPAGE_URL + "tweets.jsp";
	private static final String HOMEPAGE_BOOKS_URL = HOMEPAGE_URL + "android/books.xhtml";
	private static final String HOMEPAGE_YOUTUBE_URL = HOMEPAGE_URL + "youtube.xhtml?l=j";

	private final List<String> mNewsUrls = new ArrayList<>();
	private final List<String> mTweetsUrls = new ArrayList<>();
	private final List<String> mBooksUrls = new ArrayList<>();
	private final List<String> mYouTubesUrls = new ArrayList<>();

	private final ObservableList<String> mNews = FXCollections.observableArrayList();
	private final ObservableList<String> mTweets = FXCollections.observableArrayList();
	private final ObservableList<HBox> mBooks = FXCollections.observableArrayList();
	private final ObservableList<Node> mYouTubes = FXCollections.observableArrayList();
	private long mTweetsUpdateTime;
	private long mNewsUpdateTime;
	private long mBooksUpdateTime;
	private long mYouTubesUpdateTime;

	@FXML
	private ListView<String> mNewsList;

	@FXML
	private ListView<String> mTweetsList;

	@FXML
	private ListView<HBox> mBooksList;

	@FXML
	private ListView<Node> mYouTubesList;

	@FXML
	private Label mVersion;


	@Override
	public void initialize(final URL location, final ResourceBundle resources) {


		mVersion.setText("ver. " + Resources.getString("version"));

		mNewsList.setItems(mNews);
		mNewsList.getStyleClass().add("main-menu-listview");
		// The listener fires only when the index changes, so clicking the already selected row
		// again opens nothing. The index is -1 when the selection is cleared, and openNewsAt
		// ignores that through its bounds check.
		mNewsList.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
			openNewsAt((Integer) newValue);
		});

		mTweetsList.setItems(mTweets);
		mTweetsList.getStyleClass().add("main-menu-listview");
		mTweetsList.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
			openTweetAt((Integer) newValue);
		});

		mBooksList.setItems(mBooks);
		mBooksList.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
			openBookAt((Integer) newValue);
		});

		mYouTubesList.setItems(mYouTubes);
		mYouTubesList.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
			openYouTubeAt((Integer) newValue);
		});

		// Runs the first refresh; all four timestamps start at 0, so every list is loaded now.
		update();

		//engine が生成済みになっているか
		final EngineManager eManager = EngineManager.getInstance();
		eManager.getEngine();
	}

	private void update() {
		// Intervals are in milliseconds. The largest, 23 h = 82,800,000 ms, fits in an int, so the
		// int products do not overflow before widening to long.
		final long TWENTY_THREE_HOURS = 23 * 60 * 60 * 1000;
		final long ONE_HOUR = 60 * 60 * 1000;
		final long ELEVEN_MINUTES = 11 * 60 * 1000;
		final long THREE_HOURS = 3 * 60 * 60 * 1000;

		// 23時間以上経過してたら更新する
		if (mBooksUpdateTime + TWENTY_THREE_HOURS < System.currentTimeMillis()) {
			// The timestamp is set before the fetch starts, so a failed fetch is not retried until
			// the interval has passed again.
			mBooksUpdateTime = System.currentTimeMillis();
			mBooksUrls.clear();
			mBooks.clear();
			// The placeholder row has no matching URL, since mBooksUrls was just cleared, so
			// clicking it opens nothing.
			mBooks.add(new HBox(new Label("Loading...")));
			new UpdateBooksService(TWENTY_THREE_HOURS).start();
		}

		// 1時間以上経過してたら更新する
		if (mNewsUpdateTime + ONE_HOUR < System.currentTimeMillis()) {
			mNewsUpdateTime = System.currentTimeMillis();
			mNewsUrls.clear();
			mNews.clear();
			mNews.add("Loading...");
			new UpdateNewsService(ONE_HOUR).start();
		}

		// 11分以上経過してたら更新する
		if (mTweetsUpdateTime + ELEVEN_MINUTES < System.currentTimeMillis()) {
			mTweetsUpdateTime = System.currentTimeMillis();
			mTweetsUrls.clear();
			mTweets.clear();
			mTweets.add("Loading...");
			new UpdateTweetsService(ELEVEN_MINUTES).start();
		}

		// 3時間以上経過してたら更新する
		if (mYouTubesUpdateTime + THREE_HOURS < System.currentTimeMillis()) {
			mYouTubesUpdateTime = System.currentTimeMillis();
			mYouTubesUrls.clear();
			mYouTubes.clear();
			mYouTubes.add(new Label("Loading..."));
			new UpdateYouTubesService(THREE_HOURS).start();
		}
	}

	/**
	 * ウィンドウにフォーカスが戻った時に、必要なら一覧を更新する。
	 */
	public void onFocus() {
		//初回の更新が済んでいる時だけ更新する
		if(mNewsUpdateTime>0&&mTweetsUpdateTime>0){
			// update checks each of the four intervals itself, so regaining focus also refreshes
			// books and videos whose time has passed.
			update();
		}
	}

	private void openNewsAt(final int index) {
		if (0 <= index && index < mNewsUrls.size()) {
			openUri(URI.create(mNewsUrls.get(index)));
		}
	}

	private void openTweetAt(final int index) {
		if (0 <= index && index < mTweetsUrls.size()) {
			openUri(URI.create(mTweetsUrls.get(index)));
		}
	}

	private void openBookAt(final int index) {
		if (0 <= index && index < mBooksUrls.size()) {
			openUri(URI.create(mBooksUrls.get(index)));
		}
	}

	private void openYouTubeAt(final int index) {
		if (0 <= index && index < mYouTubesUrls.size()) {
			openUri(URI.create(mYouTubesUrls.get(index)));
		}
	}

	@FXML
	private void openNews() {
		openUri(URI.create(HOMEPAGE_NEWS_URL));
	}

	@FXML
	private void openTweets() {
		openUri(URI.create(HOMEPAGE_TWEETS_URL));
	}

	@FXML
	private void openBooks() {
		openUri(URI.create(HOMEPAGE_BOOKS_URL));
	}

	@FXML
	private void openYouTubes() {
		openUri(URI.create(HOMEPAGE_YOUTUBE_URL));
	}

	/**
	 * Every link goes through URI.create first, so a malformed string, including one taken from
	 * the JSON, throws IllegalArgumentException before Main.openUrl is reached.
	 */
	private void openUri(final URI uri) {
		Main.openUrl(uri.toString());
	}

	@FXML
	private void openHomepage() {
		openUri(URI.create(HOMEPAGE_URL));
	}

	@FXML
	private void openLocalBoard() {
		// A new Stage is created on each call, so each click opens another independent board
		// window. setUp runs only after the scene is set and the window is shown.
		final Stage stage = new Stage();
		final LocalGobanController ctrl = new LocalGobanController(stage);
		final LocalSceneFactory fac = ctrl.getLocalFactory();
		stage.setTitle(fac.getTitle());
		stage.setScene(fac.getScene());
		stage.getIcons().add(Resources.loadImage("icon.png"));
		stage.show();
		ctrl.setUp();
	}

	@FXML
	private void openComputerBoard() {
		try {
			final Stage stage = new Stage();
			final ComputerGobanController ctrl = new ComputerGobanController(stage);
			final ComputerGobanSceneFactory fac = ctrl.getComputerSceneFactory();
			stage.setTitle(fac.getTitle());
			stage.setScene(fac.getScene());
			stage.getIcons().add(Resources.loadImage("icon.png"));
			stage.show();
			ctrl.setUp();
		} catch (final IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one JSON document for one list and hands it to updateList. Subclasses give the cache
	 * file name, the URL and how rows are built. Each instance is started once by update, and the
	 * interval passed in is both the refresh period and the maximum cache age.
	 */
	private abstract static class UpdateService extends Service<JSONObject> {
		/**
		 * All services share this directory under the user's home, with one file per getName
		 * value.
		 */
		private static final Path CACHE_DIR = Paths.get(System.getProperty("user.home"),"FujiGoban","cache");
		private final long mInterval;

		public UpdateService(final long interval) {
			mInterval = interval;
		}

		@Override
		protected Task<JSONObject> createTask() {
			return new Task<JSONObject>() {
				@Override
				protected JSONObject call() throws Exception {
					String src;
					if((src=getCache())==null){
						// A download happens only when getCache gives null, meaning the file is
						// missing, too old or unreadable.
						Downloader2 downloader=Downloader2.getInstance();
						//接続タイムアウトは10秒とする。
						src=downloader.readUrl(getUrl(),10000,"UTF-8");
						// Only text that parses as JSON is written to the cache.
						new JSONObject(src);
						// A failure to write the cache is only printed; the downloaded text is
						// still parsed and returned.
						try{
							Files.createDirectories(CACHE_DIR);
							Files.write(getPath(),src.getBytes(StandardCharsets.UTF_8));
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					return new JSONObject(src);
				}
			};
		}
		/**
		 * Gives the cached text only when the file exists and was modified within the interval.
		 * For news, with one hour, a file written 30 minutes ago is used and one written 70
		 * minutes ago is not. Lines are rejoined with \n, which drops any final line break without
		 * affecting JSON parsing.
		 */
		private String getCache(){
			try{
				Path path;
				//読み込み元ファイルがなければnullを返す
				if(!(path=getPath()).toFile().exists()) return null;
				//読み込み元ファイルが古ければnullを返す
				if(path.toFile().lastModified()+mInterval<System.currentTimeMillis()) return null;
				//ファイル読み込み
				return String.join("\n",Files.readAllLines(path,StandardCharsets.UTF_8));
			}catch(Exception e){
				// Any read error is printed and treated like a missing cache, so call downloads
				// instead.
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * Resolves to the file named by getName; for example, "news" gives FujiGoban/cache/news
		 * under the home directory.
		 */
		private Path getPath(){
			return CACHE_DIR.resolve(getName());
		}
		@Override
		protected void succeeded() {
			// getValue is the JSONObject returned by call, and updateList replaces the placeholder
			// row with the parsed rows.
			this.updateList(this.getValue());
			super.succeeded();
		}

		protected abstract String getName();
		protected abstract String getUrl();
		protected abstract void updateList(JSONObject src);
	}

	/**
	 * Books are cached and refreshed every 23 hours. This service has no failed override, so on
	 * failure the "Loading..." row stays.
	 */
	private class UpdateBooksService extends UpdateService {

		public UpdateBooksService(final long interval) {
			super(interval);
		}

		@Override
		protected String getName() {
			return "aws";
		}

		@Override
		protected String getUrl() {
			return HOMEPAGE_URL + "aws/s?i=b";
		}

		@Override
		protected void updateList(final JSONObject obj) {
			mBooks.clear();
			final JSONArray items;
			if ((items = obj.getJSONArray("items")) != null) {
				for (int i = 0; i < items.length(); i++) {
					final JSONObject item = items.getJSONObject(i);
					final String url;
					// optString gives an empty string for a missing key. Items without an image
					// are therefore skipped in both lists, which keeps rows and URLs aligned.
					if ((url = item.optString("mediumImageURL")) != null && !url.isEmpty()) {
						final HBox hbox = createBookNode(item, url);
						mBooks.add(hbox);
						mBooksUrls.add(item.getString("detailPageURL"));
					}
				}
				// A last row links to the homepage's books page, and it is added even when no item
				// had an image.
				final HBox hbox = new HBox();
				hbox.getChildren().add(new Label(Resources.getString("mainMenu.moreOnHomepage")));
				mBooks.add(hbox);
				mBooksUrls.add(HOMEPAGE_BOOKS_URL);
			}
		}

		private HBox createBookNode(final JSONObject item, final String url) {
			final Label title = new Label(item.getString("title"));
			title.setWrapText(true);
			title.getStyleClass().add("new-book-label-title");
			final HBox hbox = new HBox();
			final Image image = new Image(url);
			hbox.getChildren().add(new ImageView(image));
			final VBox vbox = new VBox();
			vbox.getStyleClass().add("new-book-text");
			vbox.getChildren().add(new Label(item.getString("author")));
			vbox.getChildren().add(title);
			vbox.getChildren().add(new Label(item.getString("publicationDate")));
			vbox.getChildren().add(new Label(item.getString("manufacturer")));
			vbox.getChildren().add(new ImageView(Resources.loadImage("amazon_main_menu.png")));
			hbox.getChildren().add(vbox);
			return hbox;
		}
	}

	private class UpdateYouTubesService extends UpdateService {

		private static final int DAYS = 2;

		public UpdateYouTubesService(final long interval) {
			super(interval);
		}

		@Override
		protected String getName() {
			return "youtube";
		}

		@Override
		protected String getUrl() {
			return HOMEPAGE_URL + "yt/s?l=j&o=viewCount&d=" + DAYS;
		}

		@Override
		protected void updateList(final JSONObject obj) {
			mYouTubes.clear();
			final JSONArray items;
			if ((items = obj.getJSONArray("items")) != null) {
				for (int i = 0; i < items.length(); i++) {
					final JSONObject item = items.getJSONObject(i);
					final JSONObject snippet = item.getJSONObject("snippet");
					final String title = snippet.getString("title");
					String published = snippet.getString("publishedAt");
					if (published != null) {
						// For a timestamp in yyyy-MM-ddThh:mm:ss form, this keeps the first 10
						// characters, the yyyy-MM-dd part; shorter values stay whole.
						if (published.length() > 10) {
							published = published.substring(0, 10);
						}
					}
					final JSONObject thumb = snippet.getJSONObject("thumbnails").getJSONObject("default");
					final VBox vbox = new VBox();
					final ImageView image = new ImageView(thumb.getString("url"));
					image.setFitWidth(thumb.getInt("width"));
					image.setFitHeight(thumb.getInt("height"));
					vbox.getChildren().add(image);
					if (published != null) {
						vbox.getChildren().add(new Label(published));
					}
					final Label label = new Label(title);
					label.setMaxWidth(200);
					label.setWrapText(true);
					vbox.getChildren().add(label);
					vbox.getChildren().add(new Separator(Orientation.HORIZONTAL));
					mYouTubes.add(vbox);
					// Each video's URL is built from id.videoId and added right after its row, so
					// the two lists stay aligned.
					final String url = "https://www.youtube.com/watch?v=" + item.getJSONObject("id").getString("videoId");
					mYouTubesUrls.add(url);
				}
				mYouTubes.add(new Label(Resources.getString("mainMenu.moreOnHomepage")));
				mYouTubesUrls.add(HOMEPAGE_YOUTUBE_URL);
			}
		}
		@Override
		protected void failed() {
			// On failure the placeholder is removed and the list is left empty; the URL list was
			// already cleared by update.
			mYouTubes.clear();
			super.failed();
		}
	}

	private class UpdateTweetsService extends UpdateService {
		public UpdateTweetsService(final long interval) {
			super(interval);
		}

		@Override
		protected String getName() {
			return "tweets";
		}

		@Override
		protected String getUrl() {
			return HOMEPAGE_URL + "tweets/get?time=0";
		}

		@Override
		protected void updateList(final JSONObject obj) {
			mTweets.clear();
			final JSONArray items;
			if ((items = obj.getJSONArray("tweets")) != null) {
				for (int i = 0; i < items.length(); i++) {
					final JSONObject item = items.getJSONObject(i);
					// Runs of whitespace, newlines included, become one space, so text "a\n\nb" by
					// name "n" shows as "a b - n" on a single row.
					final String text = (item.getString("text") + " - " + item.getString("name")).replaceAll("\\s+"," ");
					mTweets.add(text);
					// The status link has the form TWITTER/screen_name/status/id, with both fields
					// read as strings.
					final String url = String.format("%s/%s/status/%s", TWITTER, item.getString("screen_name"), item.getString("id"));
					mTweetsUrls.add(url);
				}
				mTweets.add(Resources.getString("mainMenu.moreOnHomepage"));
				mTweetsUrls.add(HOMEPAGE_TWEETS_URL);
			}
		}

		@Override
		protected void failed() {
			mTweets.clear();
			super.failed();
		}
	}

	private class UpdateNewsService extends UpdateService {

		public UpdateNewsService(final long interval) {
			super(interval);
		}

		@Override
		protected String getName() {
			return "news";
		}

		@Override
		protected String getUrl() {
			return HOMEPAGE_URL + "fr?t=0";
		}

		@Override
		protected void updateList(final JSONObject obj) {
			mNews.clear();
			final JSONArray items;
			if ((items = obj.getJSONArray("items")) != null) {
				for (int i = 0; i < items.length(); i++) {
					final JSONObject item = items.getJSONObject(i);
					// Only the first word of the feed title is kept, so "Go News Daily" shows as
					// "Go".
					final String feedTitle = item.getString("feedTitle").split("\\s")[0];
					final String text = (item.getString("title") + " - " + feedTitle).replaceAll("\\s+"," ");
					mNews.add(text);
					mNewsUrls.add(item.getString("uri"));
				}
				mNews.add(Resources.getString("mainMenu.moreOnHomepage"));
				mNewsUrls.add(HOMEPAGE_NEWS_URL);
			}
		}

		@Override
		protected void failed() {
			mNews.clear();
			super.failed();
		}
	}
}
