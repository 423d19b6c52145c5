package net.calvavio.board;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.calvavio.resources.Res;
import net.calvavio.sgf.property.Property;

/**
 * Holds game information such as players, ranks, teams, copyright, date, event, 
 * game name, comment, opening, overtime, place, result, round, rule, source, time limits, user, handicap, komi, etc.
 * Supports property change notifications and formatting for user-friendly display.
 */
public class GameInfoBean implements Serializable {

	/**
	 * Serial version UID for Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/** Default value for komi if not set. */
	private static final String DEFAULT_KOMI = "6.5";

	/** Property name for the SGF. */
	public static final String PROP_SGF = "sgf";

	/** Property name for the GameInfoBean object. */
	public static final String PROP_GAME_INFO_BEAN = "gameInfoBean";

	/** Property key for annotator. */
	public static final String PROP_ANNOTATOR = "AN";

	/** Property key for black rank. */
	public static final String PROP_BLACK_RANK = "BR";

	/** Property key for black team. */
	public static final String PROP_BLACK_TEAM = "BT";

	/** Property key for copyright. */
	public static final String PROP_COPYRIGHT = "CP";

	/** Property key for date. */
	public static final String PROP_DATE = "DT";

	/** Property key for event. */
	public static final String PROP_EVENT = "EV";

	/** Property key for game name. */
	public static final String PROP_GAME_NAME = "GN";

	/** Property key for game comment. */
	public static final String PROP_GAME_COMMENT = "GC";

	/** Property key for opening. */
	public static final String PROP_OPENING = "ON";

	/** Property key for overtime. */
	public static final String PROP_OVERTIME = "OT";

	/** Property key for black player. */
	public static final String PROP_PLAYER_BLACK = "PB";

	/** Property key for place. */
	public static final String PROP_PLACE = "PC";

	/** Property key for white player. */
	public static final String PROP_PLAYER_WHITE = "PW";

	/** Property key for result. */
	public static final String PROP_RESULT = "RE";

	/** Property key for round. */
	public static final String PROP_ROUND = "RO";

	/** Property key for rule. */
	public static final String PROP_RULE = "RU";

	/** Property key for source. */
	public static final String PROP_SOURCE = "SO";

	/** Property key for time limits. */
	public static final String PROP_TIME_LIMITS = "TM";

	/** Property for time limit hours. */
	public static final String PROP_TIME_LIMITS_HOURS = "timeLimitsHours";

	/** Property for time limit minutes. */
	public static final String PROP_TIME_LIMITS_MINUTES = "timeLimitsMinutes";

	/** Property key for user. */
	public static final String PROP_USER = "US";

	/** Property key for white rank. */
	public static final String PROP_WHITE_RANK = "WR";

	/** Property key for white team. */
	public static final String PROP_WHITE_TEAM = "WT";

	/** Property key for handicap. */
	public static final String PROP_HANDICAP = "HA";

	/** Property key for komi. */
	public static final String PROP_KOMI = "KM";

	/** Property name for number of handicap. */
	public static final String PROP_NUM_OF_HANDICAP = "numberOfHandicap";

	/** Property name for handicap selected. */
	public static final String PROP_HANDICAP_SELECTED = "handicapSelected";

	/** Property name for formatted black rank. */
	public static final String PROP_FORMATTED_BLACK_RANK = "formattedBlackRank";

	/** Property name for formatted white rank. */
	public static final String PROP_FORMATTED_WHITE_RANK = "formattedWhiteRank";

	/** Property name for formatted komi. */
	public static final String PROP_FORMATTED_KOMI = "formattedKomi";

	/** Property name for formatted handicap. */
	public static final String PROP_FORMATTED_HANDICAP = "formattedHandicap";

	/** Property name for formatted result. */
	public static final String PROP_FORMATTED_RESULT = "formattedResult";

	/** Property name for rule elements. */
	public static final String PROP_RULE_ELEMENTS = "ruleElements";

	/** Property name for rule selected. */
	public static final String PROP_RULE_SELECTED = "ruleSelected";

