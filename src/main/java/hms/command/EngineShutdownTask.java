package hms.command;

import hms.Hms;

// Shuts down the engine; run later on the event dispatch thread.
class EngineShutdownTask implements Runnable {

    /**
     * The argument is not stored.
     */
    EngineShutdownTask(HmsCommand hmsCommand) {
    }

    @Override
    public void run() {
        try {
            // Shutdown exceptions are dropped so the event thread keeps running.
            Hms.shutdownEngine();
        } catch (Exception ex) {
        }
    }
}
