package com.beldania.speakdeckal.domain

/**
 * wireName is the value of an item's type in items.json.
 */
enum class ContentType(val wireName: String, val labelKo: String) {
    WORD("word", "단어"),
    COLLOCATION("collocation", "연어"),
    PHRASAL_VERB("phrasal_verb", "구동사"),
    SENTENCE_FRAME("sentence_frame", "문장 틀"),
    FUNCTIONAL_PHRASE("functional_phrase", "기능 표현"),
    DISCOURSE_MARKER("discourse_marker", "담화 표지"),
    ;

    companion object {
        /**
         * Ignores case and reads '-' and ' ' as '_', so "Phrasal-Verb" is PHRASAL_VERB. Every item
         * needs a type, so a blank or unknown value gives WORD.
         */
        fun fromWire(value: String): ContentType {
            val normalized = value.trim().lowercase().replace('-', '_').replace(' ', '_')
            return entries.firstOrNull { it.wireName == normalized } ?: WORD
        }
    }
}
