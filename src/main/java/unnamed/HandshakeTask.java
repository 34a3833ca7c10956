/*
 * Queued task that sends the pending handshake payload.
 */
package unnamed;

final class HandshakeTask implements Task2 {

  final AdManager ad;

  HandshakeTask(final AdManager ad) {
    this.ad = ad;
  }

  @Override
  public void performTask(final MuEnvironment core) {

    ad.sendHandshakePayload();

  }
}
