package language

/** A language in the list: its display name, which is also the saved choice, and its flag. */
data class LanguageItem(val name: String, val iconRes: Int)
