/*
 * Unit-tests the plain rules under the screens: content parsing, daily deck planning, review
 * scheduling, quiz building, answer grading, retry and scoring, streaks and weak topics, UI state
 * filters, recording state and TTS status. Each test calls a rule object or function directly with
 * small hand-built items from item, which fills only id, expression, type, CEFR level, Korean
 * meaning and topics. TextToSpeech is used only for its status constants.
 */
package com.beldania.speakdeckal

import android.speech.tts.TextToSpeech
import com.beldania.speakdeckal.data.ContentFormatException
import com.beldania.speakdeckal.data.ContentParser
import com.beldania.speakdeckal.data.StudySnapshot
import com.beldania.speakdeckal.data.VoiceAccent
import com.beldania.speakdeckal.domain.AnswerEvaluator
import com.beldania.speakdeckal.domain.ContentCatalog
import com.beldania.speakdeckal.domain.ContentType
import com.beldania.speakdeckal.domain.DailyDeck
import com.beldania.speakdeckal.domain.DailyDeckPlanner
import com.beldania.speakdeckal.domain.Distractor
import com.beldania.speakdeckal.domain.ExampleSentence
import com.beldania.speakdeckal.domain.Pronunciation
import com.beldania.speakdeckal.domain.QuizContent
import com.beldania.speakdeckal.domain.QuizFactory
import com.beldania.speakdeckal.domain.QuizKind
import com.beldania.speakdeckal.domain.QuizRetryQueue
import com.beldania.speakdeckal.domain.QuizScore
import com.beldania.speakdeckal.domain.QuizScoring
import com.beldania.speakdeckal.domain.ReviewRating
import com.beldania.speakdeckal.domain.ReviewRecord
import com.beldania.speakdeckal.domain.ReviewScheduler
import com.beldania.speakdeckal.domain.StudyItem
import com.beldania.speakdeckal.ui.MainUiState
import com.beldania.speakdeckal.ui.PronunciationDisplay
import com.beldania.speakdeckal.ui.RecordingSessionState
import com.beldania.speakdeckal.ui.TtsAvailability
import com.beldania.speakdeckal.ui.TtsState
import com.beldania.speakdeckal.ui.TtsStatusMapper
import com.beldania.speakdeckal.ui.calculateStreak
import com.beldania.speakdeckal.ui.examDday
import com.beldania.speakdeckal.ui.pronunciationDisplay
import com.beldania.speakdeckal.ui.weakTopics
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules under the jobs, checked without Android. */
class RulesTest {
    /**
     * Expression and meaning are derived from the id, so each item is distinct and never blank.
     */
    private fun item(id: String, type: ContentType = ContentType.WORD, topics: List<String> = emptyList(), cefr: String = "B1") =
        StudyItem(id = id, expression = "expr $id", type = type, cefr = cefr, meaningKo = "뜻 $id", topics = topics)

