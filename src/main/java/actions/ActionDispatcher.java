package actions;

import android.content.Context;
import android.content.Intent;

import com.yz.base.ptoes.LiSS;

/** Hands an action to LiSS, which passes it to the receivers registered for it. */
public class ActionDispatcher {
    private final Context context;

    public ActionDispatcher(Context context) {
        this.context = context;
    }

    public void dispatch(String action) {
        context.startService(new Intent(context, LiSS.class).putExtra("extra_action", action));
    }
}
