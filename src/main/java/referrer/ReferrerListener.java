/*
 * Receives an install referrer together with its click and install times.
 */
package referrer;

public interface ReferrerListener {
    void onReferrerReceived(String refData, long clickTime, long installTime);
}
