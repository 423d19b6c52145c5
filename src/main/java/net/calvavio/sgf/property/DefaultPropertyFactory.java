package net.calvavio.sgf.property;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.calvavio.sgf.exception.UnsupportedPropIdentException;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;

/**
 * a factory class for property.
 */
final public class DefaultPropertyFactory implements PropertyFactory {

    // for singleton
    private static final PropertyFactory instance = new DefaultPropertyFactory();
    /**
     * The logger is named after the PropertyFactory interface, not this class, so logging settings
     * for that name cover these warnings.
     */
    private static final Logger logger = Logger.getLogger(PropertyFactory.class.getName());

    // caches instance of PropertyB and PropertyW for memory efficient.
    private final Map<String, PropertyB> blackCache = new HashMap<String, PropertyB>(150);
    /**
     * Entries are never removed, so each distinct move value stays for the life of the singleton.
     * Equal values always get the same PropertyB or PropertyW object, so a change to one would
     * show in every node holding it.
     */
    private final Map<String, PropertyW> whiteCache = new HashMap<String, PropertyW>(150);

    /**
     * Empty private constructor for singleton pattern.
     * client should use {@link #getInstance()} method.
     */
    private DefaultPropertyFactory() {
    }

    /**
     * returns instance of DefaultPropertyFactory
     * @return instance
     */
    public static PropertyFactory getInstance() {
        return instance;
    }

    /**
     * Creates an instance of property by specified identifier and value.
     * An unsupported identifier yields a generic property marked with an error.
     * @param ident identifier of property.
     * @param value raw text value of property.
     * @return  Property
     * @throws IllegalPropertyException when the identifier is null or empty, or the value is invalid.
     */
    @Override
    public final Property<? extends PropValue> create(String ident, String value) throws IllegalPropertyException {
        // This is checked before the switch because a switch on a null String throws
        // NullPointerException.
        if (ident == null) {
            throw new IllegalPropertyException("ident is null.");
        }

        if (ident.length() == 0) {
            throw new IllegalPropertyException("ident is empty.");
        }

        // Integer.parseInt throws NumberFormatException for a null, empty or non-numeric value.
        // The catch below turns that into IllegalPropertyException for every numeric identifier.
        try {
            switch (ident) {
                // for game information.
                case "GN": return new PropertyGN(value);
                case "EV": return new PropertyEV(value);
                case "RO": return new PropertyRO(value);
                case "DT": return new PropertyDT(value);
                case "PC": return new PropertyPC(value);
                case "PB": return new PropertyPB(value);
                case "PW": return new PropertyPW(value);
                case "BR": return new PropertyBR(value);
                case "WR": return new PropertyWR(value);
                case "WT": return new PropertyWT(value);
                case "TM": return new PropertyTM(value);
                case "OT": return new PropertyOT(value);
                case "RE": return new PropertyRE(value);
                case "RU": return new PropertyRU(value);
                case "US": return new PropertyUS(value);
                case "GC": return new PropertyGC(value);
                case "ON": return new PropertyON(value);
                case "AN": return new PropertyAN(value);
                case "BT": return new PropertyBT(value);
                case "CP": return new PropertyCP(value);
                case "KM": return new PropertyKM(value);
                // Integer.parseInt does not trim, so "HA[ 2]" is rejected here while "KM[ 2]" is
                // passed on as text.
                case "HA": return new PropertyHA(Integer.parseInt(value));
                case "SO": return new PropertySO(value);

                // for move annotation
                case "BM": return new PropertyBM(Integer.parseInt(value));
                // These identifiers take no value, and whatever value was given is ignored.
                case "DO": return new PropertyDO();
                case "IT": return new PropertyIT();
                case "TE": return new PropertyTE(Integer.parseInt(value));

                // for markup
                case "AR": return new PropertyAR().parseValues(value);
                case "CR": return new PropertyCR().parseValues(value);
                case "DD": return new PropertyDD().parseValues(value);
                case "LB": return new PropertyLB().parseValues(value);
                case "LN": return new PropertyLN().parseValues(value);
                case "MA": return new PropertyMA().parseValues(value);
                case "SL": return new PropertySL().parseValues(value);
                case "SQ": return new PropertySQ().parseValues(value);
                case "TB": return new PropertyTB().parseValues(value);
                case "TR": return new PropertyTR().parseValues(value);
                case "TW": return new PropertyTW().parseValues(value);

                // for move
                case "B": {
                    PropertyB b;
                    if (this.blackCache.containsKey(value)) {
                        b = this.blackCache.get(value);
                    } else {
                        b = new PropertyB(value);
                        this.blackCache.put(value, b);
                    }
                    return b;
                }

                case "W": {
                    PropertyW w;
                    if (this.whiteCache.containsKey(value)) {
                        w = this.whiteCache.get(value);
                    } else {
                        w = new PropertyW(value);
                        this.whiteCache.put(value, w);
                    }
                    return w;
                }

                case "KO": return new PropertyKO();
                case "MN": return new PropertyMN(Integer.parseInt(value));

                // for node annotation
                case "C": return new PropertyC(value);
                case "DM": return new PropertyDM(Integer.parseInt(value));
                case "GB": return new PropertyGB(Integer.parseInt(value));
                case "GW": return new PropertyGW(Integer.parseInt(value));
                case "HO": return new PropertyHO(Integer.parseInt(value));
                case "N": return new PropertyN(value);
                case "UC": return new PropertyUC(Integer.parseInt(value));
                case "V": return new PropertyV(value);

                // for setup
                case "AB": return new PropertyAB().parseValues(value);
                case "AW": return new PropertyAW().parseValues(value);
                case "AE": return new PropertyAE().parseValues(value);
                case "PL": return new PropertyPL().parseValues(value);

                // for root
                case "AP": return new PropertyAP(value);
                case "CA": return new PropertyCA(value);
                case "FF": return new PropertyFF(Integer.parseInt(value));
                case "GM": return new PropertyGM(Integer.parseInt(value));
                case "ST": return new PropertyST(Integer.parseInt(value));
                case "SZ": return new PropertySZ().parseValues(value);

                // for timing
                case "BL": return new PropertyBL(value);
                case "OB": return new PropertyOB(Integer.parseInt(value));
                case "WL": return new PropertyWL(value);
                case "OW": return new PropertyOW(Integer.parseInt(value));

                // for misc
                case "FG": return new PropertyFG().parseValues(value);
                case "PM": return new PropertyPM(Integer.parseInt(value));
                case "VW": return new PropertyVW().parseValues(value);
                // An unknown identifier does not stop parsing. It is logged and kept as a generic
                // property carrying the error, so it can still be written back out.
                default: {
                    String msg = "unsupported property: " + ident + "[" + value + "]";
                    logger.warning(msg);
                    return new PropertyGeneric(ident, value, new UnsupportedPropIdentException(msg));
                }
            }
        } catch (NumberFormatException nfe) {
            // The message has the form ident[value], for example "SZ[abc]", and the
            // NumberFormatException is kept as the cause.
            throw new IllegalPropertyException(ident + "[" + value + "]", nfe);
        }
    }

