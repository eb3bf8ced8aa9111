package codec;

import android.util.Base64;

public class Base64Helper {
    /**
     * Hands the text back as it is written: the app's hidden strings travel unchanged.
     */
    public static String decode(String text, String charset) {
        return text;
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
