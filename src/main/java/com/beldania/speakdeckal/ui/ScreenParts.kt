/*
 * Small composables shared by the tab screens: a header with an optional badge, section titles,
 * empty-state text, the bottom navigation items and the licence screen. Colours and text styles
 * come from MaterialTheme and gaps from SpeakDeckSpacing, so they follow the light or dark scheme
 * SpeakDeckTheme picks. The navigation items read the selected tab from MainUiState and send
 * clicks to MainViewModel.selectTab, so the bar shows whatever tab the state holds.
 */
package com.beldania.speakdeckal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.beldania.speakdeckal.domain.ContentCatalog
import com.beldania.speakdeckal.ui.theme.SpeakDeckSpacing

/**
 * A tab's title and subtitle; badge, such as the exam D-day, shows on the right when given.
 */
@Composable
fun ScreenHeader(title: String, subtitle: String, badge: String? = null) {
    // SpaceBetween with the weighted column gives the title block all width the badge leaves,
    // pushing the badge to the right edge; top alignment keeps the badge level with the title when
    // the subtitle wraps.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.headlineMedium)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        // A null badge draws nothing and the text column takes the full row.
        if (badge != null) {
            Surface(color = MaterialTheme.colorScheme.tertiaryContainer, shape = MaterialTheme.shapes.small) {
                Text(badge, Modifier.padding(horizontal = SpeakDeckSpacing.sm, vertical = SpeakDeckSpacing.xs), style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

@Composable
fun SectionTitle(title: String, subtitle: String = "") {
    Column(Modifier.fillMaxWidth().padding(top = SpeakDeckSpacing.md, bottom = SpeakDeckSpacing.xs)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        // A blank subtitle draws no second line, so the default empty string gives a title alone.
        if (subtitle.isNotBlank()) {
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
fun EmptyMessage(text: String) {
    // Full width with vertical padding keeps the message spaced like a list row.
    Text(text, Modifier.fillMaxWidth().padding(vertical = SpeakDeckSpacing.md), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * One item per tab. The icon is a plain placeholder dot in the item's content colour, which
 * differs between the selected and the other tabs.
 */
@Composable
fun RowScope.MainNavigationItems(state: MainUiState, viewModel: MainViewModel) {
    // MainTab.entries is in declaration order, so the tabs appear in the order MainTab declares
    // them.
    MainTab.entries.forEach { tab ->
        NavigationBarItem(
            selected = state.selectedTab == tab,
            onClick = { viewModel.selectTab(tab) },
            icon = { Box(Modifier.size(12.dp).background(LocalContentColor.current, CircleShape)) },
            label = { Text(tab.labelKo) },
        )
    }
}

/**
 * The content licence notes from items.json.
 */
@Composable
fun LicenseScreen(catalog: ContentCatalog?, onClose: () -> Unit) {
    // With a null catalog every body below is null, so only the heading and the close button show.
    val license = catalog?.contentLicense
    Column(
        Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(SpeakDeckSpacing.sm),
    ) {
        Text("콘텐츠 라이선스", style = MaterialTheme.typography.headlineMedium)
        // Sections are listed in display order; a null or blank field is skipped, and SectionTitle
        // shows the body as its subtitle.
        listOf(
            "요약" to license?.summary,
            "원본 콘텐츠" to license?.originalContent,
            "CEFR 분류" to license?.cefrClassification,
            "세부 사항" to license?.details,
        ).forEach { (title, body) ->
            if (!body.isNullOrBlank()) SectionTitle(title, body)
        }
        // The caller's onClose decides what closing means; this screen keeps no state of its own.
        Button(onClick = onClose, modifier = Modifier.fillMaxWidth()) { Text("닫기") }
    }
}