	/** Property name for black rank elements. */
	public static final String PROP_BLACK_RANK_ELEMENTS = "blackRankElements";

	/** Property name for white rank elements. */
	public static final String PROP_WHITE_RANK_ELEMENTS = "whiteRankElements";

	/**
	 * Helper class used to handle changes in bean properties.
	 */
	private final PropertyChangeSupport propertySupport;

	/** Annotator of the game. */
	private String annotator = "";

	/** Black player's rank. */
	private String blackRank = "";

	/** Black player's team. */
	private String blackTeam = "";

	/** Copyright information. */
	private String copyright = "";

	/** Date of the game. */
	private String date = "";

	/** Event name. */
	private String event = "";

	/** Game name. */
	private String gameName = "";

	/** Game comment. */
	private String gameComment = "";

	/** Opening information. */
	private String opening = "";

	/** Overtime information. */
	private String overtime = "";

	/** Black player's name. */
	private String playerBlack = "";

	/** Place of the game. */
	private String place = "";

	/** White player's name. */
	private String playerWhite = "";

	/** Result of the game. */
	private String result = "";

	/** Round of the game. */
	private String round = "";

	/** Rule of the game. */
	private String rule = "";

	/** Source of the game. */
	private String source = "";

	/** Time limits for the game. */
	private String timeLimits = "";

	/** User information. */
	private String user = "";

	/** White player's rank. */
	private String whiteRank = "";

	/** White player's team. */
	private String whiteTeam = "";

	/** Handicap information. */
	private String handicap = "";

	/** Komi value. */
	private String komi = "";

	/** Number of handicap stones. */
	private int nHandicap;

	/** Whether handicap is selected. */
	private boolean handicapSelected;

	/** Time limit hours. */
	private int timeLimitsHours;

	/** Time limit minutes. */
	private int timeLimitsMinutes;

	/** Map of rule keys and values. */
	private Map<String, String> ruleMap;

	/** Map of black rank keys and values. */
	private Map<String, String> blackRankMap;

	/** Map of white rank keys and values. */
	private Map<String, String> whiteRankMap;

	/** List of rule elements. */
	private List<String> ruleElements;

	/** List of black rank elements. */
	private List<String> blackRankElements;

	/** List of white rank elements. */
	private List<String> whiteRankElements;

	/** Currently selected rule. */
	private String ruleSelected;

	/**
	 * Constructor that initializes internal maps and notifies listeners.
	 */
	public GameInfoBean() {
		super();

		// Must exist before the init calls below, which fire changes through it. No listener can
		// be registered yet, so those events reach nobody.
		propertySupport = new PropertyChangeSupport(this);

		initRuleMap();
		initRankMaps();
	}

	/**
	 * Initializes the rule map and notifies listeners.
	 */
	private void initRuleMap() {
		// Insertion order fixes the order of the rule list. Keys are the raw RU values, values the
		// display text from Res.
		ruleMap = new LinkedHashMap<String, String>();
		ruleMap.put("Japanese", Res.getString("rule_Japanese"));
		ruleMap.put("Chinese", Res.getString("rule_Chinese"));
		ruleMap.put("Taiwan", Res.getString("rule_Taiwan"));
		ruleMap.put("Korean", Res.getString("rule_Korean"));
		ruleMap.put("AGA", Res.getString("rule_AGA"));
		ruleMap.put("GOE", Res.getString("rule_GOE"));
		ruleMap.put("NZ", Res.getString("rule_NZ"));
		// This list is a snapshot. getRuleElements rebuilds from ruleMap instead, so rules added
		// later by addRule appear there.
		setRuleElements(new ArrayList<>(ruleMap.values()));
	}

	/**
	 * Initializes the rank maps and notifies listeners.
	 */
	private void initRankMaps() {
		// Each color gets its own copy, so an unknown rank added for one player never shows up in
		// the other player's map.
		blackRankMap = new LinkedHashMap<>(RankFormatter.getInstance().getRanks());
		whiteRankMap = new LinkedHashMap<>(RankFormatter.getInstance().getRanks());
		// These lists are copies taken here. Ranks added later by addBlackRank or addWhiteRank go
		// only into the maps.
		setBlackRankElements(new ArrayList<>(blackRankMap.values()));
		setWhiteRankElements(new ArrayList<>(whiteRankMap.values()));
	}

