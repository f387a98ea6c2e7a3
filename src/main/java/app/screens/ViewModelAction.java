/*
 * Runs one of two actions on a ChatViewModel. Both reset fields of the view model's state through
 * ChatUiState.copy. The non-zero kind then puts the text "Send me a selfie" into the input and
 * sends it.
 */
package app.screens;

import kotlinx.coroutines.flow.MutableStateFlow;

import app.chat2.ChatUiState;
import app.chat2.ChatViewModel;

import functions.OnDone;

import core.Unit;

public final class ViewModelAction implements OnDone {
    public final int kind;
    public final ChatViewModel viewModel;

    public ViewModelAction(ChatViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MutableStateFlow mutableStateFlow = this.viewModel.state;
                Object current;
                // compareAndSet retries until the copy is written over the exact value it was
                // built from, so a concurrent update of state is not lost.
                do {
                    current = mutableStateFlow.getValue();
                } while (!mutableStateFlow.compareAndSet(current, ChatUiState.copy((ChatUiState) current, null, null, false, null, null, null, null, false, 127)));
                return Unit.INSTANCE;
            default:
                ChatViewModel viewModel = this.viewModel;
                MutableStateFlow stateFlow = viewModel.state;
                Object value;
                do {
                    value = stateFlow.getValue();
                } while (!stateFlow.compareAndSet(value, ChatUiState.copy((ChatUiState) value, null, null, false, null, null, null, null, false, 127)));
                // sendMessage is called only after the state update and after the input text is
                // set.
                viewModel.setInputText("Send me a selfie");
                viewModel.sendMessage();
                return Unit.INSTANCE;
        }
    }
}
