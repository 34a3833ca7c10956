/*
 * Forwards service connection events to the shared BridgeClient instance: a connect wraps the
 * binder in a Messenger and binds, and a disconnect unbinds.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class BridgeServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        BridgeClient.logger.log.trace("onServiceConnected");
        BridgeClient.instance.bind(new Messenger(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BridgeClient.logger.log.trace("onServiceDisconnected");
        BridgeClient.instance.unbind();
    }
}
