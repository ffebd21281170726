package com.pridatro.sdk.auth.model

/**
 * An app version name such as "4.46.2", compared part by part as numbers, so 4.100 is above 4.46.
 * A missing part counts as 0, as does a part without leading digits; a null name is 0.
 */
class Version(versionName: String?) : Comparable<Version> {
    private val parts: List<Int> = versionName.orEmpty().split(".")
            .map { part -> part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }

    override fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val difference = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (difference != 0) {
                return difference
            }
        }
        return 0
    }
}