    @Test
    fun contentParserReadsAliasesSkipsBadItemsAndDuplicatesAndRejectsUnusableFiles() {
        // The input mixes alias keys (itemId, term, meaning, kind, level, ipa, topic, answers,
        // quizContent with cloze and wrongAnswers) with bad entries, so one parse checks both the
        // mapping and the skipping.
        val catalog = ContentParser().parse(
            """
            {"version": 3, "createdAt": "2026-01-01", "license": "CC0",
             "cards": [
               {"itemId": "a", "term": "run out of", "meaning": "다 떨어지다", "kind": "Phrasal-Verb", "pos": "verb",
                "level": "B1", "ipa": "/rʌn/", "exampleSentences": "We ran out of milk.", "topic": "home",
                "answers": ["run out", " "], "quizContent": {"cloze": "We ___ milk.", "wrongAnswers": ["run away"]}},
               {"id": "b", "expression": "x"},
               "not an object",
               {"id": "a", "expression": "again", "meaningKo": "중복"},
               {"id": "c", "expression": "odd", "meaningKo": "이상한", "type": "something"}
             ]}
            """,
        )
        // Top-level version and license map to schemaVersion and to the licence summary.
        assertEquals(3, catalog.schemaVersion)
        assertEquals("CC0", catalog.contentLicense.summary)
        // b lacks a meaning, the string is not an object and the second a is a duplicate, so only
        // a and c survive; c's unknown type falls back to WORD.
        assertEquals(listOf("a", "c"), catalog.items.map { it.id })
        val first = catalog.items.first()
        assertEquals("run out of", first.expression)
        assertEquals(ContentType.PHRASAL_VERB, first.type)
        assertEquals("verb", first.sourcePos)
        // A single ipa fills the US slot, a string of examples becomes one sentence, a single
        // topic becomes a list, and a blank answer is dropped.
        assertEquals(Pronunciation(usIpa = "/rʌn/"), first.pronunciation)
        assertEquals(listOf(ExampleSentence("We ran out of milk.")), first.examples)
        assertEquals(listOf("home"), first.topics)
        assertEquals(listOf("run out"), first.acceptedAnswers)
        assertEquals(QuizContent(clozePrompt = "We ___ milk.", distractors = listOf(Distractor("run away"))), first.quiz)
        assertEquals(ContentType.WORD, catalog.items.last().type)
        // fromWire trims and ignores case, and treats a space like the separator in the enum name.
        assertEquals(ContentType.DISCOURSE_MARKER, ContentType.fromWire(" Discourse marker "))
        // Errors carry the entry's position in the cards array, while duplicates are gathered into
        // one line after them.
        assertEquals(
            listOf("item[1]: missing meaningKo for b", "item[2]: Not a JSON Object: \"not an object\"", "duplicate ids skipped: a"),
            catalog.itemValidationErrors,
        )
        // The parser throws when no usable item remains, when the JSON is malformed, and when
        // items is not an array.
        assertThrows(ContentFormatException::class.java) { ContentParser().parse("""{"items": [{"id": "a"}]}""") }
        assertThrows(ContentFormatException::class.java) { ContentParser().parse("{not json") }
        assertThrows(ContentFormatException::class.java) { ContentParser().parse("""{"items": {}}""") }
    }

    @Test
    fun dailyDeckFillsTypeQuotasPicksWeakThenPreferredTopicAndIsStablePerSeed() {
        // Fifteen items: six words, one collocation, two phrasal verbs, four sentence frames (one
        // in topic health, one in Travel), one functional phrase and one discourse marker.
        val words = (1..6).map { item("w$it") }
        val others = listOf(
            item("c1", ContentType.COLLOCATION), item("p1", ContentType.PHRASAL_VERB), item("p2", ContentType.PHRASAL_VERB),
            item("s1", ContentType.SENTENCE_FRAME), item("s2", ContentType.SENTENCE_FRAME),
            item("f1", ContentType.FUNCTIONAL_PHRASE), item("d1", ContentType.DISCOURSE_MARKER),
            item("weak", ContentType.SENTENCE_FRAME, listOf("health")), item("liked", ContentType.SENTENCE_FRAME, listOf("Travel")),
        )
        val all = words + others
        // w1 is already introduced and must be left out; the topic arguments differ in case from
        // the items' topics, so matching must ignore case.
        val deck = DailyDeckPlanner.plan(all, introducedIds = setOf("w1"), epochDay = 5, installationSeed = 42, weakTopics = listOf("Health"), preferredTopics = setOf("travel"))
        assertEquals(5L, deck.epochDay)
        assertEquals(10, deck.itemIds.size)
        assertFalse("w1" in deck.itemIds)
        val types = deck.itemIds.map { id -> all.first { it.id == id }.type }
        // Slots are filled in order: four words, then two collocation or phrasal verb items, then
        // one frame, one functional phrase and one discourse marker, then one extra slot.
        assertEquals(4, types.take(4).count { it == ContentType.WORD })
        assertEquals(2, types.subList(4, 6).count { it == ContentType.COLLOCATION || it == ContentType.PHRASAL_VERB })
        assertEquals(listOf(ContentType.SENTENCE_FRAME, ContentType.FUNCTIONAL_PHRASE, ContentType.DISCOURSE_MARKER), types.subList(6, 9))
        // The frame quota may already hold the weak-topic item; then the preferred one is picked.
        assertEquals(if (deck.itemIds[6] == "weak") "liked" else "weak", deck.itemIds[9])

        // With no weak topic, the preferred topic alone, given as TRAVEL, still pulls in liked.
        val preferred = DailyDeckPlanner.plan(all, emptySet(), 5, 42, preferredTopics = setOf("TRAVEL"))
        assertTrue("liked" in preferred.itemIds)
        // The same inputs give the same deck, so the plan is fixed for a given seed and day.
        assertEquals(deck, DailyDeckPlanner.plan(all, setOf("w1"), 5, 42, listOf("Health"), setOf("travel")))
        // Across seeds 1..5 at least two orders of the six words differ, so the seed shapes the
        // order.
        val orders = (1L..5L).map { seed -> DailyDeckPlanner.plan(words, emptySet(), 5, seed, count = 6).itemIds }
        assertTrue(orders.distinct().size > 1)
        // Asking for more items than exist returns what there is, and count 0 gives an empty deck
        // for the day.
        assertEquals(3, DailyDeckPlanner.plan(words.take(3), emptySet(), 5, 1).itemIds.size)
        assertEquals(DailyDeck(5, emptyList()), DailyDeckPlanner.plan(words, emptySet(), 5, 1, count = 0))
    }