	/**
	 * Called when the game is changed; resets all fields to default values.
	 */
	public void onGameChanged() {
		setAN("");
		setBR("");
		setBT("");
		setCP("");
		setDT("");
		setEV("");
		setGC("");
		setGN("");
		setHA("");
		setKM("");
		setON("");
		setOT("");
		setPB("");
		setPC("");
		setPW("");
		setRE("");
		setRO("");
		setRU("");
		setSO("");
		setTM("");
		setUS("");
		setWR("");
		setWT("");
		// Runs after setKM(""), so komi ends as DEFAULT_KOMI "6.5", not empty. If handicap is
		// still selected, this also sets HA to "0" for a moment.
		setNumberOfHandicap(0);
		// Must follow setNumberOfHandicap. Clearing the selection empties HA again, and that empty
		// text does not parse, so the count stays 0.
		setHandicapSelected(false);
		setTimeLimitsHours(0);
		setTimeLimitsMinutes(0);
	}

	/**
	 * Finds the key in the given map by its value.
	 *
	 * @param rank The value to find the key for
	 * @param map The map to search in
	 * @return The key corresponding to the value, or the value itself if not found
	 */
	private static String findKeyByValue(String rank, Map<String, String> map) {
		// Linear scan in map order; the first key whose value equals rank wins. rank must be
		// non-null.
		for (String key : map.keySet()) {
			if (rank.equals(map.get(key))) {
				return key;
			}
		}
		// Unmatched display text is used as the raw key, so free-typed ranks pass through
		// unchanged.
		return rank;
	}

	// --------------------
	// Property change utility methods
	// --------------------

	/**
	 * Adds a PropertyChangeListener to listen for changes in this bean.
	 * @param listener the listener to add
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a PropertyChangeListener from this bean.
	 * @param listener the listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.removePropertyChangeListener(listener);
	}

	// --------------------
	// Getters and setters for each property
	// --------------------

	/**
	 * Sets the value of a property by its key.
	 * @param ident the property key
	 * @param value the property value
	 */
	public void set(String ident, String value) {
		// Null or empty identifiers are ignored, as are identifiers that no case below names.
		if ((ident == null) || ident.isEmpty()) {
			return;
		}
		switch (ident) {
			case PROP_ANNOTATOR:
				setAN(value); break;
			case PROP_BLACK_RANK:
				setBR(value); break;
			case PROP_BLACK_TEAM:
				setBT(value); break;
			case PROP_COPYRIGHT:
				setCP(value); break;
			case PROP_DATE:
				setDT(value); break;
			case PROP_EVENT:
				setEV(value); break;
			case PROP_GAME_NAME:
				setGN(value); break;
			case PROP_GAME_COMMENT:
				setGC(value); break;
			case PROP_OPENING:
				setON(value); break;
			case PROP_OVERTIME:
				setOT(value); break;
			case PROP_PLAYER_BLACK:
				setPB(value); break;
			case PROP_PLACE:
				setPC(value); break;
			case PROP_PLAYER_WHITE:
				setPW(value); break;
			case PROP_RESULT:
				setRE(value); break;
			case PROP_ROUND:
				setRO(value); break;
			case PROP_RULE:
				setRU(value); break;
			case PROP_SOURCE:
				setSO(value); break;
			case PROP_TIME_LIMITS:
				setTM(value); break;
			case PROP_USER:
				setUS(value); break;
			case PROP_WHITE_RANK:
				setWR(value); break;
			case PROP_WHITE_TEAM:
				setWT(value); break;
			case PROP_HANDICAP:
				setHA(value); break;
			case PROP_KOMI:
				setKM(value); break;
			default:
				break;
		}
	}

