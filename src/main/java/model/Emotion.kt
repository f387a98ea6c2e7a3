package model

// TEMP stand-in until the real model.Emotion lands; drop at merge.
enum class Emotion { NEUTRAL }
