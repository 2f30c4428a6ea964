package searchlist

/** A row of a search list; [label] is the text it shows. */
interface SearchItem {
    fun label(): String
}