	/**
	 * Sets the game information from a map of properties.
	 * @param map the map of properties, keyed by property identifier
	 */
	public void setGameInfoMap(Map<String, Property<?>> map) {
		// Keys are applied in the map's iteration order, and that order matters because HA adjusts
		// komi. KM "6.5" followed by HA "2" leaves komi "0", while HA before KM keeps the file's
		// komi. Every map value must be non-null.
		for (String key : map.keySet()) {
			set(key, map.get(key).getValueString());
		}
	}

	/**
	 * Returns the annotator of the game.
	 * @return annotator
	 */
	public String getAN() {
		return annotator;
	}

	/**
	 * Sets the annotator of the game and notifies listeners.
	 * @param annotator the annotator
	 */
	public void setAN(String annotator) {
		String old = this.annotator;
		this.annotator = annotator;
		// PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
		// so setting the same text again is silent.
		propertySupport.firePropertyChange(PROP_ANNOTATOR, old, annotator);
	}

	/**
	 * Returns the black player's rank (raw format).
	 * @return black player's rank
	 */
	public String getBR() {
		return blackRank;
	}

	/**
	 * Sets the black player's rank and notifies listeners.
	 * @param blackRank the rank
	 */
	public void setBR(String blackRank) {
		// An unchanged rank returns before any event. A null current value skips this check and
		// always proceeds.
		if ((this.blackRank != null) && this.blackRank.equals(blackRank)) {
			return;
		}
		String old = this.blackRank;
		this.blackRank = blackRank;
		propertySupport.firePropertyChange(PROP_BLACK_RANK, old, blackRank);
		// The rank is registered before the formatted event fires, so an unknown non-null rank
		// maps to itself and its formatted value is not null.
		addBlackRank(blackRank);
		propertySupport.firePropertyChange(PROP_FORMATTED_BLACK_RANK, blackRankMap.get(old), blackRankMap.get(blackRank));
	}

	/**
	 * Returns the formatted black player's rank.
	 * @return formatted black rank
	 */
	public String getFormattedBlackRank() {
		if ((blackRankMap == null) || (blackRank == null)) {
			return "";
		} else {
			return blackRankMap.get(blackRank);
		}
	}

	/**
	 * Sets the formatted black player's rank.
	 * @param rank formatted rank
	 */
	public void setFormattedBlackRank(String rank) {
		// Turns display text back into the raw key before storing it; see findKeyByValue for
		// unmatched text.
		setBR(findKeyByValue(rank, blackRankMap));
	}

	/**
	 * Adds a black player's rank to the internal map.
	 * @param blackRank the rank to add
	 */
	private void addBlackRank(String blackRank) {
		// Unknown ranks are stored with themselves as display text; known ranks keep their
		// formatted text.
		if (!blackRankMap.containsKey(blackRank)) {
			blackRankMap.put(blackRank, blackRank);
		}
	}

	/**
	 * Returns the list of available black rank elements.
	 * @return list of rank elements
	 */
	public List<String> getBlackRankElements() {
		return blackRankElements;
	}

	/**
	 * Sets the list of black rank elements and notifies listeners.
	 * @param blackRankElements the list of ranks
	 */
	public void setBlackRankElements(List<String> blackRankElements) {
		List<String> old = this.blackRankElements;
		this.blackRankElements = blackRankElements;
		propertySupport.firePropertyChange(PROP_BLACK_RANK_ELEMENTS, old, this.blackRankElements);
	}

	/**
	 * Returns the black player's team.
	 * @return black team
	 */
	public String getBT() {
		return blackTeam;
	}

	/**
	 * Sets the black player's team and notifies listeners.
	 * @param blackTeam the team
	 */
	public void setBT(String blackTeam) {
		String old = this.blackTeam;
		this.blackTeam = blackTeam;
		propertySupport.firePropertyChange(PROP_BLACK_TEAM, old, blackTeam);
	}

	/**
	 * Returns the copyright information.
	 * @return copyright
	 */
	public String getCP() {
		return copyright;
	}

