/*
 * Queued task that carries a successful response back to its AsyncRequestBase and runs
 * runDeviceInfoPostInit with it when the queue performs it.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class ResponseTask implements Task2 {

    final AsyncRequestBase owner;
    final ResponseCode responseCode;
    final Json response;

    ResponseTask(AsyncRequestBase owner, ResponseCode responseCode, Json response) {
        this.owner = owner;
        this.responseCode = responseCode;
        this.response = response;
    }

    @Override
    public void performTask(MuEnvironment context) {
        owner.runDeviceInfoPostInit(responseCode, response);
    }
}
