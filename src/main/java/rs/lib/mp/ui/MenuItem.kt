/*
 * Pairs the shown title with an id for the picked entry.
 */
package rs.lib.mp.ui

class MenuItem(@JvmField val title: String, @JvmField val id: String)
