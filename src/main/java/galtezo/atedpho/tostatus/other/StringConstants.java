/*
 * Holds two key strings as mutable static fields; KeyProvider returns serverKey.
 */
package galtezo.atedpho.tostatus.other;

public class StringConstants {
    public static String serverKey = "HDJOwhY0Rs4J";
    public static String appKey = "dAHx2";
}
