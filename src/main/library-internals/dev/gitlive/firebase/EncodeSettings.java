/*
 * Encoding settings add an encode-defaults flag to the shared serializers module, and the Builder
 * exposes both through getters and setters.
 */
package dev.gitlive.firebase;

import ia.SerializersModule;

public interface EncodeSettings extends EncodeDecodeSettings {

    public interface Builder {
        boolean getEncodeDefaults();

        SerializersModule getSerializersModule();

        void setEncodeDefaults(boolean encodeDefaults);

        void setSerializersModule(SerializersModule module);
    }

    boolean getEncodeDefaults();
}
