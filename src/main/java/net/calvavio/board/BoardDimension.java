/*
 * Serves two separate jobs. It copies the fields of a model's GameInfoBean into that model's sgf
 * as game info properties, and it acts as a width and height pair with value equality and no
 * setters. The constructor taking a model sets only the sgf and game info that saveGameInfo reads,
 * while the one taking width and height sets only the size. A private helper maps a coordinate
 * style name to its CoordinatesStyle.
 */
package net.calvavio.board;

import net.calvavio.coordinates.AlphaNumCoordinates;
import net.calvavio.coordinates.AlphaNumIncludesICoordinates;
import net.calvavio.coordinates.AlphabetCoordinates;
import net.calvavio.coordinates.CoordinatesStyle;
import net.calvavio.coordinates.IrohaCoordinates;
import net.calvavio.coordinates.KanjiCoordinates;
import net.calvavio.coordinates.NoneCoordinates;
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

public class BoardDimension {

    /**
     * Set only by the model constructor; saveGameInfo reads this and gameInfo, so it needs that
     * constructor.
     */
    private Sgf sgf;
    private GameInfoBean gameInfo;

    /**
     * Width and height stay 0 with this constructor.
     */
    public BoardDimension(final GobanModel model) {
        sgf = model.getSgf();
        gameInfo = model.getGameInfo();
    }

