/*
 * Orders SGF property identifier strings by their place in one fixed list, so FF, GM, SZ and AP
 * come first, other root and game-info identifiers follow, then KO, B, W, MN and N, then setup and
 * markup identifiers, with C last. compare casts both arguments to String and hands them to
 * compareIdent, which ranks them by list index. Identifiers not in the list rank after every
 * listed one. One shared instance is handed out through getInstance.
 */
package net.calvavio.sgf.property;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PropIdentComparator implements Serializable, Comparator {

    private static final long serialVersionUID = 1L;
    /**
     * The constructor is private, so this is the only instance the class creates itself.
     */
    private static final PropIdentComparator INSTANCE = new PropIdentComparator();
    private final List<String> identOrder;

    private PropIdentComparator() {
        identOrder = defaultOrder();
    }

    public static PropIdentComparator getInstance() {
        return INSTANCE;
    }

    private int compareIdent(String ident1, String ident2) {
        if (ident1.equals(ident2)) {
            return 0;
        }

        // indexOf scans the list from the start and returns -1 for an identifier that is not in
        // it.
        Integer index1 = identOrder.indexOf(ident1);
        Integer index2 = identOrder.indexOf(ident2);

        // Idents missing from the order list sort last
        if (index1 < 0) {
            index1 = Integer.MAX_VALUE;
        }

        if (index2 < 0) {
            index2 = Integer.MAX_VALUE;
        }

        // Example: "FF" (index 0) against "B" gives a negative result. Two different unlisted
        // identifiers both become Integer.MAX_VALUE and compare as 0.
        return index1.compareTo(index2);
    }

    private static List<String> defaultOrder() {
        // Arrays.asList returns a fixed-size list backed by the array, and its order is the sort
        // order.
        return Arrays.asList(
                "FF", "GM", "SZ", "AP",
                "CA", "ST", "PB", "BR", "BT", "PW", "WR", "WT", "HA", "KM", "RE", "GN", "DT", "EV", "RO", "PC", "TM", "OT",
                "GC", "RU", "ON", "SO", "CP", "US", "AN",
                "KO",
                "B", "W", "MN", "N",
                "AB", "AE", "AW", "PL", "AR", "CR", "DD", "LB", "LN", "MA", "SL", "SQ", "TB", "TR", "TW", "DM", "GB", "GW", "HO", "UC", "V", "BM", "DO", "IT", "TE", "BL", "OB", "WL", "OW", "FG", "PM", "VW",
                "C"
        );
    }

    @Override
    public String toString() {
        return "PropIdentComparator " + identOrder;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // An argument that is not a String throws ClassCastException here.
        String ident1 = (String) o1;
        String ident2 = (String) o2;
        return compareIdent(ident1, ident2);
    }


}
