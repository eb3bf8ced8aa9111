/*
 * Keeps one process-wide list of receivers and looks them up by exact action text. Registration
 * appends without a duplicate check, so a receiver registered twice is also found twice.
 */
package actions;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The receivers registered for actions. */
public class ReceiverRegistry {
    private static ReceiverRegistry sInstance;
    private final List<Receiver> receivers = new ArrayList<>();

    /**
     * The first call creates the single instance under the class lock; later calls return that
     * same instance.
     */
    public static synchronized ReceiverRegistry getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReceiverRegistry();
        }
        return sInstance;
    }

    public synchronized void register(Receiver receiver) {
        receivers.add(receiver);
    }

    /**
     * Returns a new list, in registration order, of the receivers whose text equals the action's
     * text; it is empty when none match.
     */
    public synchronized List<Receiver> findReceivers(Action action) {
        List<Receiver> found = new ArrayList<>();
        for (Receiver receiver : receivers) {
            if (receiver.action.equals(action.getText())) {
                found.add(receiver);
            }
        }
        return found;
    }
}
