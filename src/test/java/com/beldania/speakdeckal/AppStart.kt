package com.beldania.speakdeckal

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beldania.speakdeckal.data.StudyDatabase
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The start command (README), not part of the test run: Robolectric stands in for the device and
 * starts MainActivity from the manifest, as Android does. The app's storage is kept in
 * target/app-data between starts, as a device keeps it. Prints the texts on the screen once the
 * content has loaded and writes target/screen.png; -Dtap=TEXT first taps that text, as a user
 * would.
 */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2000dp")
class AppStart {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val saved = File("target/app-data")
        // Put back what the last start stored before the app is created and opens its storage.
        val dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.beldania.speakdeckal-dataDir").toFile()
        if (saved.exists()) saved.copyRecursively(dataDir, overwrite = true)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitFor { rule.onAllNodesWithText("스피킹 덱을 준비하고 있어요").fetchSemanticsNodes().isEmpty() }
        System.getProperty("tap")?.takeIf { it.isNotBlank() }?.let { text ->
            rule.onNodeWithText(text).performScrollTo().performClick()
            rule.waitFor { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
        }
        rule.waitForIdle()
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { printTexts(it) }
        scenario.onActivity { activity ->
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Picture of the screen: target/screen.png")
        scenario.close()
        StudyDatabase.get(app).close()
        dataDir.copyRecursively(saved, overwrite = true)
    }

    private fun printTexts(node: SemanticsNode) {
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        texts.filter { it.isNotBlank() }.forEach(::println)
        node.children.forEach(::printTexts)
    }
}
