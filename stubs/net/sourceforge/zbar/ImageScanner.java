// Stand-in for the ZBar bar code reader's Java binding (net.sourceforge.zbar.ImageScanner), whose
// native library is not served for the JVM. It really decodes each frame, with ZXing core: the
// greyscale ("Y800") bytes are the luminance plane, binarized and read by ZXing's reader for every
// format, as ZBar reads every symbology by default. The density settings are kept but have no
// effect, as ZXing has no such setting.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    private final Map<Integer, Integer> config = new HashMap<>();
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    /** Sets a configuration value for one symbology (0 = all of them). */
    public void setConfig(int symbology, int config, int value) {
        this.config.put(config, value);
    }

    /**
     * Scans the frame. Returns the number of codes found (0 if none, as ZBar does) and keeps them
     * for getResults; -1 for a frame whose format or bytes cannot be read.
     */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        results = new SymbolSet(found);
        String format = image.getFormat();
        byte[] data = image.getData();
        int width = image.getWidth();
        int height = image.getHeight();
        if (!("Y800".equals(format) || "GREY".equals(format)) || data == null
                || width <= 0 || height <= 0 || data.length < width * height) {
            return -1;
        }

        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // At most one code is found per frame, because decode stops at the first one, while
            // ZBar reports every symbol in the image.
            Result result = new MultiFormatReader().decode(bitmap);
            found.add(new Symbol(result.getText()));
        } catch (ReaderException e) {
            // no code in this frame
        }
        results = new SymbolSet(found);
        return found.size();
    }

    /** The codes found by the last scanImage. */
    public SymbolSet getResults() {
        return results;
    }
}
