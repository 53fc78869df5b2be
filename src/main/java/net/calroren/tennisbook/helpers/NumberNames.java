/*
 * Shortens a decimal integer string by finding the largest power of 1000 not above it and writing
 * the value in that unit with its suffix.
 */
package net.calroren.tennisbook.helpers;

import java.math.BigInteger;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Class for formatting numbers to string
 */
public class NumberNames {

    private static final String[] NAMES = {"K", "M", "B", "T", "Quadr", "Quint", "Sext", "Sept", "Oct", "Non", "Dec", "Undec", "Duodec", "Tredec",
            "Quattuordec", "Quindec", "Sexdec", "Septendec", "Octodec", "Novemdec", "Vigint"};

    private static final BigInteger THOUSAND = BigInteger.valueOf(1000);

    private static final NavigableMap<BigInteger, String> MAP = new TreeMap<>();

    static {
        for (int i = 0; i < NAMES.length; i++) {
            // Key for index i is 1000^(i+1): K maps to 1000, M to 10^6, up to the last name at
            // 1000^21.
            MAP.put((THOUSAND).pow(i + 1), NAMES[i]);
        }
    }

    /**
     * Method for creatig strings when numbers are passed
     * @param number
     * @return
     */
    public static String createString(String number) {
        BigInteger n = new BigInteger(number);
        Map.Entry<BigInteger, String> e = MAP.floorEntry(n);
        if (e == null) {
            // Values below 1000, including zero and negatives, have no floor entry; non-numeric
            // input throws NumberFormatException.
            return "Nearly nothing";
        }
        // Divides by the unit over 1000, then by 10 and by 100.0: 1234567 → 1234 → 123 → 1.23
        // gives "1.23M", and 5000000 → 5000 → 500 → 5.0 gives "5M".
        BigInteger divided = n.divide(e.getKey().divide(THOUSAND));
        float d = divided.divide(BigInteger.TEN).floatValue() / 100.0f;
        if (d % 1 == 0.0f) {
            return (int) d + e.getValue();
        }
        return d + e.getValue();
    }

}
