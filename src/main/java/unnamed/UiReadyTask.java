/*
 * Runs the final SIM eligibility check now if the UI state is ready, otherwise subscribes the
 * owner to the UI-ready event.
 */
package unnamed;

final class UiReadyTask implements Task2 {

    private final SimRegistration _owner;

    UiReadyTask(SimRegistration owner) {
        _owner = owner;
    }

    @Override
    public void performTask(MuEnvironment services) {
        services.log.debug("performTask {}", services.ui.uiState.isReady());
        if(services.ui.uiState.isReady())
            _owner.checkEligibleSims();
        else
            services.eventBus.subscribe(_owner, "UiEvent.UiStateReady.EventId");
    }

}