    /**
     * Writes the game info fields into the sgf, removing properties whose
     * value is empty.
     */
    public void saveGameInfo() {
        Property p;

        // Each field follows one pattern: the empty string removes the property, any other value
        // is wrapped in its property class and set, and a value that class rejects leaves whatever
        // property the sgf already had. Only the empty string counts as empty.
        if ("".equals(gameInfo.getAN())) {
            sgf.removeGameInfoProperty("AN");
        } else {
            try {
                p = new PropertyAN(gameInfo.getAN());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getBR())) {
            sgf.removeGameInfoProperty("BR");
        } else {
            try {
                p = new PropertyBR(gameInfo.getBR());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getBT())) {
            sgf.removeGameInfoProperty("BT");
        } else {
            try {
                p = new PropertyBT(gameInfo.getBT());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getCP())) {
            sgf.removeGameInfoProperty("CP");
        } else {
            try {
                p = new PropertyCP(gameInfo.getCP());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getDT())) {
            sgf.removeGameInfoProperty("DT");
        } else {
            try {
                p = new PropertyDT(gameInfo.getDT());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getEV())) {
            sgf.removeGameInfoProperty("EV");
        } else {
            try {
                p = new PropertyEV(gameInfo.getEV());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getGC())) {
            sgf.removeGameInfoProperty("GC");
        } else {
            try {
                p = new PropertyGC(gameInfo.getGC());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getGN())) {
            sgf.removeGameInfoProperty("GN");
        } else {
            try {
                p = new PropertyGN(gameInfo.getGN());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getHA())) {
            sgf.removeGameInfoProperty("HA");
        } else {
            try {
                // The handicap text is parsed as an int, e.g. "2" gives 2; any exception,
                // including a NumberFormatException for text like "two", is swallowed and the sgf
                // keeps its old HA.
                p = new PropertyHA(Integer.parseInt(gameInfo.getHA()));
                sgf.setGameInfoProperty(p);
            } catch (Exception ex) {
            }
        }

        if ("".equals(gameInfo.getKM())) {
            sgf.removeGameInfoProperty("KM");
        } else {
            try {
                // KM catches IllegalPropertyException where the other fields catch
                // IllegalPropValueException.
                p = new PropertyKM(gameInfo.getKM());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropertyException ex) {
            }
        }

        if ("".equals(gameInfo.getON())) {
            sgf.removeGameInfoProperty("ON");
        } else {
            try {
                p = new PropertyON(gameInfo.getON());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getOT())) {
            sgf.removeGameInfoProperty("OT");
        } else {
            try {
                p = new PropertyOT(gameInfo.getOT());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getPB())) {
            sgf.removeGameInfoProperty("PB");
        } else {
            try {
                p = new PropertyPB(gameInfo.getPB());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getPC())) {
            sgf.removeGameInfoProperty("PC");
        } else {
            try {
                p = new PropertyPC(gameInfo.getPC());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getPW())) {
            sgf.removeGameInfoProperty("PW");
        } else {
            try {
                p = new PropertyPW(gameInfo.getPW());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getRE())) {
            sgf.removeGameInfoProperty("RE");
        } else {
            try {
                p = new PropertyRE(gameInfo.getRE());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getRO())) {
            sgf.removeGameInfoProperty("RO");
        } else {
            try {
                p = new PropertyRO(gameInfo.getRO());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getRU())) {
            sgf.removeGameInfoProperty("RU");
        } else {
            try {
                p = new PropertyRU(gameInfo.getRU());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getSO())) {
            sgf.removeGameInfoProperty("SO");
        } else {
            try {
                p = new PropertySO(gameInfo.getSO());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        try {
            // TM is built from the hours and minutes fields, not from the TM text; when both are
            // zero the property is removed only if the TM text is also empty, and is otherwise
            // left as it is.
            if (gameInfo.getTimeLimitsHours() == 0 && gameInfo.getTimeLimitsMinutes() == 0) {
                if ("".equals(gameInfo.getTM())) {
                    sgf.removeGameInfoProperty("TM");
                }
            } else {
                // Converted to seconds, e.g. 1 hour 30 minutes gives 3600 + 1800 = 5400, stored as
                // the string "5400".
                final int sec = gameInfo.getTimeLimitsHours() * 3600 + gameInfo.getTimeLimitsMinutes() * 60;
                p = new PropertyTM(String.valueOf(sec));
                sgf.setGameInfoProperty(p);
            }
        } catch (IllegalPropertyException ex) {
        }

        if ("".equals(gameInfo.getUS())) {
            sgf.removeGameInfoProperty("US");
        } else {
            try {
                p = new PropertyUS(gameInfo.getUS());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getWR())) {
            sgf.removeGameInfoProperty("WR");
        } else {
            try {
                p = new PropertyWR(gameInfo.getWR());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }

        if ("".equals(gameInfo.getWT())) {
            sgf.removeGameInfoProperty("WT");
        } else {
            try {
                p = new PropertyWT(gameInfo.getWT());
                sgf.setGameInfoProperty(p);
            } catch (IllegalPropValueException ex) {
            }
        }
    }

    /**
     * Leaves every field at its default: no sgf, no game info and a 0 by 0 size.
     */
    public BoardDimension() {
    }

    /**
     * Unknown names fall through to AlphaNumCoordinates, the same as "AlphaNum"; a null name
     * throws NullPointerException from the string switch.
     */
    private static CoordinatesStyle createCoordinatesStyle(final String name) {
        switch (name) {
            case "Alphabet":
                return new AlphabetCoordinates();
            case "AlphaNumIncludesI":
                return new AlphaNumIncludesICoordinates();
            case "Iroha":
                return new IrohaCoordinates();
            case "Kanji":
                return new KanjiCoordinates();
            case "None":
                return new NoneCoordinates();
            case "AlphaNum":
            default:
                return new AlphaNumCoordinates();
        }
    }

    /**
     * Board size in points; set only by the two-int constructor and not changed afterwards.
     */
    private int width;
    private int height;

    /**
     * sgf and gameInfo stay null with this constructor.
     */
    public BoardDimension(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int hashCode() {
        // Computes 31 * (31 + height) + width; for a 19 by 19 board that is 31 * 50 + 19 = 1569,
        // and since equals compares the same two fields, equal dimensions always hash alike.
        int result = 31 + height;
        return result * 31 + width;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so an instance of a subclass never equals a BoardDimension of the
        // same size.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BoardDimension other = (BoardDimension) obj;
        if (height == other.height && width == other.width) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // For a 19 by 19 board this gives "Dimension [width=19, height=19]".
        return "Dimension [width=" + width + ", height=" + height + "]";
    }
}
