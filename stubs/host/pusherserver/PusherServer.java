package pusherserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Pusher's server, for runs and tests on this machine: the client side of Pusher's
 * WebSocket protocol for one app key. It sends pusher:connection_established, answers subscribe,
 * unsubscribe and ping, publishes events to a channel's subscribers on request, and refuses another
 * app key with pusher:error (code 4001), then closes.
 *
 * Run: PusherServer PORT APP_KEY; each line typed as "CHANNEL EVENT DATA" is published.
 */
public class PusherServer extends WebSocketServer {

    public static final int APP_NOT_FOUND = 4001;

    private final String appKey;
    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();

    public PusherServer(int port, String appKey) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.appKey = appKey;
    }

    /** Starts it; on port 0, waits (5 s at most) until it listens on a port of its own. */
    public PusherServer begin() throws InterruptedException {
        start();
        for (int i = 0; i < 500 && getPort() <= 0; i++) {
            Thread.sleep(10);
        }
        return this;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // The client asks for /app/KEY?client=...&protocol=...
        String key = handshake.getResourceDescriptor().replaceFirst("^/app/([^?]*).*$", "$1");
        if (!key.equals(appKey)) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Could not find app by key " + key);
            error.addProperty("code", APP_NOT_FOUND);
            send(conn, "pusher:error", null, error.toString());
            conn.close(APP_NOT_FOUND, "Could not find app by key " + key);
            return;
        }
        subscriptions.put(conn, ConcurrentHashMap.newKeySet());
        send(conn, "pusher:connection_established", null,
                "{\"socket_id\":\"" + conn.hashCode() + ".1\",\"activity_timeout\":120}");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
        String event = frame.get("event").getAsString();
        Set<String> channels = subscriptions.get(conn);
        // Client events ("client-...") and any other frames are ignored here, where Pusher relays
        // client events to the channel's other subscribers.
        if (event.equals("pusher:ping")) {
            send(conn, "pusher:pong", null, "{}");
        } else if (event.equals("pusher:subscribe")) {
            String channel = frame.getAsJsonObject("data").get("channel").getAsString();
            // Any channel is subscribed, private- and presence- ones too, with no auth check,
            // unlike Pusher, which needs a valid auth signature for those.
            channels.add(channel);
            send(conn, "pusher_internal:subscription_succeeded", channel, "{}");
        } else if (event.equals("pusher:unsubscribe")) {
            channels.remove(frame.getAsJsonObject("data").get("channel").getAsString());
        }
    }

    /** Sends the event with its data, a string, to every client subscribed to the channel. */
    public void publish(String channel, String event, String data) {
        subscriptions.forEach((conn, channels) -> {
            if (channels.contains(channel)) {
                send(conn, event, channel, data);
            }
        });
    }

    private static void send(WebSocket conn, String event, String channel, String data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        if (channel != null) {
            frame.addProperty("channel", channel);
        }
        frame.addProperty("data", data);
        conn.send(frame.toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        subscriptions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    public static void main(String[] args) throws Exception {
        PusherServer server = new PusherServer(Integer.parseInt(args[0]), args[1]).begin();
        System.out.println("Pusher stand-in for key " + args[1] + " on 127.0.0.1:" + server.getPort());
        java.util.Scanner in = new java.util.Scanner(System.in);
        while (in.hasNextLine()) {
            String[] parts = in.nextLine().split(" ", 3);
            if (parts.length == 3) {
                server.publish(parts[0], parts[1], parts[2]);
            }
        }
    }
}