	/**
	 * Sets the copyright information and notifies listeners.
	 * @param copyright the copyright
	 */
	public void setCP(String copyright) {
		String old = this.copyright;
		this.copyright = copyright;
		propertySupport.firePropertyChange(PROP_COPYRIGHT, old, copyright);
	}

	/**
	 * Returns the date of the game.
	 * @return date
	 */
	public String getDT() {
		return date;
	}

	/**
	 * Sets the date of the game and notifies listeners.
	 * @param date the date
	 */
	public void setDT(String date) {
		String old = this.date;
		this.date = date;
		propertySupport.firePropertyChange(PROP_DATE, old, date);
	}

	/**
	 * Returns the event name.
	 * @return event
	 */
	public String getEV() {
		return event;
	}

	/**
	 * Sets the event name and notifies listeners.
	 * @param event the event
	 */
	public void setEV(String event) {
		String old = this.event;
		this.event = event;
		propertySupport.firePropertyChange(PROP_EVENT, old, event);
	}

	/**
	 * Returns the game name.
	 * @return game name
	 */
	public String getGN() {
		return gameName;
	}

	/**
	 * Sets the game name and notifies listeners.
	 * @param gameName the game name
	 */
	public void setGN(String gameName) {
		String old = this.gameName;
		this.gameName = gameName;
		propertySupport.firePropertyChange(PROP_GAME_NAME, old, gameName);
	}

	/**
	 * Returns the game comment.
	 * @return game comment
	 */
	public String getGC() {
		return gameComment;
	}

	/**
	 * Sets the game comment and notifies listeners.
	 * @param gameComment the game comment
	 */
	public void setGC(String gameComment) {
		String old = this.gameComment;
		this.gameComment = gameComment;
		propertySupport.firePropertyChange(PROP_GAME_COMMENT, old, gameComment);
	}

	/**
	 * Returns the opening information.
	 * @return opening
	 */
	public String getON() {
		return opening;
	}

	/**
	 * Sets the opening information and notifies listeners.
	 * @param opening the opening
	 */
	public void setON(String opening) {
		String old = this.opening;
		this.opening = opening;
		propertySupport.firePropertyChange(PROP_OPENING, old, opening);
	}

	/**
	 * Returns the overtime information.
	 * @return overtime
	 */
	public String getOT() {
		return overtime;
	}

	/**
	 * Sets the overtime information and notifies listeners.
	 * @param overtime the overtime
	 */
	public void setOT(String overtime) {
		String old = this.overtime;
		this.overtime = overtime;
		propertySupport.firePropertyChange(PROP_OVERTIME, old, overtime);
	}

	/**
	 * Returns the black player's name.
	 * @return player black
	 */
	public String getPB() {
		return playerBlack;
	}

	/**
	 * Sets the black player's name and notifies listeners.
	 * @param playerBlack the player's name
	 */
	public void setPB(String playerBlack) {
		String old = this.playerBlack;
		this.playerBlack = playerBlack;
		propertySupport.firePropertyChange(PROP_PLAYER_BLACK, old, playerBlack);
	}

	/**
	 * Returns the place of the game.
	 * @return place
	 */
	public String getPC() {
		return place;
	}

	/**
	 * Sets the place of the game and notifies listeners.
	 * @param place the place
	 */
	public void setPC(String place) {
		String old = this.place;
		this.place = place;
		propertySupport.firePropertyChange(PROP_PLACE, old, place);
	}

	/**
	 * Returns the white player's name.
	 * @return player white
	 */
	public String getPW() {
		return playerWhite;
	}

	/**
	 * Sets the white player's name and notifies listeners.
	 * @param playerWhite the player's name
	 */
	public void setPW(String playerWhite) {
		String old = this.playerWhite;
		this.playerWhite = playerWhite;
		propertySupport.firePropertyChange(PROP_PLAYER_WHITE, old, playerWhite);
	}

	/**
	 * Returns the result of the game.
	 * @return result
	 */
	public String getRE() {
		return result;
	}

	/**
	 * Sets the result of the game and notifies listeners.
	 * @param result the result
	 */
	public void setRE(String result) {
		String old = this.result;
		this.result = result;
		propertySupport.firePropertyChange(PROP_RESULT, old, result);
	}

