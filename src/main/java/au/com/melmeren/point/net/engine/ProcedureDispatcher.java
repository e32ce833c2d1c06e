/*
 * Maps an integer kind to one shutdown action run through Procedure.invoke: kind 0 releases the
 * SessionManager singleton, and every other kind closes the session log.
 */
package au.com.melmeren.point.net.engine;

import au.com.melmeren.point.Procedure;

public final class ProcedureDispatcher implements Procedure {

    /**
     * Kind 0 releases the SessionManager; 1 and any other value close the session log.
     */
    public final int kind;

    public ProcedureDispatcher(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke() {
        switch (kind) {
            case 0:
                SessionManager.release();
                break;
            case 1:
                SessionLog.closeLog();
                break;
            // Unknown kinds fall back to closing the log, the same as kind 1.
            default:
                SessionLog.closeLog();
                break;
        }
    }
}
