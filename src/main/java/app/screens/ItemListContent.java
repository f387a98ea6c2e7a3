/*
 * Item content for a lazy list of chat messages. For each index it looks up the message and
 * renders a MessageBubble with two remembered callbacks bound to selectedState and checkedState,
 * then adds a 12-high spacer under it. Before deciding whether the item can be skipped, it
 * completes the change mask for both the scope and the index.
 */
package app.screens;

import java.util.List;

import model.ChatMessage;

import functions.Callback;
import functions.QuadCallback;

import runtime.ComposerImpl;
import runtime.Composer;
import runtime.ComposerKeys;
import runtime.ConsumerSink;
import runtime.EmptySentinel;

import ui.EmptyModifier;

import layouts.Sizes;
import layouts.Spacing;

import lists.ItemScope;

import core.Unit;

public final class ItemListContent implements QuadCallback {
    public final List items;
    public final ConsumerSink selectedState;
    public final ConsumerSink checkedState;

    public ItemListContent(List items, ConsumerSink selectedState, ConsumerSink checkedState) {
        this.items = items;
        this.selectedState = selectedState;
        this.checkedState = checkedState;
    }

    @Override
    public final Object invoke(Object scopeArg, Object indexArg, Object composerArg, Object changedArg) {
        ItemScope itemScope = (ItemScope) scopeArg;
        int index = ((Number) indexArg).intValue();
        Composer composer = (Composer) composerArg;
        int changed = ((Number) changedArg).intValue();
        int flags;
        // Bits 6 hold the scope's change state. If the caller left them 0, the scope is compared
        // here, giving 4 if it changed and 2 if it is the same; bits 0x30 are filled the same way
        // for the index with 32 or 16.
        if ((changed & 6) == 0) {
            flags = (((ComposerImpl) composer).changed(itemScope) ? 4 : 2) | changed;
        } else {
            flags = changed;
        }
        if ((changed & 0x30) == 0) {
            flags |= ((ComposerImpl) composer).changedInt(index) ? 32 : 16;
        }
        // 0x93 keeps bits 1, 2, 16 and 128, so shouldRun is false only when they equal 146. For
        // example, flags 2|16|128 with bit 1 clear means scope and index are both unchanged.
        boolean shouldRun = (flags & 0x93) != 146;
        int skipFlag = flags & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(skipFlag, shouldRun)) {
            ChatMessage message = (ChatMessage) this.items.get(index);
            composerImpl.startReplaceGroup(-689356577);
            Object onActionValue = composerImpl.rememberedValue();
            EmptySentinel empty = ComposerKeys.EMPTY;
            if (onActionValue == empty) {
                // The two setters are remembered without keys, so one instance of each lives in
                // this item's slot and keeps pointing at the same state objects.
                onActionValue = new ValueSetter(selectedState, 0);
                composerImpl.updateRememberedValue(onActionValue);
            }
            Callback onActionListener = (Callback) onActionValue;
            Object onDismissValue = composerImpl.rememberedValue();
            if (onDismissValue == empty) {
                onDismissValue = new ValueSetter(checkedState, 1);
                composerImpl.updateRememberedValue(onDismissValue);
            }
            ChatComponentsKt.MessageBubble(message, onActionListener, (Callback) onDismissValue, composer, 432);
            Spacing.spacer(Sizes.height(EmptyModifier.INSTANCE, 12), composer);
            composerImpl.end(false);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

}
