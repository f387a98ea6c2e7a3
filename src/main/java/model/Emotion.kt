package model

/** The character's mood parsed from a reply's tag; folder names its picture folder under all_assets. */
enum class Emotion(val folder: String) {
    NEUTRAL("neutral"),
    AFFECTION("affection"),
    PLAYFUL("playful"),
    COMFORT("comfort"),
    UPBEAT("upbeat"),
    FLIRTY("flirty"),
    SCARED("scared"),
    THIRSTY("thirsty"),
    SAD("sad"),
}
