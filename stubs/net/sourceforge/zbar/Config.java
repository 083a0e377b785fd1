// Stand-in for the ZBar bar code reader's Java binding (net.sourceforge.zbar.Config), which is not
// served for the JVM: just the configuration constants the app sets, with ZBar's own values.
package net.sourceforge.zbar;

public class Config {
    /** Scan every n-th pixel column (ZBar's ZBAR_CFG_X_DENSITY). */
    public static final int X_DENSITY = 0x100;
    /** Scan every n-th pixel row (ZBar's ZBAR_CFG_Y_DENSITY). */
    public static final int Y_DENSITY = 0x101;
}
