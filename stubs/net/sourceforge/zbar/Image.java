// Stand-in for the ZBar bar code reader's Java binding (net.sourceforge.zbar.Image), which is not
// served for the JVM: one frame to scan, its size, its format name ("Y800": 8-bit greyscale, one
// byte a pixel, row by row) and its bytes.
package net.sourceforge.zbar;

public class Image {
    private final int width;
    private final int height;
    private final String format;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }
}
