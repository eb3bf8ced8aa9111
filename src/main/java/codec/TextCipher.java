package codec;

/**
 * The wire protocol's reversible character transform: printable ASCII (32..126) is rotated by
 * key modulo 95, other characters are left alone. transform(transform(s, k), -k) equals s.
 */
public class TextCipher {
    public static String transform(String text, int key) {
        StringBuilder sb = new StringBuilder(text.length());
        int shift = ((key % 95) + 95) % 95;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 32 && c <= 126) {
                c = (char) (32 + (c - 32 + shift) % 95);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
