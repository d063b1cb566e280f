/*
 * Turns a JSON text of study items into a ContentCatalog, accepting several alias key names per
 * field and reading whatever shapes it can instead of failing. parse finds the item array and
 * sends each element through parseItem and the element parsers below. It collects per-item
 * failures and duplicate ids as messages rather than aborting. Every lookup goes through the
 * vararg JsonObject helpers at the end, where the first alias present with a non-null value wins.
 */
package com.beldania.speakdeckal.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.beldania.speakdeckal.domain.ContentCatalog
import com.beldania.speakdeckal.domain.ContentLicense
import com.beldania.speakdeckal.domain.ContentType
import com.beldania.speakdeckal.domain.Distractor
import com.beldania.speakdeckal.domain.ExampleSentence
import com.beldania.speakdeckal.domain.Pronunciation
import com.beldania.speakdeckal.domain.QuizContent
import com.beldania.speakdeckal.domain.StudyItem

class ContentParser {
    fun parse(raw: String): ContentCatalog {
        val root = try {
            JsonParser.parseString(raw)
        } catch (exception: Exception) {
            // Any parse failure, such as malformed syntax, is rethrown as ContentFormatException
            // with the original exception kept as its cause.
            throw ContentFormatException("items.json is not valid JSON", exception)
        }

        val rootObj = root as? JsonObject
        // A bare top-level array is used as is. For an object, the first of items, cards or
        // entries that is present and not null decides; if that value is not an array, the lookup
        // yields null rather than trying the next name.
        val itemsArray = when {
            root.isJsonArray -> root.asJsonArray
            rootObj != null -> rootObj.array("items", "cards", "entries")
            else -> null
        } ?: throw ContentFormatException("items.json must be an array or contain an items array")

        val itemErrors = mutableListOf<String>()
        // Each element is parsed on its own. A non-object element or a failed require becomes a
        // message such as item[3]: missing id, and the element is dropped, while the index still
        // refers to its place in the source array.
        val parsed = itemsArray.mapIndexedNotNull { index, element ->
            runCatching { parseItem(element.asJsonObject, index) }
                .onFailure { itemErrors += "item[$index]: ${it.message ?: "invalid item"}" }
                .getOrNull()
        }
        // Worked case: ids a, b, a give duplicates {a}, and distinctBy then keeps the first a and
        // b and drops the later copy.
        val duplicates = parsed.groupingBy { it.id }.eachCount().filterValues { it > 1 }.keys
        if (duplicates.isNotEmpty()) itemErrors += "duplicate ids skipped: ${duplicates.sorted().joinToString()}"
        val deduplicated = parsed.distinctBy { it.id }
        // Only an entirely empty result is fatal; partial failures travel in itemValidationErrors.
        if (deduplicated.isEmpty()) throw ContentFormatException("items.json contains no usable items")

        // With a top-level array there is no object, so schemaVersion falls back to 1, generatedAt
        // to empty and the license to ContentLicense().
        return ContentCatalog(
            schemaVersion = rootObj?.int("schemaVersion", "version") ?: 1,
            generatedAt = rootObj?.string("generatedAt", "createdAt").orEmpty(),
            contentLicense = rootObj?.get("license", "contentLicense").parseContentLicense(),
            items = deduplicated,
            itemValidationErrors = itemErrors
        )
    }

    /**
     * A string or number becomes the summary, an array is kept as its JSON text in summary, and an
     * object fills the four fields by alias. A missing value gives ContentLicense().
     */
    private fun JsonElement?.parseContentLicense(): ContentLicense {
        if (this == null || isJsonNull) return ContentLicense()
        if (isJsonPrimitive) return ContentLicense(summary = asString)
        if (!isJsonObject) return ContentLicense(summary = toString())
        val license = asJsonObject
        return ContentLicense(
            originalContent = license.string("originalContent", "original", "content").orEmpty(),
            cefrClassification = license.string("cefrClassification", "cefr", "classification").orEmpty(),
            details = license.string("details", "notice", "path").orEmpty(),
            summary = license.string("summary", "name", "license").orEmpty()
        )
    }

    /**
     * Only id, expression and meaningKo are required and trimmed. A failed require throws
     * IllegalArgumentException, whose message parse records, while every other field falls back to
     * a default and is kept untrimmed.
     */
    private fun parseItem(obj: JsonObject, index: Int): StudyItem {
        val id = obj.string("id", "itemId", "key")?.trim().orEmpty()
        val expression = obj.string("expression", "term", "word", "phrase")?.trim().orEmpty()
        val meaningKo = obj.string("meaningKo", "meaning", "definitionKo", "korean")?.trim().orEmpty()

        require(id.isNotBlank()) { "missing id" }
        require(expression.isNotBlank()) { "missing expression for $id" }
        require(meaningKo.isNotBlank()) { "missing meaningKo for $id" }

        val quiz = obj.get("quiz", "quizContent").parseQuiz()
        // string returns null for a non-primitive, so an object under cefr also yields B2.
        val cefr = obj.string("cefr", "level", "difficulty") ?: "B2"
        return StudyItem(
            id = id,
            expression = expression,
            type = ContentType.fromWire(obj.string("type", "kind") ?: ""),
            cefr = cefr,
            meaningKo = meaningKo,
            sourcePos = obj.string("sourcePos", "sourcePOS", "partOfSpeech", "pos") ?: "",
            nuanceKo = obj.string("nuanceKo", "nuance", "usageKo") ?: "",
            register = obj.string("register", "formality") ?: "neutral",
            pronunciation = obj.get("pronunciation", "pronunciationIpa", "ipa").parsePronunciation(),
            etymologyOrStructure = obj.string("etymologyOrStructure", "etymology", "structure", "memoryTip")
                ?: "",
            examples = obj.get("examples", "exampleSentences").parseExamples(),
            topics = obj.stringList("topics", "topic", "categories"),
            functionTags = obj.stringList("functionTags", "functions", "tags"),
            acceptedAnswers = obj.stringList("acceptedAnswers", "answers", "aliases"),
            quiz = quiz
        )
    }

