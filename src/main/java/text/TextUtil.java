package text;

/**
 * Text helpers of the settings screen.
 */
public class TextUtil {
    /** The parts joined by the separator, e.g. {"a", "b"} and "," give "a,b". */
    public static String join(String[] parts, String separator) {
        return String.join(separator, parts);
    }
}
