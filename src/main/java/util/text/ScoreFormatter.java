package util.text;

import com.badlogic.gdx.utils.StringBuilder;

/**
 * Appends numbers to a reused StringBuilder without making new strings.
 */
public class ScoreFormatter {

    /**
     * Appends the value with its digits grouped by three, e.g. 1234567 as "1,234,567" for ','.
     * A negative value keeps its leading minus.
     */
    public static void appendFormatted(StringBuilder sb, int value, char separator) {
        long n = Math.abs((long) value);
        if (value < 0) {
            sb.append('-');
        }
        long group = 1;
        while (n / group >= 1000) {
            group *= 1000;
        }
        sb.append(n / group);
        while (group > 1) {
            n %= group;
            group /= 1000;
            sb.append(separator).append(n / group, 3, '0');
        }
    }

    /**
     * Appends the value's plain digits.
     */
    public static void appendNumber(StringBuilder sb, int value) {
        sb.append(value);
    }
}
