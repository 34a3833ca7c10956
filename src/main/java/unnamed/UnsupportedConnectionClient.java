/*
 * GoogleApiClient whose every overridden method throws the same UnsupportedOperationException,
 * built once in the constructor with the given operation as its message. No state is kept and no
 * call has any other effect.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

/**
 * A {@link GoogleApiClient} that throws an {@link UnsupportedOperationException} on all
 * operations.
 */
public class UnsupportedConnectionClient extends GoogleApiClient {
    // Should be thrown on all operations.
    private final UnsupportedOperationException unsupportedException;

    /**
     * The stack trace is filled in when the exception is created here, so every throw shows the
     * construction site rather than the failing call.
     */
    public UnsupportedConnectionClient(String operation) {
        unsupportedException = new UnsupportedOperationException(operation);
    }

    @Override
    public ConnectionResult blockingConnect() {
        // Throws at once; no connection attempt is made.
        throw unsupportedException;
    }

    @Override
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        // The timeout and unit are ignored; the call never waits.
        throw unsupportedException;
    }

    @Override
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        throw unsupportedException;
    }

    @Override
    public void connect() {
        throw unsupportedException;
    }

    @Override
    public void disconnect() {
        throw unsupportedException;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        // A diagnostic dump that includes this client fails instead of writing output.
        throw unsupportedException;
    }

    @Override
    public ConnectionResult getConnectionResult(Api api) {
        throw unsupportedException;
    }

    @Override
    public boolean hasConnectedApi(Api api) {
        throw unsupportedException;
    }

    @Override
    public boolean isConnected() {
        // State queries throw rather than returning false, so any caller probing the state must
        // expect the exception.
        throw unsupportedException;
    }

    @Override
    public boolean isConnecting() {
        throw unsupportedException;
    }

    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
        throw unsupportedException;
    }

    @Override
    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        throw unsupportedException;
    }

    @Override
    public void reconnect() {
        throw unsupportedException;
    }

    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        // Listener registration throws, so no listener is ever stored.
        throw unsupportedException;
    }

    @Override
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        throw unsupportedException;
    }

    @Override
    public void stopAutoManage(FragmentActivity fragmentActivity) {
        // Throws for any activity, including one that was never auto-managed.
        throw unsupportedException;
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        throw unsupportedException;
    }

    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        // Unregistering throws as well, even for a listener that was never registered.
        throw unsupportedException;
    }
}
