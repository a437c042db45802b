/*
 * Splits text around every case-insensitive match of a keyword so the matches can be highlighted.
 * For example, "AbcAB".splitChild("ab") gives ("Ab",true), ("c",false), ("AB",true).
 */
package com.sy277.v27

/** Cuts the text into its pieces in order, each paired with whether it is [kw] (case aside). */
fun String.splitChild(kw: String): List<Pair<String, Boolean>> {
    if (kw.isEmpty()) return listOf(this to false)
    val parts = ArrayList<Pair<String, Boolean>>()
    var from = 0
    while (true) {
        val at = indexOf(kw, from, ignoreCase = true)
        if (at < 0) break
        if (at > from) parts += substring(from, at) to false
        parts += substring(at, at + kw.length) to true
        from = at + kw.length
    }
    if (from < length) parts += substring(from) to false
    return parts
}
