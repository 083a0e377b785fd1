// Stand-in for the ZBar bar code reader's Java binding (net.sourceforge.zbar.Symbol), which is not
// served for the JVM: one decoded code and the text it holds.
package net.sourceforge.zbar;

public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    /** The decoded text of the code. */
    public String getData() {
        return data;
    }
}