    @Test
    fun reviewSchedulerSetsIntervalsPerRatingAndKeepsCaps() {
        // Values follow ReviewRating.entries order, rated 1 to 4 as lastRating shows; a null
        // record means a first review on day 100.
        val fresh = ReviewRating.entries.associateWith { ReviewScheduler.schedule(null, "a", it, 100) }
        // First intervals are 1, 2, 4 and 7 days, each due that many days after day 100.
        assertEquals(listOf(1, 2, 4, 7), fresh.values.map { it.intervalDays })
        assertEquals(listOf(101L, 102L, 104L, 107L), fresh.values.map { it.dueEpochDay })
        // Only the first rating resets repetitions and counts a lapse, yet the first two both
        // count as incorrect and only the last two as correct.
        assertEquals(listOf(0, 1, 1, 1), fresh.values.map { it.repetitions })
        assertEquals(listOf(1, 0, 0, 0), fresh.values.map { it.lapses })
        assertEquals(listOf(0, 0, 1, 1), fresh.values.map { it.correctCount })
        assertEquals(listOf(1, 1, 0, 0), fresh.values.map { it.incorrectCount })
        assertTrue(fresh.values.all { it.lastReviewedEpochDay == 100L })
        assertEquals(listOf(1, 2, 3, 4), fresh.values.map { it.lastRating })

        // GOOD followed by EASY four days later grows the 4-day interval to 14.
        val second = ReviewScheduler.schedule(fresh.getValue(ReviewRating.GOOD), "a", ReviewRating.EASY, 104)
        assertEquals(14, second.intervalDays)
        // A mature card with interval 10 and ease 2.5 gets 25 on GOOD (10 × 2.5) and 13 on HARD,
        // and AGAIN resets repetitions to 0.
        val mature = ReviewRecord("a", repetitions = 3, intervalDays = 10, ease = 2.5)
        assertEquals(25, ReviewScheduler.schedule(mature, "a", ReviewRating.GOOD, 0).intervalDays)
        assertEquals(13, ReviewScheduler.schedule(mature, "a", ReviewRating.HARD, 0).intervalDays)
        assertEquals(0, ReviewScheduler.schedule(mature, "a", ReviewRating.AGAIN, 0).repetitions)

        // An EASY that would run past the limit stops at 3 650 days, and ease 3.0 and difficulty
        // 1.0 do not move beyond their bounds.
        val capped = ReviewScheduler.schedule(ReviewRecord("a", repetitions = 9, intervalDays = 3_000, ease = 3.0, difficulty = 1.0), "a", ReviewRating.EASY, 0)
        assertEquals(3_650, capped.intervalDays)
        assertEquals(3.0, capped.ease, 0.0)
        assertEquals(1.0, capped.difficulty, 0.0)
        // At the other end, AGAIN leaves ease at 1.3 and difficulty at 10.
        val floor = ReviewScheduler.schedule(ReviewRecord("a", ease = 1.3, difficulty = 10.0), "a", ReviewRating.AGAIN, 0)
        assertEquals(1.3, floor.ease, 0.0)
        assertEquals(10.0, floor.difficulty, 0.0)
    }