    /**
     * A plain string is taken as the US transcription only; arrays and other shapes yield an empty
     * Pronunciation.
     */
    private fun JsonElement?.parsePronunciation(): Pronunciation {
        if (this == null || isJsonNull) return Pronunciation()
        if (isJsonPrimitive) return Pronunciation(usIpa = asString)
        if (!isJsonObject) return Pronunciation()
        val obj = asJsonObject
        return Pronunciation(
            usIpa = obj.string("us", "usIpa", "ipaUs", "american", "en-US").orEmpty(),
            ukIpa = obj.string("uk", "ukIpa", "ipaUk", "british", "en-GB").orEmpty()
        )
    }

    private fun JsonElement?.parseExamples(): List<ExampleSentence> {
        if (this == null || isJsonNull) return emptyList()
        // A lone value is wrapped in a one-element array, so "examples": "Hi" gives one
        // ExampleSentence with en set to Hi.
        val array = if (isJsonArray) asJsonArray else JsonArray().also { it.add(this) }
        // An entry with blank or missing English text is dropped, and so are nested arrays and
        // nulls.
        return array.mapNotNull { element ->
            when {
                element.isJsonPrimitive -> element.asString.takeIf { it.isNotBlank() }
                    ?.let { ExampleSentence(en = it) }
                element.isJsonObject -> {
                    val obj = element.asJsonObject
                    val en = obj.string("en", "text", "sentence")?.takeIf { it.isNotBlank() }
                    en?.let {
                        ExampleSentence(
                            en = it,
                            ko = obj.string("ko", "translation", "meaningKo") ?: "",
                            label = obj.string("label", "type", "context") ?: ""
                        )
                    }
                }
                else -> null
            }
        }
    }

    private fun JsonElement?.parseQuiz(): QuizContent {
        // Anything but an object, including a missing key, yields an empty QuizContent.
        val obj = this?.takeIf { it.isJsonObject }?.asJsonObject ?: return QuizContent()
        // Primitive distractors are kept even when blank, while objects lacking both answer and
        // text are skipped. A non-array value gives an empty list.
        val distractors = obj.array("distractors", "wrongAnswers")?.mapNotNull { element ->
            when {
                element.isJsonPrimitive -> Distractor(answer = element.asString)
                element.isJsonObject -> {
                    val value = element.asJsonObject
                    value.string("answer", "text")?.let {
                        Distractor(
                            answer = it,
                            reasonKo = value.string("reasonKo", "reason", "explanationKo") ?: ""
                        )
                    }
                }
                else -> null
            }
        }.orEmpty()
        return QuizContent(
            recallPromptKo = obj.string("recallPromptKo", "recallPrompt", "promptKo") ?: "",
            clozePrompt = obj.string("clozePrompt", "cloze", "blankPrompt") ?: "",
            explanationKo = obj.string("explanationKo", "explanation", "solutionKo") ?: "",
            distractors = distractors
        )
    }

    /**
     * Inside the lambda, the member get(String) takes precedence over this vararg extension, so
     * each call reads one key. Names are tried in order and a JSON null counts as absent, so
     * {"id": null, "key": "x"} resolves to x.
     */
    private fun JsonObject.get(vararg names: String): JsonElement? {
        return names.firstNotNullOfOrNull { name ->
            get(name)?.takeIf { !it.isJsonNull }
        }
    }

    /**
     * Numbers and booleans come back as their text. Objects and arrays give null without trying
     * later aliases, since get has already chosen the first present one.
     */
    private fun JsonObject.string(vararg names: String): String? {
        return get(*names)?.let { element ->
            runCatching { if (element.isJsonPrimitive) element.asString else null }.getOrNull()
        }
    }

    /**
     * Gson parses numeric strings here, so "2" gives 2; anything asInt rejects gives null.
     */
    private fun JsonObject.int(vararg names: String): Int? {
        return get(*names)?.let { element -> runCatching { element.asInt }.getOrNull() }
    }

    private fun JsonObject.array(vararg names: String): JsonArray? {
        return get(*names)?.takeIf { it.isJsonArray }?.asJsonArray
    }

    /**
     * A single primitive becomes a one-item list, so " travel " gives [travel]. Array elements are
     * trimmed, and blank elements or elements whose asString throws are dropped.
     */
    private fun JsonObject.stringList(vararg names: String): List<String> {
        return get(*names)?.let { element ->
            when {
                element.isJsonArray -> element.asJsonArray.mapNotNull {
                    runCatching { it.asString.trim() }.getOrNull()?.takeIf(String::isNotBlank)
                }
                element.isJsonPrimitive -> listOf(element.asString.trim()).filter(String::isNotBlank)
                else -> emptyList()
            }
        }.orEmpty()
    }
}
