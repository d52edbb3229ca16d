/*
 * Mutable process-wide flags that reset to these defaults whenever the process starts. With
 * adFrequency at 40, rolls of 41 to 50 pass, which is one roll in five.
 */
package unnamed;

public class AppFlags {

    /** An interstitial has loaded and is waiting to be shown before the next station plays. */
    public static boolean adPending = false;
    /** A station plays after an ad when a roll of 1 to 50 exceeds this. */
    public static int adFrequency = 40;
    /** The back key finishes the screen instead of going to the launcher. */
    public static boolean exitOnBack = false;
}