    @Test
    fun quizFactoryOffersKindsByContentAndBuildsChoices() {
        // Six plain items form the pool that wrong choices are drawn from.
        val pool = (1..6).map { item("n$it") }
        val bare = item("bare")
        // Across seeds 0..20 an item with no examples or quiz content yields exactly three kinds.
        val bareKinds = (0..20).map { QuizFactory.create(bare, pool, it).kind }.toSet()
        assertEquals(setOf(QuizKind.MULTIPLE_CHOICE, QuizKind.PRODUCTION, QuizKind.LISTENING), bareKinds)

        // Adding an example with a translation and quiz content with a prompt, cloze, explanation
        // and distractor makes every QuizKind appear across seeds 0..30.
        val rich = bare.copy(
            id = "rich",
            examples = listOf(ExampleSentence("We ran out of milk", "우유가 떨어졌어요")),
            quiz = QuizContent("떠올려 보세요", "We ___ milk", "풀이", listOf(Distractor("run away", "도망치다"))),
        )
        val questions = (0..30).map { QuizFactory.create(rich, pool, it) }
        assertEquals(QuizKind.entries.toSet(), questions.map { it.kind }.toSet())
        // Any question with choices has 2 to 4 distinct options, one of which is the expected
        // answer.
        questions.filter { it.choices.isNotEmpty() }.forEach { question ->
            assertTrue(question.choices.size in 2..4)
            assertTrue(question.expectedAnswer in question.choices)
            assertEquals(question.choices.distinct(), question.choices)
        }
        val ordering = questions.first { it.kind == QuizKind.ORDERING }
        // Ordering tokens are the example's words in some order, compared sorted so the shuffle
        // does not matter.
        assertEquals("We ran out of milk".split(" ").sorted(), ordering.orderingTokens.map { it.text }.sorted())
        assertEquals("우유가 떨어졌어요", ordering.exampleTranslation)
        assertEquals("We ___ milk", questions.first { it.kind == QuizKind.CLOZE }.prompt)
        // A distractor's Korean note becomes the reason shown when that wrong answer is picked,
        // and the quiz explanation carries through to every kind.
        assertEquals(mapOf("run away" to "도망치다"), questions.first { it.kind == QuizKind.CLOZE }.wrongReasons)
        assertEquals("풀이", ordering.explanationKo)
    }

    @Test
    fun answerEvaluatorIgnoresCaseSpacesAndPunctuationAndExplainsTheChosenMiss() {
        // Only the answer fields are overridden on the built question; the kind from seed 0 is
        // kept.
        val question = QuizFactory.create(item("a"), emptyList(), 0).copy(
            expectedAnswer = "I'll pass",
            acceptedAnswers = listOf("I will pass"),
            explanationKo = "풀이",
            wrongReasons = mapOf("I pass" to "시제가 어색해요"),
        )
        // Case, extra spaces and a trailing '!' or '.' are ignored, and the accepted alternative
        // also counts as correct.
        assertTrue(AnswerEvaluator.evaluate(question, "  i'll   PASS! ").correct)
        assertTrue(AnswerEvaluator.evaluate(question, "I will pass.").correct)
        // A miss reports the expected answer, the explanation and the reason listed for that exact
        // wrong answer.
        val miss = AnswerEvaluator.evaluate(question, "I pass")
        assertFalse(miss.correct)
        assertEquals("I'll pass", miss.expectedAnswer)
        assertEquals("풀이", miss.explanationKo)
        assertEquals("시제가 어색해요", miss.selectedAnswerReasonKo)
        // Words in a different order are still a miss, and a miss with no listed reason gets an
        // empty string.
        assertEquals("", AnswerEvaluator.evaluate(question, "pass I will").selectedAnswerReasonKo)
    }

