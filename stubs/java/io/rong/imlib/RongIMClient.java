// Stand-in for the chat SDK's (RongCloud IMLib) io.rong.imlib.RongIMClient: callback and status types.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {
    /**
     * Only five codes, without int values; the SDK's ErrorCode has many more, each with getValue.
     */
    public enum ErrorCode {
        RC_NET_UNAVAILABLE, RC_NET_CHANNEL_INVALID, REJECTED_BY_BLACKLIST, NOT_IN_GROUP, FORBIDDEN_IN_GROUP
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
