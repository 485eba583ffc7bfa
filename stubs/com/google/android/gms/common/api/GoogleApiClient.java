// Stand-in for Google Play services' GoogleApiClient (the Play services app is not on these machines):
// connect answers on the main looper: without an active network (ConnectivityManager) failed with
// NETWORK_ERROR and no resolution; connected when the player has signed in (an account recorded in
// PlayServicesState by the sign-in screen's RESULT_OK), else failed with SIGN_IN_REQUIRED and the
// sign-in screen as its resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.PlayServicesState;

/**
 * Holds a single connection-callbacks listener and a single failure listener taken from the
 * Builder; connect posts its check to the main looper, and disconnect drops any check still
 * queued, so neither listener hears of that connect.
 */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener connectionFailedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The API is ignored in this stub, unlike Play services, where only the APIs added here
         * can be used through the client.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        /**
         * In this stub a second listener replaces the first, while Play services keeps every
         * listener that is registered.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks = listener;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListener = listener;
            return this;
        }

        public Builder setViewForPopups(View viewForPopups) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, connectionCallbacks, connectionFailedListener);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlayServicesState state = PlayServicesState.of(context);
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    if (connectionFailedListener != null) {
                        connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
                    }
                } else if (state.account != null) {
                    connected = true;
                    if (connectionCallbacks != null) {
                        connectionCallbacks.onConnected(null);
                    }
                } else if (connectionFailedListener != null) {
                    Intent signIn = new Intent("com.google.android.gms.SIGN_IN")
                            .setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
                    connectionFailedListener.onConnectionFailed(
                            new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn));
                }
            }
        });
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        PlayServicesState.of(context).account = null;
        connected = false;
        connect();
        return new PendingResult<Status>(new Status(0));
    }
}
