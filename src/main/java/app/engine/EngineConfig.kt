package app.engine

/** The inference engine's configuration as the service locator makes it (EngineConfig(12)); the engine does not read it. */
class EngineConfig(val value: Int)
