package app.model

/** The first bytes of a model file: the GGUF file magic. */
object ModelFileHeader {
    val MAGIC = byteArrayOf(0x47, 0x47, 0x55, 0x46) // "GGUF"
}
