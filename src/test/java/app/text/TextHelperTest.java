/*
 * Robolectric tests for TextHelper's string joining. concat stringifies mixed arguments in order.
 * appendPosition writes the pull parser's position description and a suffix into the builder it is
 * given, then returns that builder's text.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class TextHelperTest {

    @Test
    public void concatAndNewBuilderJoinTheirParts() {
        assertEquals("a1bc", TextHelper.concat("a", 1, "b", "c"));
        assertEquals("text", TextHelper.newBuilder("text").toString());
    }

    @Test
    public void appendPositionAddsTheParserPositionToTheCallersBuilder() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<a><b/></a>"));
        // Advances to the first start tag so the position description refers to a real element.
        parser.next();
        StringBuilder builder = TextHelper.newBuilder("at ");
        String result = TextHelper.appendPosition(parser, builder, "!");
        assertEquals("at " + parser.getPositionDescription() + "!", result);
        // Shows that the text went into the caller's builder, not into a new one.
        assertEquals(result, builder.toString());
    }
}