	/**
	 * Returns the round of the game.
	 * @return round
	 */
	public String getRO() {
		return round;
	}

	/**
	 * Sets the round of the game and notifies listeners.
	 * @param round the round
	 */
	public void setRO(String round) {
		String old = this.round;
		this.round = round;
		propertySupport.firePropertyChange(PROP_ROUND, old, round);
	}

	/**
	 * Returns the rule of the game.
	 * @return rule
	 */
	public String getRU() {
		return rule;
	}

	/**
	 * Sets the rule of the game and notifies listeners.
	 * @param rule the rule
	 */
	public void setRU(String rule) {
		// Order matters: the rule must be registered before setRuleSelected looks it up, and both
		// run before the field changes. rule must be non-null, since addRule calls isEmpty on it.
		addRule(rule);
		setRuleSelected(rule);
		String old = this.rule;
		this.rule = rule;
		propertySupport.firePropertyChange(PROP_RULE, old, rule);
	}

	/**
	 * Adds a rule to the internal map if not already present.
	 * @param rule the rule to add
	 */
	private void addRule(String rule) {
		// Empty text is never added, so clearing the rule creates no blank entry.
		if (!rule.isEmpty() && !ruleMap.containsKey(rule)) {
			ruleMap.put(rule, rule);
		}
	}

	/**
	 * Returns the list of rule elements.
	 * @return list of rule elements
	 */
	public List<String> getRuleElements() {
		// A new list on each call, taken from ruleMap, so it includes rules registered by addRule.
		return new ArrayList<>(ruleMap.values());
	}

	/**
	 * Sets the list of rule elements and notifies listeners.
	 * @param ruleElements the list of rules
	 */
	private void setRuleElements(List<String> ruleElements) {
		List<String> old = this.ruleElements;
		this.ruleElements = ruleElements;
		propertySupport.firePropertyChange(PROP_RULE_ELEMENTS, old, this.ruleElements);
	}

	/**
	 * Returns the currently selected rule.
	 * @return selected rule
	 */
	public String getRuleSelected() {
		return ruleSelected;
	}

	/**
	 * Sets the currently selected rule and notifies listeners.
	 * @param rule the rule to select
	 */
	public void setRuleSelected(String rule) {
		String old = ruleSelected;
		// Null and empty both select the empty string.
		if ((rule == null) || rule.isEmpty()) {
			ruleSelected = "";
		} else {
			if (ruleMap.containsKey(rule)) {
				ruleSelected = ruleMap.get(rule);
			} else {
				ruleSelected = rule;
			}
		}
		// The old value is the previously selected display text and the new value the current
		// one. When they are equal, no event fires.
		propertySupport.firePropertyChange(PROP_RULE_SELECTED, old, ruleSelected);
	}

	/**
	 * Returns the source of the game.
	 * @return source
	 */
	public String getSO() {
		return source;
	}

	/**
	 * Sets the source of the game and notifies listeners.
	 * @param source the source
	 */
	public void setSO(String source) {
		String old = this.source;
		this.source = source;
		propertySupport.firePropertyChange(PROP_SOURCE, old, source);
	}

	/**
	 * Returns the time limits for the game.
	 * @return time limits
	 */
	public String getTM() {
		return timeLimits;
	}

	/**
	 * Sets the time limits for the game and notifies listeners.
	 * @param timeLimits the time limits
	 */
	public void setTM(String timeLimits) {
		String old = this.timeLimits;
		this.timeLimits = timeLimits;
		propertySupport.firePropertyChange(PROP_TIME_LIMITS, old, timeLimits);
	}

	/**
	 * Returns the time limit hours.
	 * @return time limit hours
	 */
	public int getTimeLimitsHours() {
		return timeLimitsHours;
	}

	/**
	 * Sets the time limit hours and notifies listeners.
	 * @param timeLimitsHours the hours
	 */
	public void setTimeLimitsHours(int timeLimitsHours) {
		int old = this.timeLimitsHours;
		this.timeLimitsHours = timeLimitsHours;
		propertySupport.firePropertyChange(PROP_TIME_LIMITS_HOURS, old, timeLimitsHours);
	}

