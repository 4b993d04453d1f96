/*
 * Three shared static texts, plus per-instance entries and an index starting at 0.
 */
package app.audio;

public class PlayerConfig {


    public static String textPrefix;
    public static String textSuffix;
    public static String textDefault;

    public String[] entries;

    public int index = 0;
}
