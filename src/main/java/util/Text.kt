package util

/** Whether text contains any of patterns, ignoring case. */
fun containsAny(text: String, patterns: List<String>): Boolean = patterns.any { text.contains(it, ignoreCase = true) }
