package app.services;

import network.ServerConfig;

public class ConfigKeys {
    /** How many self-analytics events are posted in one batch. */
    public static int sizeLimit = 20;
    /** API path of the purchase verification. */
    public static String verifyApi = "pay/verify";
    /** Host of the purchase verification. */
    public static String verifyHost = ServerConfig.getHost();
}
