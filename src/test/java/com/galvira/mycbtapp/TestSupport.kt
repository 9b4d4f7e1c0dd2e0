package com.galvira.mycbtapp

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.CreateStudentRequest
import com.galvira.mycbtapp.stubs.StubServer
import kotlinx.coroutines.runBlocking

/** Shared by the screen tests: a student registered on the stand-in, and a login through the app. */
data class TestStudent(val phoneNumber: String, val fullName: String, val email: String)

private var nextPhone = System.nanoTime() % 100_000_000

/** Registers a new student (a fresh phone number) on the stand-in server. */
fun newStudent(fullName: String = "Ada Okafor", email: String = "ada@example.com"): TestStudent {
    StubServer.start()
    val phone = "080" + (nextPhone++).toString().padStart(8, '0')
    runBlocking {
        val response = ApiClient.apiService.createStudent(
            CreateStudentRequest(fullName, phone, email, "Female", "Lagos State")
        )
        check(response.body()?.success == true) { "stand-in refused the student: ${response.errorBody()?.string()}" }
    }
    return TestStudent(phone, fullName, email)
}

/** From the Welcome screen: Student Login, the phone number, Login; waits for the dashboard. */
fun ComposeTestRule.logIn(student: TestStudent) {
    onNodeWithText("Student Login").performClick()
    onNode(hasSetTextAction()).performTextInput(student.phoneNumber)
    onNodeWithText("Login").performClick()
    waitUntil(timeoutMillis = 10_000) {
        onAllNodesWithText("Welcome, ${student.fullName}").fetchSemanticsNodes().isNotEmpty()
    }
}
