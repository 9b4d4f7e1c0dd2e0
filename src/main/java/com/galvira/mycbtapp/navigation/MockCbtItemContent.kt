/*
 * Renders one row of a lazy list of mock sessions. The index picks a session, and that session's
 * card callback passes its id and duration to onStartMock.
 */
package com.galvira.mycbtapp.navigation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvira.mycbtapp.network.MockSession

class MockCbtItemContent(private val items: List<MockSession>, private val onStartMock: (Int, Int) -> Unit) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val session = items[index]

        MockSessionCard(
            session,
            {
                onStartMock(
                    session.mockId,
                    session.durationMinutes
                )
            }
        )
    }
}
