/*
 * Small string helpers for concatenation and debug text, plus one linear mapping. The
 * StringBuilder helpers append to the builder they are given and return its whole content.
 */
package app.util;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {
    /**
     * Shifts by from, scales, then adds offset: value 5, from 2, scale 3, offset 1 gives (5 − 2) ×
     * 3 + 1 = 10.
     */
    public static float mapRange(float value, float from, float scale, float offset) {
        return ((value - from) * scale) + offset;
    }

    public static String appendViewState(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(" ").append(recyclerView.toString()).append(", adapter:").append(recyclerView.getAdapter()).append(", layout:").append(recyclerView.getLayoutManager()).append(", context:").append(recyclerView.getContext());
        return sb.toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat3(String first, String second, String third) {
        return concat(concat(first, second), third);
    }

    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    /**
     * concatWithInt("", 7) gives "7", the form used for folder counts and durations.
     */
    public static String concatWithInt(String prefix, int value) {
        return concat(prefix, String.valueOf(value));
    }

    public static String appendParserPosition(XmlPullParser xmlPullParser, StringBuilder sb, String suffix) {
        sb.append(xmlPullParser.getPositionDescription());
        sb.append(suffix);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }
}
