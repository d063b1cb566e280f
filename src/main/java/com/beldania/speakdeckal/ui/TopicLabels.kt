/*
 * Turns topic keys into Korean labels for display. Keys not in the table fall back to a readable
 * form of the key itself.
 */
package com.beldania.speakdeckal.ui

/**
 * In the fallback, underscores become spaces and only the first letter is capitalized, so
 * "food_court" becomes "Food court".
 */
fun topicLabelKo(topic: String): String = topicLabelsKo[topic] ?: topic.replace('_', ' ')
    .replaceFirstChar { it.titlecase() }

/**
 * Each key here appears in topicLabelsKo with the same label.
 */
val preferredTopicChoices = listOf(
    "work" to "직장",
    "travel_transport" to "여행·교통",
    "daily_routine_technology" to "일상·기술",
    "problems_roleplay" to "돌발·롤플레이",
    "social_events" to "사교·행사",
)

private val topicLabelsKo = mapOf(
    "community_places" to "지역사회·장소",
    "daily_routine_technology" to "일상·기술",
    "food_dining" to "음식·식당",
    "health_wellness" to "건강·웰니스",
    "home" to "집·주거",
    "leisure_learning" to "여가·학습",
    "problems_roleplay" to "돌발·롤플레이",
    "shopping_errands" to "쇼핑·용무",
    "social_events" to "사교·행사",
    "travel_transport" to "여행·교통",
    "weather_environment" to "날씨·환경",
    "work" to "직장",
    "daily_life" to "일상",
    "unexpected" to "돌발 상황",
    "opinion" to "의견",
)
