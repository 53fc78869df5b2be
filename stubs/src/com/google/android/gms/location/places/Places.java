// Stand-in for Google Places: GEO_DATA_API is a real Api whose client connects at once and serves nothing.
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Unlike the real Places client, this one needs no Google Play services, account or sign-in, and
 * reports no features and no service binder.
 */
public class Places {

    private static final Api.ClientKey<GeoDataClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<GeoDataClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<GeoDataClient, Api.ApiOptions.NoOptions>() {
                @Override
                public GeoDataClient buildClient(Context context, Looper looper, ClientSettings clientSettings,
                                                 Api.ApiOptions.NoOptions options,
                                                 GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                                 GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
                    return new GeoDataClient(looper, connectionCallbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API", CLIENT_BUILDER, CLIENT_KEY);

    private static class GeoDataClient implements Api.Client {

        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private boolean connected;

        GeoDataClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        // Binding succeeds and the connection completes at once, both on the GoogleApiClient's
        // own looper as it requires.
        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connected = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    connectionCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            // This only clears the flag. Unlike the real client, it has no service connection to
            // release.
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        /**
         * This is left empty, where the real client obtains its remote Places service, so no place
         * query is ever answered.
         */
        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return null;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