    @Test
    fun retryQueueAndScoringCountMissesOnceAndClampTotals() {
        // Missing a twice keeps one entry, a new miss appends after it, and a correct answer
        // removes every copy of that id.
        val queue = QuizRetryQueue.afterAnswer(QuizRetryQueue.afterAnswer(emptyList(), "a", false), "a", false)
        assertEquals(listOf("a"), queue)
        assertEquals(listOf("a", "b"), QuizRetryQueue.afterAnswer(queue, "b", false))
        assertEquals(emptyList<String>(), QuizRetryQueue.afterAnswer(listOf("a", "a"), "a", true))

        // 10 of 11 gives 90% and 145 XP with 9 as the third argument.
        assertEquals(QuizScore(correct = 10, total = 11, percent = 90, xp = 145), QuizScoring.calculate(10, 11, 9))
        // A zero total yields all zeros, and correct above total is clamped: 5 of 2 scores as 2 of
        // 2, 100%.
        assertEquals(QuizScore(0, 0, 0, 0), QuizScoring.calculate(3, 0))
        assertEquals(QuizScore(correct = 2, total = 2, percent = 100, xp = 30), QuizScoring.calculate(5, 2, 9))
    }

    @Test
    fun streakAndWeakTopicsFollowActivityAndRisk() {
        // Active days 8 to 10 count 3 on day 10 and still 3 on day 11, since a streak ending
        // yesterday stays alive; on day 12 it is 0.
        assertEquals(3, calculateStreak(setOf(8, 9, 10), 10))
        assertEquals(3, calculateStreak(setOf(8, 9, 10), 11))
        assertEquals(0, calculateStreak(setOf(8, 9, 10), 12))
        assertEquals(0, calculateStreak(emptySet(), 12))

        val items = listOf(item("a", topics = listOf("work", "home")), item("b", topics = listOf("home")))
        // gone has no catalog item and is ignored; work draws only on a (risk 67) while home mixes
        // a and b (36), and the list is ordered by risk.
        val reviews = mapOf(
            "a" to ReviewRecord("a", incorrectCount = 3, correctCount = 1, difficulty = 5.0),
            "b" to ReviewRecord("b", correctCount = 2, difficulty = 2.0),
            "gone" to ReviewRecord("gone", incorrectCount = 9),
        )
        assertEquals(listOf("work" to 67, "home" to 36), weakTopics(items, reviews))
    }

    @Test
    fun uiStateOrdersDueReviewsFiltersExploredItemsAndCountsExamDays() {
        val items = listOf(
            item("a", ContentType.WORD, listOf("work"), "A2").copy(nuanceKo = "회의에서"),
            item("b", ContentType.COLLOCATION, listOf("home"), "B2"),
            item("c", ContentType.WORD, listOf("home"), "b2"),
            item("d", ContentType.WORD),
        )
        // Day 10, with today's deck holding d and six review records around it.
        val state = MainUiState(
            catalog = ContentCatalog(items = items),
            currentEpochDay = 10,
            snapshot = StudySnapshot(
                installEpochDay = 1,
                installationSeed = 1,
                dailyDeck = DailyDeck(10, listOf("d")),
                reviews = listOf(
                    ReviewRecord("a", dueEpochDay = 9, difficulty = 5.0),
                    ReviewRecord("b", dueEpochDay = 8, difficulty = 9.0),
                    ReviewRecord("c", dueEpochDay = 9, difficulty = 3.0),
                    ReviewRecord("d", dueEpochDay = 1),
                    ReviewRecord("gone", dueEpochDay = 1),
                    ReviewRecord("later", dueEpochDay = 11),
                ).associateBy { it.itemId },
            ),
        )
        // Due means due on or before day 10; d is left out because it is in today's deck, gone has
        // no item and later is not yet due, and b, due earliest, comes first.
        assertEquals(listOf("b", "c", "a"), state.dueIds)
        // A deck planned for day 10 gives no daily ids on day 11.
        assertEquals(emptyList<String>(), state.copy(currentEpochDay = 11).dailyIds)
        // The CEFR filter ignores case, so c's b2 matches B2, and it combines with the type
        // filter.
        assertEquals(listOf("b", "c"), state.copy(cefrFilter = "B2").exploredItems.map { it.id })
        assertEquals(listOf("c"), state.copy(cefrFilter = "B2", typeFilter = ContentType.WORD).exploredItems.map { it.id })
        assertEquals(listOf("b", "c"), state.copy(topicFilter = "home").exploredItems.map { it.id })
        // The search query is trimmed and also matches nuanceKo, which only a has; with no filter
        // all four items show.
        assertEquals(listOf("a"), state.copy(searchQuery = "  회의 ").exploredItems.map { it.id })
        assertEquals(4, state.exploredItems.size)

        // examDday counts calendar days: 12 ahead is D-12, the same day D-DAY, three days past
        // D+3; a blank string or a month without a leading zero gives null.
        val day = LocalDate.of(2027, 3, 1)
        assertEquals("D-12", examDday("2027-03-13", day))
        assertEquals("D-DAY", examDday("2027-03-01", day))
        assertEquals("D+3", examDday("2027-02-26", day))
        assertNull(examDday("", day))
        assertNull(examDday("2027-3-13", day))
    }

