/*
 * Copies the model's game-information fields into the Sgf's game-info properties, one SGF property
 * per field. The constructor takes the Sgf and the GameInfoBean from the model once. writeGameInfo
 * then applies the same rule to most fields in a fixed sequence: an empty string removes the
 * property, and any other value builds a new property object and sets it. A value that the
 * property constructor rejects is silently dropped, so the tree keeps whatever property it already
 * had.
 */
package net.calvavio.board;

import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.IllegalPropertyException;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyAN;
import net.calvavio.sgf.property.PropertyBR;
import net.calvavio.sgf.property.PropertyBT;
import net.calvavio.sgf.property.PropertyCP;
import net.calvavio.sgf.property.PropertyDT;
import net.calvavio.sgf.property.PropertyEV;
import net.calvavio.sgf.property.PropertyGC;
import net.calvavio.sgf.property.PropertyGN;
import net.calvavio.sgf.property.PropertyHA;
import net.calvavio.sgf.property.PropertyKM;
import net.calvavio.sgf.property.PropertyON;
import net.calvavio.sgf.property.PropertyOT;
import net.calvavio.sgf.property.PropertyPB;
import net.calvavio.sgf.property.PropertyPC;
import net.calvavio.sgf.property.PropertyPW;
import net.calvavio.sgf.property.PropertyRE;
import net.calvavio.sgf.property.PropertyRO;
import net.calvavio.sgf.property.PropertyRU;
import net.calvavio.sgf.property.PropertySO;
import net.calvavio.sgf.property.PropertyTM;
import net.calvavio.sgf.property.PropertyUS;
import net.calvavio.sgf.property.PropertyWR;
import net.calvavio.sgf.property.PropertyWT;
import net.calvavio.sgf.property.value.IllegalPropValueException;

public final class GameInfoWriter {

	private final Sgf sgf;
	private final GameInfoBean gameInfo;
	
	/**
	 * Holds the objects the model returns at this moment. If the model later returns a different
	 * Sgf or bean, this writer keeps writing to the ones captured here.
	 */
	public GameInfoWriter(GobanModel model) {
		this.sgf = model.getSgf();
		this.gameInfo = model.getGameInfo();
	}
	
