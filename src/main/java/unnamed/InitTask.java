/*
 * Queued after the second init phase; rechecks device info with the caller's init context, then
 * sends any pending handshake.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class InitTask implements Task2 {

  final AdManager ad;
  final Json json;

  InitTask(final AdManager ad, final Json json) {
    this.ad = ad;
    this.json = json;
  }

  @Override
  public void performTask(final MuEnvironment core) {

    ad.global.ensureDeviceInfoHealthy(json);
    ad.sendHandshakePayload();

  }
}
