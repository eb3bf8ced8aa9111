package device;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;

/**
 * Advertising info kept in the file "ad_info" of the app's files dir: the ad id on its first line,
 * the session on its second.
 */
public class AdInfoHelper {

    private static File file(Context context) {
        return new File(context.getFilesDir(), "ad_info");
    }

    public static boolean hasFileInfo(Context context) {
        return file(context).exists();
    }

    /** {adId, session}, or two empty strings when there is no such file. */
    public static String[] getAdInfo(Context context) {
        String[] info = {"", ""};
        if (hasFileInfo(context)) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file(context)))) {
                for (int i = 0; i < 2; i++) {
                    String line = reader.readLine();
                    info[i] = line == null ? "" : line;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public static String encodePayload(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }
}