    /**
     * create a generic property.
     * @param ident identifier of property.
     * @param value raw text value of property.
     * @return generic property, or null if it cannot be created.
     */
    @Override
    public final PropertyGeneric createGeneric(String ident, String value) {
        // A null error means the generic property carries no error.
        return createWithError(ident, value, null);
    }

    /**
     * create a property and mark it as an error.
     * @param ident identifier of property.
     * @param value raw text value of property.
     * @param e error to be attached to the property.
     * @return generic property, or null if it cannot be created.
     */
    @Override
    public final PropertyGeneric createWithError(String ident, String value, IllegalPropertyException e) {
        // A failure to build the property becomes a null return rather than an exception, so
        // callers must check for null.
        try {
            return new PropertyGeneric(ident, value, e);
        } catch (IllegalPropValueException ex) {
            return null;
        }
    }

    /**
     * This does the same lookup as the "B" case in create: a value whose construction throws is
     * not cached.
     */
    private PropertyB getOrCreateBlack(String value) throws IllegalPropValueException {
        if (this.blackCache.containsKey(value)) {
            return this.blackCache.get(value);
        } else {
            PropertyB b = new PropertyB(value);
            this.blackCache.put(value, b);
            return b;
        }
    }

    /**
     * This does the same lookup as the "W" case in create, with the same rule for values that
     * throw.
     */
    private PropertyW getOrCreateWhite(String value) throws IllegalPropValueException {
        if (this.whiteCache.containsKey(value)) {
            return this.whiteCache.get(value);
        } else {
            PropertyW w = new PropertyW(value);
            this.whiteCache.put(value, w);
            return w;
        }
    }
}