    @Test
    fun recordingStopsAtSixtySecondsAndKeepsTakeOnFailedStart() {
        // A failed start leaves the earlier take and the whole state unchanged.
        val recording = RecordingSessionState(hasRecording = true).started(success = false)
        assertEquals(RecordingSessionState(hasRecording = true), recording)
        var state = recording.started(success = true)
        // After 59 ticks there is no auto-stop; two more reach 60, where elapsed time stops
        // growing and auto-stop is due.
        repeat(59) { state = state.tick() }
        assertFalse(state.shouldAutoStop)
        state = state.tick().tick()
        assertEquals(60, state.elapsedSeconds)
        assertTrue(state.shouldAutoStop)
        // A successful finish keeps the 60 seconds and marks a take, a failed finish drops it, and
        // ticking while not recording does nothing.
        assertEquals(RecordingSessionState(hasRecording = true, elapsedSeconds = 60), state.finished(success = true))
        assertFalse(state.finished(success = false).hasRecording)
        assertEquals(0, RecordingSessionState().tick().elapsedSeconds)
    }

    @Test
    fun ttsStatesAndPronunciationDisplayFollowEngineAndAccent() {
        // Init and language results from TextToSpeech map to an availability, and a country-level
        // language match counts as ready.
        assertEquals(TtsAvailability.READY, TtsStatusMapper.fromInit(TextToSpeech.SUCCESS).availability)
        assertEquals(TtsAvailability.UNAVAILABLE, TtsStatusMapper.fromInit(TextToSpeech.ERROR).availability)
        assertEquals(TtsAvailability.MISSING_LANGUAGE_DATA, TtsStatusMapper.fromLanguage(TextToSpeech.LANG_MISSING_DATA).availability)
        assertEquals(TtsAvailability.LANGUAGE_NOT_SUPPORTED, TtsStatusMapper.fromLanguage(TextToSpeech.LANG_NOT_SUPPORTED).availability)
        assertEquals(TtsAvailability.READY, TtsStatusMapper.fromLanguage(TextToSpeech.LANG_COUNTRY_AVAILABLE).availability)
        // In entries order, the first two states need no user action and the last three do.
        assertEquals(
            listOf(false, false, true, true, true),
            TtsAvailability.entries.map { TtsState(it).needsUserAction },
        )

        // With UK chosen, the UK IPA is shown when present; a blank UK IPA falls back to the US
        // one under the shared guide label, and no IPA at all gives empty strings.
        val both = Pronunciation("/us/", "/uk/")
        assertEquals(PronunciationDisplay("/uk/", "UK"), pronunciationDisplay(both, VoiceAccent.UK))
        assertEquals(PronunciationDisplay("/us/", "공통 발음 가이드"), pronunciationDisplay(both.copy(ukIpa = ""), VoiceAccent.UK))
        assertEquals(PronunciationDisplay("", ""), pronunciationDisplay(Pronunciation(), VoiceAccent.US))
    }
}
