/*
 * Base for encode and decode settings, both of which supply a serializers module.
 */
package dev.gitlive.firebase;

import ia.SerializersModule;

public interface EncodeDecodeSettings {
    SerializersModule getSerializersModule();
}
