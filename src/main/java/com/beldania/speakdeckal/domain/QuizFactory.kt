/*
 * Builds one quiz question for a study item by choosing a quiz kind its data supports, then
 * filling in the prompt, accepted answers, choices or tokens, and explanation for that kind. The
 * kind rotates with the sequence number, offset by the item id's hash. Neighbor items,
 * distractors, choice order and token order are all ranked by DailyDeckPlanner.stableHash over
 * seeded strings rather than by random draws, so the result depends only on the item, the pool and
 * the sequence.
 */
package com.beldania.speakdeckal.domain

object QuizFactory {
    fun create(item: StudyItem, pool: List<StudyItem>, sequence: Int): QuizQuestion {
        val available = buildList {
            add(QuizKind.MULTIPLE_CHOICE)
            if (item.quiz.clozePrompt.isNotBlank()) add(QuizKind.CLOZE)
            add(QuizKind.PRODUCTION)
            add(QuizKind.LISTENING)
            // ORDERING is offered only when the first example's English splits on single spaces
            // into 3 to 14 pieces. With no examples the size is null, and the range check is
            // false.
            if (item.examples.firstOrNull()?.en?.split(' ')?.size in 3..14) add(QuizKind.ORDERING)
            if (item.quiz.recallPromptKo.isNotBlank()) add(QuizKind.FUNCTIONAL_SELECTION)
        }
        // Rotates through the available kinds deterministically per item and sequence.
        val kind = available[Math.floorMod(sequence + item.id.hashCode(), available.size)]
        // Keeps up to five other pool items, ranked by a hash of both ids, so each item gets its
        // own fixed neighbors. A pool holding only this item gives none.
        val neighbors = pool
            .asSequence()
            .filter { it.id != item.id }
            .sortedBy { DailyDeckPlanner.stableHash("quiz:${item.id}:${it.id}") }
            .take(5)
            .toList()
        // Falls back to the nuance and structure notes joined by newlines, skipping blank ones. If
        // both are blank, the explanation is empty.
        val explanation = item.quiz.explanationKo.ifBlank {
            listOf(item.nuanceKo, item.etymologyOrStructure).filter(String::isNotBlank).joinToString("\n")
        }
        // For duplicate distractor answers, associate keeps the last reason.
        val labeledDistractors = item.quiz.distractors.associate { it.answer to it.reasonKo }
        return when (kind) {
            QuizKind.MULTIPLE_CHOICE -> QuizQuestion(
                itemId = item.id,
                kind = kind,
                prompt = "‘${item.expression}’의 가장 자연스러운 뜻은?",
                expectedAnswer = item.meaningKo,
                acceptedAnswers = listOf(item.meaningKo),
                choices = stableChoices(item.meaningKo, neighbors.map { it.meaningKo }, item.id),
                explanationKo = explanation,
                wrongReasons = labeledDistractors,
                exampleTranslation = item.examples.firstOrNull()?.ko.orEmpty(),
            )
            QuizKind.CLOZE -> QuizQuestion(
                itemId = item.id,
                kind = kind,
                prompt = item.quiz.clozePrompt,
                expectedAnswer = item.expression,
                acceptedAnswers = item.allAcceptedAnswers,
                explanationKo = explanation,
                wrongReasons = labeledDistractors,
            )
            QuizKind.PRODUCTION -> QuizQuestion(
                itemId = item.id,
                kind = kind,
                prompt = item.quiz.recallPromptKo.ifBlank {
                    "‘${item.meaningKo}’를 영어로 직접 입력해 보세요."
                },
                expectedAnswer = item.expression,
                acceptedAnswers = item.allAcceptedAnswers,
                explanationKo = explanation,
                wrongReasons = labeledDistractors,
            )
            QuizKind.LISTENING -> QuizQuestion(
                itemId = item.id,
                kind = kind,
                prompt = "발음을 듣고 알맞은 표현을 고르세요.",
                expectedAnswer = item.expression,
                acceptedAnswers = item.allAcceptedAnswers,
                choices = stableChoices(item.expression, neighbors.map { it.expression }, "listen:${item.id}"),
                explanationKo = explanation,
                wrongReasons = labeledDistractors,
            )
            QuizKind.ORDERING -> {
                val sentence = item.examples.first().en
                // Tokens split on any run of whitespace. Each token id uses its shuffled position,
                // so repeated words still get distinct ids.
                QuizQuestion(
                    itemId = item.id,
                    kind = kind,
                    prompt = "단어를 눌러 자연스러운 문장을 만드세요.",
                    expectedAnswer = sentence,
                    acceptedAnswers = listOf(sentence),
                    orderingTokens = sentence.split(Regex("\\s+")).filter(String::isNotBlank)
                        .let { stableShuffle(it, "order:${item.id}") }
                        .mapIndexed { index, token -> OrderingToken("${item.id}:$index", token) },
                    explanationKo = explanation,
                    exampleTranslation = item.examples.first().ko,
                )
            }
            // Mixes the item's authored distractor answers with neighbor expressions.
            // stableChoices keeps at most three distinct ones.
            QuizKind.FUNCTIONAL_SELECTION -> QuizQuestion(
                itemId = item.id,
                kind = kind,
                prompt = item.quiz.recallPromptKo,
                expectedAnswer = item.expression,
                acceptedAnswers = item.allAcceptedAnswers,
                choices = stableChoices(
                    item.expression,
                    item.quiz.distractors.map { it.answer } + neighbors.map { it.expression },
                    "function:${item.id}",
                ),
                explanationKo = explanation,
                wrongReasons = labeledDistractors,
            )
        }
    }

    /**
     * Drops blank candidates, those equal to the correct answer ignoring case, and duplicates. It
     * keeps the three with the lowest seeded hash, so a question has one to four choices.
     */
    private fun stableChoices(correct: String, candidates: List<String>, seed: String): List<String> {
        val distractors = candidates
            .asSequence()
            .filter(String::isNotBlank)
            .filterNot { it.equals(correct, ignoreCase = true) }
            .distinct()
            .sortedBy { DailyDeckPlanner.stableHash("$seed:distractor:$it") }
            .take(3)
            .toList()
        // A separate seed suffix makes the shuffle order independent of which distractors were
        // picked.
        return stableShuffle(listOf(correct) + distractors, "$seed:choice")
    }

    // Deterministic shuffle: orders entries by a stable hash of seed, position and value.
    private fun stableShuffle(candidates: List<String>, seed: String): List<String> =
        candidates.mapIndexed { index, value -> index to value }
            .sortedBy { (index, value) -> DailyDeckPlanner.stableHash("$seed:$index:$value") }
            .map(Pair<Int, String>::second)
}