	/**
	 * Returns the time limit minutes.
	 * @return time limit minutes
	 */
	public int getTimeLimitsMinutes() {
		return timeLimitsMinutes;
	}

	/**
	 * Sets the time limit minutes and notifies listeners.
	 * @param timeLimitsMinutes the minutes
	 */
	public void setTimeLimitsMinutes(int timeLimitsMinutes) {
		int old = this.timeLimitsMinutes;
		this.timeLimitsMinutes = timeLimitsMinutes;
		propertySupport.firePropertyChange(PROP_TIME_LIMITS_MINUTES, old, timeLimitsMinutes);
	}

	/**
	 * Returns the user information.
	 * @return user
	 */
	public String getUS() {
		return user;
	}

	/**
	 * Sets the user information and notifies listeners.
	 * @param user the user
	 */
	public void setUS(String user) {
		String old = this.user;
		this.user = user;
		propertySupport.firePropertyChange(PROP_USER, old, user);
	}

	/**
	 * Returns the white player's rank (raw format).
	 * @return white player's rank
	 */
	public String getWR() {
		return whiteRank;
	}

	/**
	 * Sets the white player's rank and notifies listeners.
	 * @param whiteRank the rank
	 */
	public void setWR(String whiteRank) {
		// Same flow as setBR, using the white rank map.
		if ((this.whiteRank != null) && this.whiteRank.equals(whiteRank)) {
			return;
		}
		String old = this.whiteRank;
		this.whiteRank = whiteRank;
		propertySupport.firePropertyChange(PROP_WHITE_RANK, old, whiteRank);
		addWhiteRank(whiteRank);
		propertySupport.firePropertyChange(PROP_FORMATTED_WHITE_RANK, whiteRankMap.get(old), whiteRankMap.get(whiteRank));
	}

	/**
	 * Returns the formatted white player's rank.
	 * @return formatted white rank
	 */
	public String getFormattedWhiteRank() {
		if ((whiteRankMap == null) || (whiteRank == null)) {
			return "";
		} else {
			return whiteRankMap.get(whiteRank);
		}
	}

	/**
	 * Sets the formatted white player's rank.
	 * @param rank formatted rank
	 */
	public void setFormattedWhiteRank(String rank) {
		setWR(findKeyByValue(rank, whiteRankMap));
	}

	/**
	 * Adds a white player's rank to the internal map.
	 * @param whiteRank the rank to add
	 */
	private void addWhiteRank(String whiteRank) {
		if (!whiteRankMap.containsKey(whiteRank)) {
			whiteRankMap.put(whiteRank, whiteRank);
		}
	}

	/**
	 * Returns the list of available white rank elements.
	 * @return list of rank elements
	 */
	public List<String> getWhiteRankElements() {
		return whiteRankElements;
	}

	/**
	 * Sets the list of white rank elements and notifies listeners.
	 * @param whiteRankElements the list of ranks
	 */
	private void setWhiteRankElements(List<String> whiteRankElements) {
		List<String> old = this.whiteRankElements;
		this.whiteRankElements = whiteRankElements;
		propertySupport.firePropertyChange(PROP_WHITE_RANK_ELEMENTS, old, this.whiteRankElements);
	}

	/**
	 * Returns the white player's team.
	 * @return white team
	 */
	public String getWT() {
		return whiteTeam;
	}

	/**
	 * Sets the white player's team and notifies listeners.
	 * @param whiteTeam the team
	 */
	public void setWT(String whiteTeam) {
		String old = this.whiteTeam;
		this.whiteTeam = whiteTeam;
		propertySupport.firePropertyChange(PROP_WHITE_TEAM, old, whiteTeam);
	}

	/**
	 * Returns the handicap information.
	 * @return handicap
	 */
	public String getHA() {
		return handicap;
	}

