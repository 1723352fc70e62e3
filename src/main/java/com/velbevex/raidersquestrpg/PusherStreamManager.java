package com.velbevex.raidersquestrpg;

import android.util.Log;

import com.google.gson.JsonObject;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Manager to manage Pusher Stream Connection.
 */
public class PusherStreamManager {

    // Error Codes.
    public static final int GENERIC_RECONNECT_IMMEDIATELY_ERROR_CODE = 4200;

    // Pusher specific Events.
    public static final String PUSHER_CONNECTION_ESTABLISHED_EVENT = "pusher:connection_established";
    public static final String PUSHER_SUBSCRIPTION_SUCCEEDED_EVENT = "pusher_internal:subscription_succeeded";
    public static final String PUSHER_ERROR_EVENT = "pusher:error";

    /**
     * Created lazily by connectPusherStream when initialize was not called. Disconnect keeps the
     * instance, so a later connect reuses it.
     */
    protected Pusher mPusher = null;
    /**
     * Both flags mirror the last state seen by the listener or set by reconnect/disconnect. They
     * are not read back from the SDK.
     */
    protected boolean mIsConnected = false;
    protected boolean mIsReconnecting = false;

    //-- Public methods
    //-----------------------------------------------------------------------------------


    /**
     * Initialize Pusher Stream with Key
     *
     * @param pusherKey Pusher Key
     */

    public void initialize(String pusherKey) {
        Log.d("PUSHER debug", "Initialize with Key: "+pusherKey);

        // Instantiate Pusher Object with Key. The "pusher.host" and "pusher.port" system
        // properties point it at another server; unset, the SDK's default host is used.
        String host = System.getProperty("pusher.host");
        if (host == null) {
            mPusher = new Pusher(pusherKey);
        } else {
            mPusher = new Pusher(pusherKey, new PusherOptions().setHost(host).setEncrypted(false)
                    .setWsPort(Integer.getInteger("pusher.port", 80)));
        }
    }

    /**
     * Delay before setting up a reconnection.
     */

    public int getReconnectingDelayPusherStream() {
        // Always 0, so callers reconnect with no delay.
        return 0;
    }

    /**
     * Attempts to connect to Pusher via it's SDK if not already reconnecting.
     * Connection events are then handled using helper methods
     *
     * @param pusherKey Pusher Key
     */
    public void connectPusherStream(String pusherKey) {
        Log.d("PUSHER debug", "Connect to Pusher Stream with Key " + pusherKey);

        if (mPusher == null) {
            this.initialize(pusherKey);
        }

        if (!mIsReconnecting) {
            // Connect to the pusher stream
            mPusher.connect(new ConnectionEventListener() {
                @Override
                public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
                    Log.d("PUSHER debug", "State changed to " + connectionStateChange.getCurrentState() + " from " + connectionStateChange.getPreviousState());

                    // The listener is registered for ConnectionState.ALL, so this runs on every
                    // transition.
                    ConnectionState currentState = connectionStateChange.getCurrentState();
                    switch (currentState) {
                        // Only CONNECTED clears the reconnect flag and notifies the client. States
                        // such as CONNECTING leave both flags unchanged.
                        case CONNECTED:
                            mIsConnected = true;
                            mIsReconnecting = false;
                            pusherConnectionHandler();
                            break;
                        // Losing the link marks reconnecting. That blocks further connect calls
                        // until CONNECTED or DISCONNECTED arrives.
                        case RECONNECTING:
                        case DISCONNECTING:
                            mIsConnected = false;
                            mIsReconnecting = true;
                            break;

                        case DISCONNECTED:
                            mIsConnected = false;
                            mIsReconnecting = false;
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onError(String message, String code, Exception e) {
                    String debugMsg = "";
                    // Falls back to 4200 when the SDK gives no code; a numeric code replaces it.
                    int errorCode = GENERIC_RECONNECT_IMMEDIATELY_ERROR_CODE;
                    // A null message becomes "" so the error JSON always carries a string message.
                    if (message == null) {
                        message = "";
                    } else {
                        debugMsg += "debug message " + message;
                    }

                    if (code != null) {
                        debugMsg += " - code " + code;
                        errorCode = Integer.parseInt(code);
                    }

                    Log.d("PUSHER debug", "There was a problem connecting! " + debugMsg);

                    pusherErrorHandler(errorCode, message);
                }

            }, ConnectionState.ALL);
        }
    }

    /**
     * Re-Connect with pusher stream helper method
     *
     * @param pusherKey Pusher Key. Required to initialize SDK in case it was cleaned up in a
     *                  disconnect.
     */
    public void reconnectPusherStream(String pusherKey) {
        Log.d("PUSHER debug", "Re-Connect to Pusher Stream with Key " + pusherKey);

        // When connected already, the connection-established event is replayed so the client still
        // gets its callback.
        if (mPusher == null || mPusher.getConnection().getState() != ConnectionState.CONNECTED) {
            // Reconnect to the pusher stream
            connectPusherStream(pusherKey);
            mIsReconnecting = true;
        } else {
            mIsConnected = true;
            mIsReconnecting = false;
            pusherConnectionHandler();
        }
    }

    /**
     * Disconnect Method to cleanup any resources used by the SDK.
     */
    public void disconnectPusherStream() {
        if (mPusher != null) {
            mPusher.disconnect();
            mIsConnected = false;
            mIsReconnecting = false;
        }
    }

    /**
     * Ping hook; currently does nothing.
     */
    public void pingPusherStream() {

    }

    /**
     * Subscribe to a public channel. Routes BE events to its handler
     *
     * @param channelName Channel Name to subscribe to
     */
    public void subscribePublicChannel(String channelName) {
        Log.d("PUSHER debug", "Subscribe to Channel " + channelName);

        if (mPusher != null) {
            // Check if already subscribed to channel
            Channel channel = mPusher.getChannel(channelName);

            // Subscribe to a channel
            if (channel != null) {
                // Re-sends subscription-succeeded so the client sees the same callback as on a
                // fresh subscribe.
                Log.d("PUSHER debug", "Already subscribed to channel!");
                // Already subscribed if mPusher.getChannel(channelName) != null
                pusherSubscriptionHandler(channelName);
            } else {
                // Subscribe to public channel listening to 'alk-publish'
                mPusher.subscribe(channelName, new ChannelEventListener() {
                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.d("Pusher debug", "Subscription succeeded");
                        // Subscription Succeeded
                        pusherSubscriptionHandler(channelName);
                    }

                    @Override
                    public void onEvent(String channelName, String eventName, final String data) {
                        Log.d("PUSHER debug", "Event triggered on Channel " + channelName
                                + " and event " + eventName + " with data " + data);

                        // Only "alk-publish" events are bound on the channel. Each one is wrapped
                        // and forwarded to the native side.
                        eventNotificationHandler(channelName, eventName, data);
                    }
                }, "alk-publish");
            }
        }
    }

