/*
 * Decoding settings expose only a serializers module, and the Builder lets callers read and
 * replace it.
 */
package dev.gitlive.firebase;

import ia.SerializersModule;

public interface DecodeSettings extends EncodeDecodeSettings {

    public interface Builder {
        SerializersModule getSerializersModule();

        void setSerializersModule(SerializersModule module);
    }
}
