package network;

import codec.Base64Helper;
import codec.TextCipher;

/** Request bodies as the server reads them: Base64 of TextCipher(body, 15). */
public class BodyEncoder {
    public String encode(String body) {
        return Base64Helper.encode(TextCipher.transform(body, 15).getBytes());
    }
}