	/**
	 * Write game info properties to the sgf tree.
	 */
	public final void writeGameInfo() {
		
		// This holder is reused by every section. Each assignment goes straight to
		// setGameInfoProperty, and its value is not read afterwards.
		Property<?> p = null;

		//Annotator
		if("".equals(gameInfo.getAN())) {
			// Only an exactly empty string removes the property. Because "".equals tolerates null,
			// a null field does not count as empty; it goes to the else branch and reaches the
			// property constructor.
			sgf.removeGameInfoProperty("AN");
		} else {
			// When the constructor throws IllegalPropValueException, setGameInfoProperty is never
			// reached. Any earlier AN in the tree then survives unchanged, and no error reaches
			// the caller.
			try {
				p = new PropertyAN(gameInfo.getAN());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}

		//Black Rank
		if("".equals(gameInfo.getBR())) {
			sgf.removeGameInfoProperty("BR");
		} else {
			try {
				p = new PropertyBR(gameInfo.getBR());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}
		
		//Black team
		if("".equals(gameInfo.getBT())) {
			sgf.removeGameInfoProperty("BT");
		} else {
			try {
				p = new PropertyBT(gameInfo.getBT());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}

		//Copyright
		if("".equals(gameInfo.getCP())) {
			sgf.removeGameInfoProperty("CP");
		} else {
			try {
				p = new PropertyCP(gameInfo.getCP());
				sgf.setGameInfoProperty(p);			
			} catch (IllegalPropValueException e) {/*NOP*/}
		}
		
		//Date
		if("".equals(gameInfo.getDT())) {
			sgf.removeGameInfoProperty("DT");
		} else {
			try {
				p = new PropertyDT(gameInfo.getDT());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}

		//Event
		if("".equals(gameInfo.getEV())) {
			sgf.removeGameInfoProperty("EV");
		} else {
			try {
				p = new PropertyEV(gameInfo.getEV());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}

		//Game Comment
		if("".equals(gameInfo.getGC())) {
			sgf.removeGameInfoProperty("GC");
		} else {
			try {
				p = new PropertyGC(gameInfo.getGC());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}

		//Game Name
		if("".equals(gameInfo.getGN())) {
			sgf.removeGameInfoProperty("GN");
		} else {
			try {
				p = new PropertyGN(gameInfo.getGN());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}

		//Handicap
		if("".equals(gameInfo.getHA())) {
			sgf.removeGameInfoProperty("HA");
		} else {
			try {
				// HA is parsed to an int first, and the catch takes any Exception. A value such as
				// "two" or " 2" therefore throws NumberFormatException and is skipped like any
				// rejected value, leaving the old HA in place.
				p = new PropertyHA(Integer.parseInt(gameInfo.getHA()));
				sgf.setGameInfoProperty(p);
			} catch (Exception e) {/*NOP*/}
		}

		//Komi
		if("".equals(gameInfo.getKM())) {
			sgf.removeGameInfoProperty("KM");
		} else {
			try {
				// Unlike HA, komi is passed on as the raw string, with no parsing here.
				p = new PropertyKM(gameInfo.getKM());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropertyException e) {/*NOP*/}
		}

		//Opening
		if("".equals(gameInfo.getON())) {
			sgf.removeGameInfoProperty("ON");
		} else {
			try {
				p = new PropertyON(gameInfo.getON());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}

		//Overtime
		if("".equals(gameInfo.getOT())) {
			sgf.removeGameInfoProperty("OT");
		} else {
			try {
				p = new PropertyOT(gameInfo.getOT());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}
		
		//Black Player
		if("".equals(gameInfo.getPB())) {
			sgf.removeGameInfoProperty("PB");
		} else {
			try {
				p = new PropertyPB(gameInfo.getPB());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}

		//Place
		if("".equals(gameInfo.getPC())) {
			sgf.removeGameInfoProperty("PC");
		} else {
			try {
				p = new PropertyPC(gameInfo.getPC());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}

		//White Player
		if("".equals(gameInfo.getPW())) {
			sgf.removeGameInfoProperty("PW");
		} else {
			try {
				p = new PropertyPW(gameInfo.getPW());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}
		
		//Result
		if("".equals(gameInfo.getRE())) {
			sgf.removeGameInfoProperty("RE");
		} else {
			try {
				p = new PropertyRE(gameInfo.getRE());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}
		
		//Round
		if("".equals(gameInfo.getRO())) {
			sgf.removeGameInfoProperty("RO");
		} else {
			try {
				p = new PropertyRO(gameInfo.getRO());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}

		//Rules
		if("".equals(gameInfo.getRU())) {
			sgf.removeGameInfoProperty("RU");
		} else {
			try {
				p = new PropertyRU(gameInfo.getRU());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {
				/*
				 * NOP
				 */
			}
		}

		//Source
		if("".equals(gameInfo.getSO())) {
			sgf.removeGameInfoProperty("SO");
		} else {
			try {
				p = new PropertySO(gameInfo.getSO());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}
		
		//Time Limit
		try {
			// The time limit is written from the hours and minutes fields, not from the TM string.
			// When both are zero, the property is removed only if the TM string is also empty;
			// otherwise the existing TM is left alone.
			if(gameInfo.getTimeLimitsHours() == 0 && gameInfo.getTimeLimitsMinutes() == 0) {
				if("".equals(gameInfo.getTM())) {
					sgf.removeGameInfoProperty("TM");
				}
			} else {
				// This is a total in seconds: 1 hour 30 minutes gives 1*3600 + 30*60 = 5400, which
				// is written as the text "5400".
				int sec = gameInfo.getTimeLimitsHours() * 3600 + gameInfo.getTimeLimitsMinutes() * 60;
				p = new PropertyTM(String.valueOf(sec));
				sgf.setGameInfoProperty(p);
			}
		} catch (IllegalPropertyException e) {
			/* NOP */
		}

		//User
		if("".equals(gameInfo.getUS())) {
			sgf.removeGameInfoProperty("US");
		} else {
			try {
				p = new PropertyUS(gameInfo.getUS());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}

		//White Rank
		if("".equals(gameInfo.getWR())) {
			sgf.removeGameInfoProperty("WR");
		} else {
			try {
				p = new PropertyWR(gameInfo.getWR());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}

		//White team
		if("".equals(gameInfo.getWT())) {
			// writeGameInfo returns nothing and logs nothing, so a caller cannot tell which
			// fields, if any, were skipped because their value was rejected.
			sgf.removeGameInfoProperty("WT");
		} else {
			try {
				p = new PropertyWT(gameInfo.getWT());
				sgf.setGameInfoProperty(p);
			} catch (IllegalPropValueException e) {/*NOP*/}
		}
		
	}
	
}
