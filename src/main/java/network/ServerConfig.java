package network;

public class ServerConfig {
    public enum HostType { BASE_IF }

    /** The game server: the system property server.host. */
    public static String getHost() {
        return System.getProperty("server.host", "http://localhost:8080");
    }
}
