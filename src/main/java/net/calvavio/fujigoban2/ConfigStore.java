/*
 * Provides one shared JSON configuration that is fetched on first request and then cached.
 * getConfig creates the config directory under the user's home, downloads the file named by the
 * config.json resource string into it, reads it back and parses it. The method is synchronized so
 * concurrent first calls do not download twice.
 */
package net.calvavio.fujigoban2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidParameterException;

import org.json.JSONObject;

public final class ConfigStore {
	
	private static final ConfigStore INSTANCE = new ConfigStore();
	private static final Path CONFIG_PATH = Paths.get(System.getProperty("user.home"),
			AppConstants.FUJIGOBAN, "config.json");
	
	private JSONObject config;
	
	public static ConfigStore getInstance() {
		return INSTANCE;
	}
	
	private ConfigStore() {
	
	}
	
	public final synchronized JSONObject getConfig() throws IOException {
		if (CONFIG_PATH == null)
			throw new InvalidParameterException();
		
		Path parent = CONFIG_PATH.getParent();
		
		if (config == null && parent != null) {
			Files.createDirectories(parent);
			
			Downloader2 downloader = Downloader2.getInstance();
			// Timeout argument is 1000*10 = 10000. If any step up to the parse throws, config
			// stays null and the next call repeats the whole sequence.
			downloader.downloadWithTimeout(Resources.getString("config.json"), CONFIG_PATH, 1000*10);

			String content = String.join("\n", Files.readAllLines(CONFIG_PATH));
			config = new JSONObject(content);
		}
		return config;
	}
}
