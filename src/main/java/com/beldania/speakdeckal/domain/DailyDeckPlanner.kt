/*
 * Picks up to count not-yet-introduced study items for one day and returns their ids in order.
 * Items are first ordered by a seed-based string hash. They then pass through per-type quotas, one
 * topic-driven pick and a final fill, and each stage draws only from items not yet chosen. Equal
 * inputs always give the same deck.
 */
package com.beldania.speakdeckal.domain

import kotlin.math.min

object DailyDeckPlanner {
    const val DEFAULT_NEW_CARDS = 10

    /**
     * Builds a deterministic daily mix from not-yet-introduced items.
     *
     * Items are taken by per-type quota first, then one topic match (weak topics
     * before preferred topics, else the first remaining item), and the rest is
     * filled in stable order.
     */
    fun plan(
        allItems: Collection<StudyItem>,
        introducedIds: Set<String>,
        epochDay: Long,
        installationSeed: Long,
        weakTopics: List<String> = emptyList(),
        preferredTopics: Set<String> = emptySet(),
        count: Int = DEFAULT_NEW_CARDS,
    ): DailyDeck {
        if (count <= 0) return DailyDeck(epochDay, emptyList())

        // The sort key uses only installationSeed and the id, so epochDay never changes the order.
        // Hash ties fall back to comparing ids.
        fun order(item: StudyItem) = stableHash("${installationSeed}:${item.id}")

        // Items that were already introduced are dropped, and for a duplicated id only its first
        // occurrence is kept.
        val available = allItems
            .asSequence()
            .filterNot { it.id in introducedIds }
            .distinctBy { it.id }
            .sortedWith(compareBy(::order, StudyItem::id))
            .toList()

        val selected = mutableListOf<StudyItem>()

        // Appends up to limit matching items in sorted order, capped by the slots left, so no
        // quota can push selected past count.
        fun takeFrom(limit: Int, predicate: (StudyItem) -> Boolean) {
            if (selected.size >= count) return
            available
                .asSequence()
                .filterNot(selected::contains)
                .filter(predicate)
                .take(min(limit, count - selected.size))
                .forEach(selected::add)
        }

        // The quotas total nine. With count 5, this pass takes 4 and the next takes 1, so the
        // later passes and the topic pick find no room.
        takeFrom(limit = 4) { it.type == ContentType.WORD }
        takeFrom(limit = 2) {
            it.type == ContentType.COLLOCATION || it.type == ContentType.PHRASAL_VERB
        }
        takeFrom(limit = 1) { it.type == ContentType.SENTENCE_FRAME }
        takeFrom(limit = 1) { it.type == ContentType.FUNCTIONAL_PHRASE }
        takeFrom(limit = 1) { it.type == ContentType.DISCOURSE_MARKER }

        val reviewable = available.filterNot(selected::contains)
        // Weak topics are tried in list order with case-insensitive matching. If nothing remains,
        // this yields null and nothing is added.
        val topicPick = weakTopics
            .asSequence()
            .mapNotNull { topic ->
                reviewable.firstOrNull { item ->
                    item.topics.any { it.equals(topic, ignoreCase = true) }
                }
            }
            .firstOrNull()
            ?: reviewable.firstOrNull { item ->
                item.topics.any { topic ->
                    preferredTopics.any { it.equals(topic, ignoreCase = true) }
                }
            }
            ?: reviewable.firstOrNull()

        if (selected.size < count) topicPick?.let(selected::add)
        if (selected.size < count) {
            available
                .asSequence()
                .filterNot(selected::contains)
                .take(count - selected.size)
                .forEach(selected::add)
        }

        return DailyDeck(epochDay, selected.take(count).map(StudyItem::id))
    }

    /**
     * Xors each character code into the hash, then multiplies; Long overflow wraps, so each string
     * maps to one fixed value.
     */
    internal fun stableHash(value: String): Long {
        var hash = 0xcbf29ce484222325uL.toLong()
        value.forEach { character ->
            hash = hash xor character.code.toLong()
            hash *= 0x100000001b3L
        }
        return hash
    }
}
