/*
 * Holds two no-argument callbacks and forwards them as a pair. Kind 0 shows
 * ChatComponentsKt.ModelDownloadDialog and any other kind shows ScreensKt.PaywallScreen, both with
 * flags derived from 1 and with the incoming mask ignored.
 */
package app.screens;

import functions.BiCallback;
import functions.OnDone;

import runtime.Composables;
import runtime.Composer;

import core.Unit;

public final class PairLambda implements BiCallback {
    public final int kind;
    public final OnDone onDownload;
    public final OnDone onCancel;

    /**
     * The third argument is ignored. The first callback fills the first parameter of whichever
     * screen is chosen, and the second fills the second.
     */
    public PairLambda(OnDone onDownload, OnDone onCancel, int unused, int kind) {
        this.kind = kind;
        this.onDownload = onDownload;
        this.onCancel = onCancel;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        switch (kind) {
            case 0:
                {
                    int flags = Composables.updateChangedFlags(1);
                    ChatComponentsKt.ModelDownloadDialog(onDownload, this.onCancel, composer, flags);
                    break;
                }
            default:
                {
                    int flags = Composables.updateChangedFlags(1);
                    ScreensKt.PaywallScreen(onDownload, this.onCancel, composer, flags);
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
