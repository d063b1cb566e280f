/*
 * Wraps viewModel.startDailySession as a function value that takes no arguments.
 */
package com.beldania.speakdeckal.ui

internal class TodayScreenDailySessionAction(private val viewModel: MainViewModel) : Function0<Unit> {
    override fun invoke() = viewModel.startDailySession()
}
