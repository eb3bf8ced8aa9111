package app.util;

import android.content.Context;

import channel.ChannelUtil;

/** Facts of this install that logs carry. */
public class CommonInfo {
    private final Context context;

    private CommonInfo(Context context) {
        this.context = context;
    }

    public static CommonInfo getInstance(Context context) {
        return new CommonInfo(context.getApplicationContext());
    }

    /** Where the app was installed from: its channel. */
    public String getSource() {
        return ChannelUtil.getChannel(context);
    }
}