    /**
     * Handler for Pusher On Successful connection
     */
    public static void pusherConnectionHandler() {
        // The native handler is posted to the Cocos GL thread rather than called on the SDK
        // callback thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Connection events belong to no channel, so the channel is empty and the data is
                // "{}".
                handleEventNotification("", PUSHER_CONNECTION_ESTABLISHED_EVENT, "{}");
            }
        });
    }

    /**
     * Handler for Pusher On Successful subscription
     *
     * @param channelName Channel Name
     */
    public static void pusherSubscriptionHandler(final String channelName) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                handleEventNotification(channelName, PUSHER_SUBSCRIPTION_SUCCEEDED_EVENT, "{}");
            }
        });
    }

    /**
     * Handler for Pusher On Error callbacks
     *
     * @param code    Error Code
     * @param message Error Message
     */
    public static void pusherErrorHandler(int code, String message) {
        JsonObject rawData = new JsonObject();
        try {
            // For a codeless error with a null message, the payload is
            // {"event":"pusher:error","channel":"","data":{"code":4200,"message":""}}.
            rawData.addProperty("event", PUSHER_ERROR_EVENT);
            rawData.addProperty("channel", "");

            JsonObject dataJSON = new JsonObject();
            dataJSON.addProperty("code", code);
            dataJSON.addProperty("message", message);
            rawData.add("data", dataJSON);
        } catch (Exception e) {
            Log.d("Pusher error", "Error building raw error data");
            return;
        }

        // Serialized before posting, so the runnable captures a final string.
        final String rawDataString = rawData.toString();
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                handleEventNotification("", PUSHER_ERROR_EVENT, rawDataString);
            }
        });
    }

    /**
     * Handler for Pusher On Event Triggered Callbacks
     *
     * @param channelName Channel Name
     * @param event       Event Name
     * @param data        Event Payload
     */
    public static void eventNotificationHandler(final String channelName, final String event, String data) {
        // Reformat the data before sending to the Cocos Client
        JsonObject rawData = new JsonObject();
        try {
            rawData.addProperty("event", event);
            rawData.addProperty("channel", channelName);
            // The payload stays a string rather than parsed JSON. Channel "c", event "e" and data
            // {"k":1} give {"event":"e","channel":"c","data":"{\"k\":1}"}.
            rawData.addProperty("data", data);
        } catch (Exception e) {
            Log.e("Pusher Error", "There's error parsing Pusher's channel event message");
            return;
        }

        final String rawDataString = rawData.toString();

        // Send back data to the Cocos Client
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Channel and event are passed both as arguments and inside the wrapped JSON.
                PusherStreamManager.handleEventNotification(channelName, event, rawDataString);
            }
        });
    }

    /**
     * Unsubscribe from an existing subscribed public channel
     *
     * @param channelName Channel Name
     */
    public void unsubscribePublicChannel(String channelName) {
        Log.d("PUSHER debug", "Unsubscribe to Channel " + channelName);

        if (mPusher != null) {
            // Unsubscribe specific channel name
            mPusher.unsubscribe(channelName);
        }
    }

    /**
     * Connection State Check method
     *
     * @return boolean if Pusher is in Connected state.
     */
    public boolean isConnected() {
        // Returns the cached flag, which can lag the SDK's actual connection state.
        return mIsConnected;
    }

    /**
     * Reconnection State Check method
     *
     * @return boolean if Pusher is in Reconnecting state.
     */
    public boolean isReconnecting() {
        return mIsReconnecting;
    }

    //-- JNI interface
    //--------------------------------------------------------------------------------

    /**
     * JNI interface to send notification from pusher channel to Cocos2d-x client
     * @param channelName name of channel
     * @param event       name of the event
     * @param data        payload of the event
     */
    public static native void handleEventNotification(String channelName,
                                                      String event,
                                                      String data);
}
