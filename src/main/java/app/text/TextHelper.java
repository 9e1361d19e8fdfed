/*
 * Static StringBuilder helpers: join four values in order, add a pull parser's position
 * description and a suffix, or start a builder from text.
 */
package app.text;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {
    
    public static String concat(String first, Object value, String second, String third) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(first);
        stringBuilder.append(value);
        stringBuilder.append(second);
        stringBuilder.append(third);
        return stringBuilder.toString();
    }

    /**
     * Appends to the caller's builder, so it is changed and its earlier contents lead the returned
     * string.
     */
    public static String appendPosition(XmlPullParser parser, StringBuilder stringBuilder, String suffix) {
        stringBuilder.append(
                parser.getPositionDescription());
        stringBuilder.append(suffix);
        return stringBuilder.toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

}
