package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Vaaduka side's view of the SIMs: every stored SimModel, and the SIMs inserted now as
 * Doorsanchar reports them (SimInserted/SimUpdated/SimRemoved), each by its slot. A stored model is
 * active while its SIM is inserted.
 */
final class SimManager {

    private static final MuEnvironment env = MuEnvironment.get("SimManager");
    private static SimManager instance;

    /**
     * Every stored, not deleted SimModel, active or not.
     */
    final List simModels = new ArrayList();

    /**
     * The stored SimModel of the SIM in each slot (0 and 1); null for an empty or unregistered slot.
     */
    final SimModel[] activeSimModels = new SimModel[2];

    private final SancharSim[] activeSancharSims = new SancharSim[2];
    private boolean subscribed;

    static synchronized SimManager getInstance() {
        if (instance == null)
            instance = new SimManager();
        return instance;
    }

    private SimManager() {
    }

    /**
     * Loads the stored SIMs and starts following Doorsanchar's SIM events. Runs once.
     */
    void subscribeEvents() {
        if (subscribed)
            return;

        for (Object model : UModel.all(SimModel.CATEGORY, SimModel.class)) {
            if (!((SimModel) model).isSoftDeleted())
                simModels.add(model);
        }
        env.log.info("Loaded vaaduka sims:{}", env.collection.toString(simModels));

        env.eventBus.subscribe(this, "Doorsanchar.SimInserted.EventId", "Doorsanchar.SimUpdated.EventId",
                "Doorsanchar.SimRemoved.EventId");
        subscribed = true;
    }

    /**
     * A new model replaces a stored one with the same serial, and is active at once when its SIM
     * is inserted.
     */
    void addSimModel(SimModel simModel) {
        SimModel old = findSimModel(simModel.getSerial());
        if (old != null)
            simModels.remove(old);
        simModels.add(simModel);

        for (int slot = 0; slot < activeSancharSims.length; slot++) {
            if (activeSancharSims[slot] != null
                    && env.string.equals(activeSancharSims[slot].serialNumber, simModel.getSerial())) {
                simModel.setSlot(SimSlot.get(slot));
                activeSimModels[slot] = simModel;
            }
        }
    }

    SimModel findSimModel(String serial) {
        for (Object model : simModels) {
            if (env.string.equals(((SimModel) model).getSerial(), serial))
                return (SimModel) model;
        }
        return null;
    }

    SimModel findActiveSimModel(String serial) {
        for (SimModel model : activeSimModels) {
            if (model != null && env.string.equals(model.getSerial(), serial))
                return model;
        }
        return null;
    }

    List getSimModels() {
        return simModels;
    }

    /**
     * The active models in slot order.
     */
    List getActiveSimModels() {
        List<SimModel> models = new ArrayList<>(2);
        for (SimModel model : activeSimModels) {
            if (model != null)
                models.add(model);
        }
        return models;
    }

    /**
     * Finds an inserted SIM by its serial or its IMSI.
     */
    SancharSim findActiveSancharSim(String serialOrImsi) {
        for (SancharSim sim : activeSancharSims) {
            if (sim != null && (env.string.equals(sim.serialNumber, serialOrImsi)
                    || env.string.equals(sim.imsi, serialOrImsi)))
                return sim;
        }
        return null;
    }

    List getActiveSancharSims() {
        List<SancharSim> sims = new ArrayList<>(2);
        for (SancharSim sim : activeSancharSims) {
            if (sim != null)
                sims.add(sim);
        }
        return sims;
    }

    /**
     * The circle of the first active vaaduka SIM, or null when none is active.
     */
    String getActiveCircle() {
        for (SimModel model : activeSimModels) {
            if (model != null)
                return model.getCircle();
        }
        return null;
    }

    /**
     * An inserted SIM roams when the network it is on is not its home network.
     */
    boolean isRoaming(String serial) {
        SancharSim sim = findActiveSancharSim(serial);
        return sim != null && env.string.isNotBlank(sim.networkOperator) && env.string.isNotBlank(sim.simOperator)
                && env.string.notEquals(sim.networkOperator, sim.simOperator);
    }

    private void onEvent(String eventId, Json event) {
        Json json = event.optJson("sancharSim");
        if (json == null)
            return;

        SancharSim sim = new SancharSim(json);
        switch (eventId) {
            case "Doorsanchar.SimInserted.EventId":
            case "Doorsanchar.SimUpdated.EventId":
                simInserted(sim);
                break;

            case "Doorsanchar.SimRemoved.EventId":
                simRemoved(sim.serialNumber);
                break;
        }
        env.log.debug("{} {}", eventId, this);
    }

    private void simInserted(SancharSim sim) {
        if (env.string.isBlank(sim.serialNumber))
            return;

        int slot = sim.slot == SimSlot.SECOND ? 1 : 0;
        simRemoved(sim.serialNumber);
        activeSancharSims[slot] = sim;

        SimModel model = findSimModel(sim.serialNumber);
        activeSimModels[slot] = model;
        if (model != null) {
            model.setSlot(SimSlot.get(slot));
            if (env.string.isNotBlank(sim.imsi) && env.string.notEquals(sim.imsi, model.getImsi()))
                model.setImsi(sim.imsi);
        }
    }

    private void simRemoved(String serial) {
        for (int slot = 0; slot < activeSancharSims.length; slot++) {
            if (activeSancharSims[slot] != null && env.string.equals(activeSancharSims[slot].serialNumber, serial)) {
                activeSancharSims[slot] = null;
                if (activeSimModels[slot] != null)
                    activeSimModels[slot].setSlot(SimSlot.INVALID);
                activeSimModels[slot] = null;
            }
        }
    }

    @Override
    public String toString() {
        return "SimManager{simModels:" + simModels
                + ", activeSimModels:" + Arrays.toString(activeSimModels)
                + ", activeSancharSims:" + getActiveSancharSims().size() + '}';
    }
}
