/*
 * Restart block that recomposes a ContentHost with the same content. ContentHost stores one in its
 * restart scope: mode 0 on its early exit and mode 1 after rendering.
 */
package app.ui.compose;

import core.Unit;

import functions.BiCallback;
import functions.OnDone;

import runtime.Composer;
import runtime.ContextScope;

public final class RecomposeAction implements BiCallback {
    public final int mode;
    public final ContentHost host;
    public final OnDone content;

    /**
     * The mode is taken from the last argument.
     */
    public RecomposeAction(ContentHost contentHost, OnDone renderer, int slotSize, int viewType) {
        this.mode = viewType;
        this.host = contentHost;
        this.content = renderer;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int mode = this.mode;
        Composer composer2 = (Composer) composer;
        ((Integer) changed).intValue();
        switch (mode) {
            case 0: {
                // Both modes derive the same flags with updateChangedFlags from 7, not from the
                // incoming changed value, and call composeContent in the same way.
                int flags = ContextScope.updateChangedFlags(7);
                ContentHost contentHost = this.host;
                OnDone renderer = this.content;
                contentHost.composeContent(renderer, composer2, flags);
                break;
            }
            default: {
                int flags2 = ContextScope.updateChangedFlags(7);
                ContentHost contentHost2 = this.host;
                OnDone renderer2 = this.content;
                contentHost2.composeContent(renderer2, composer2, flags2);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
