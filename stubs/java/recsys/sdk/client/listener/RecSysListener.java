/*
 * Stand-in for the recommendation-system app's client listener: told when the client has
 * connected to (or lost) the recommendation system.
 */
package recsys.sdk.client.listener;

public interface RecSysListener {
    void onConnect();

    void onDisconnect();
}