	/**
	 * Sets the handicap information and notifies listeners.
	 * @param handicap the handicap
	 */
	public void setHA(String handicap) {
		String old = this.handicap;
		this.handicap = handicap;
		propertySupport.firePropertyChange(PROP_HANDICAP, old, handicap);
		// The raw text is fired first, then the count is derived from it. Text that does not
		// parse, such as the empty string, leaves the count and the selection unchanged.
		if (handicap != null) {
			// Any exception from parsing, or from the nested setters and their listeners, is
			// dropped here.
			try {
				int h = Integer.parseInt(handicap);
				setNumberOfHandicap(h);
				// Only a positive count selects the handicap. Zero or a negative count never
				// clears an existing selection.
				if (h > 0) {
					setHandicapSelected(true);
				}
			} catch (Exception e) {
				// Ignore parse errors
			}
		}
	}

	/**
	 * Returns the number of handicap stones.
	 * @return number of handicap
	 */
	public int getNumberOfHandicap() {
		return nHandicap;
	}

	/**
	 * Sets the number of handicap stones and notifies listeners.
	 * @param i the number of handicap stones
	 */
	public void setNumberOfHandicap(int i) {
		int old = nHandicap;
		nHandicap = i;
		propertySupport.firePropertyChange(PROP_NUM_OF_HANDICAP, old, nHandicap);

		// A count of 0 always resets komi to "6.5", overwriting any value. A positive count sets
		// komi "0" only when komi is empty or still the default, so an explicit komi such as "0.5"
		// is kept. Negative counts leave komi alone. komi must be non-null for a positive count.
		if (i == 0) {
			setKM(DEFAULT_KOMI);
		} else if ((i > 0) && ("".equals(komi) || komi.equals(DEFAULT_KOMI))) {
			setKM("0");
		}

		// HA is rewritten to the plain number only while handicap is selected, e.g. "02" becomes
		// "2". The nested setHA calls back here, and the recursion stops once HA equals the
		// number.
		if (!String.valueOf(i).equals(getHA())) {
			if (isHandicapSelected()) {
				setHA(String.valueOf(i));
			}
		}
	}

	/**
	 * Returns whether handicap is selected.
	 * @return true if handicap is selected
	 */
	public boolean isHandicapSelected() {
		return handicapSelected;
	}

	/**
	 * Sets whether handicap is selected and notifies listeners.
	 * @param handicapSelected true if handicap is selected
	 */
	public void setHandicapSelected(boolean handicapSelected) {
		boolean old = this.handicapSelected;
		this.handicapSelected = handicapSelected;
		propertySupport.firePropertyChange(PROP_HANDICAP_SELECTED, old, handicapSelected);
		// Deselecting clears the HA text. The count is kept, because the empty text does not
		// parse.
		if (!handicapSelected) {
			setHA("");
		}
	}

	/**
	 * Returns the komi value.
	 * @return komi
	 */
	public String getKM() {
		return komi;
	}

	/**
	 * Sets the komi value and notifies listeners.
	 * @param komi the komi value
	 */
	public void setKM(String komi) {
		String old = this.komi;
		this.komi = komi;
		propertySupport.firePropertyChange(PROP_KOMI, old, komi);
	}

	/**
	 * Returns a string representation of the GameInfoBean.
	 * @return string representation
	 */
	@Override
	public String toString() {
		return "GameInfoBean{" +
				"annotator=" + annotator + 
				"blackRank=" + blackRank +
				"blackTeam=" + blackTeam +
				"copyright=" + copyright +
				"date=" + date +
				"event=" + event +
				"gameName=" + gameName +
				"gameComment=" + gameComment +
				"opening=" + opening +
				"overtime=" + overtime +
				"playerBlack=" + playerBlack +
				"place=" + place +
				"playerWhite=" + playerWhite +
				"result=" + result +
				"round=" + round +
				"rule=" + rule +
				"source=" + source +
				"timeLimits=" + timeLimits +
				"user=" + user +
				"whiteRank=" + whiteRank +
				"whiteTeam=" + whiteTeam +
				"handicap=" + handicap +
				"komi=" + komi +
				'}';
	}
}
