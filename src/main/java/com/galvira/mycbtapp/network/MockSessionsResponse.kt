/*
 * Wraps a list of MockSession entries with status and optional server time details.
 */
package com.galvira.mycbtapp.network

/**
 * count is stored on its own and is not derived from mocks.size.
 */
data class MockSessionsResponse(
    val success: Boolean = false,
    val message: String = "",
    val count: Int = 0,
    val serverTime: String? = null,
    val timezone: String? = null,
    val mocks: List<MockSession> = emptyList()
)
