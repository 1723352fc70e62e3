/*
 * Robolectric tests that run AppActivity's Pusher stream against a local PusherServer, which the
 * client finds through the pusher.host and pusher.port system properties. Every event the client
 * receives reaches native as handleEventNotification(channel, event, data). Delivery is
 * asynchronous, so the tests wait for those strings with Launch.awaitCall. tearDown disconnects
 * before stopping the server and clears the properties so they do not carry over to other tests.
 */
package com.velbevex.raidersquestrpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pusherserver.PusherServer;

@RunWith(RobolectricTestRunner.class)
public class PusherStreamTest {

    /**
     * Connection events carry an empty channel and {} data, while the subscription success names
     * the channel that was joined.
     */
    static final String CONNECTED = "handleEventNotification(, pusher:connection_established, {})";
    static final String SUBSCRIBED = "handleEventNotification(raid, pusher_internal:subscription_succeeded, {})";

    private PusherServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, which getPort reports for the client to use.
        server = new PusherServer(0, "app-key").begin();
        System.setProperty("pusher.host", "127.0.0.1");
        System.setProperty("pusher.port", String.valueOf(server.getPort()));
        Launch.app("android-id");
    }

    @After
    public void tearDown() throws Exception {
        AppActivity.disconnectPusherStream();
        server.stop(1000);
        System.clearProperty("pusher.host");
        System.clearProperty("pusher.port");
    }

    @Test
    public void streamConnectsSubscribesAndForwardsPublishedEvents() {
        AppActivity.connectPusherStream("app-key");
        Launch.awaitCall(CONNECTED);
        assertTrue(AppActivity.isConnectedPusherStream());
        AppActivity.subscribePusherChannel("raid");
        Launch.awaitCall(SUBSCRIBED);

        // Published events are forwarded whole, with the frame's event and channel and the data
        // still as an escaped JSON string.
        server.publish("raid", "alk-publish", "{\"boss\":1}");
        Launch.awaitCall("handleEventNotification(raid, alk-publish, "
                + "{\"event\":\"alk-publish\",\"channel\":\"raid\",\"data\":\"{\\\"boss\\\":1}\"})");

        AppActivity.disconnectPusherStream();
        assertFalse(AppActivity.isConnectedPusherStream());
        // After a manual disconnect the stream is neither connected nor reconnecting.
        assertFalse(AppActivity.isReconnectingPusherStream());
    }

    @Test
    public void streamConnectsAgainAfterDisconnecting() throws Exception {
        AppActivity.connectPusherStream("app-key");
        Launch.awaitCall(CONNECTED);
        CountDownLatch disconnected = new CountDownLatch(1);
        // The latch waits on the DISCONNECTED state change because disconnecting completes
        // asynchronously.
        AppActivity.mPusherManager.mPusher.getConnection().bind(ConnectionState.DISCONNECTED, new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange change) {
                disconnected.countDown();
            }

            @Override
            public void onError(String message, String code, Exception e) {
            }
        });
        AppActivity.disconnectPusherStream();
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
        // Waits up to about 5 s for any reconnect attempt to end before connecting again.
        for (int i = 0; i < 500 && AppActivity.isReconnectingPusherStream(); i++) {
            Thread.sleep(10);
        }
        ShadowAppActivity.calls.clear();

        AppActivity.connectPusherStream("app-key");
        Launch.awaitCall(CONNECTED);
    }

    @Test
    public void reconnectBeforeAnyConnectConnects() {
        // A reconnect with no earlier connection just connects.
        AppActivity.reconnectPusherStream("app-key");
        Launch.awaitCall(CONNECTED);
        assertFalse(AppActivity.isReconnectingPusherStream());
    }

    @Test
    public void reconnectAndResubscribeWhileConnectedReplayTheirEvents() {
        AppActivity.connectPusherStream("app-key");
        Launch.awaitCall(CONNECTED);
        AppActivity.subscribePusherChannel("raid");
        Launch.awaitCall(SUBSCRIBED);
        ShadowAppActivity.calls.clear();

        // A reconnect while connected produces a fresh connection_established, and subscribing
        // again replays subscription_succeeded.
        AppActivity.reconnectPusherStream("app-key");
        Launch.awaitCall(CONNECTED);
        AppActivity.subscribePusherChannel("raid");
        Launch.awaitCall(SUBSCRIBED);
        assertTrue(AppActivity.isConnectedPusherStream());
        assertFalse(AppActivity.isReconnectingPusherStream());
    }

    @Test
    public void refusedKeyReachesTheGameAsPusherError() {
        AppActivity.connectPusherStream("wrong-key");
        // The server's error for an unknown key is forwarded with an empty channel plus its code
        // and message, and the stream stays disconnected.
        Launch.awaitCall("handleEventNotification(, pusher:error, {\"event\":\"pusher:error\",\"channel\":\"\","
                + "\"data\":{\"code\":4001,\"message\":\"Could not find app by key wrong-key\"}})");
        assertFalse(AppActivity.isConnectedPusherStream());
    }
}
