// Stand-in for the app's servers: the student accounts of the MyCBTApp API (create_student.php,
// login_student.php) and its licence server (check_activation.php, activate_pin.php), which here
// refuses every activation. Students live in memory for the life of the JVM.
package com.galvira.mycbtapp.stubs

internal object Accounts {
    /** The wire form of model/Student and network/StudentData. */
    private data class Student(
        val studentId: String,
        val fullName: String,
        val phoneNumber: String,
        val email: String,
        val gender: String,
        val stateOfLocation: String
    )

    private val students = mutableListOf<Student>()

    /** The last deviceId each student logged in with, by studentId. */
    private val deviceIds = mutableMapOf<String, String>()

    /** A blank field answers HTTP 400 and a registered phone HTTP 409, each with its message. */
    fun createStudent(call: Call): Reply {
        val body = call.body
        body.requireText(
            400,
            "fullName" to "Full name",
            "phoneNumber" to "Phone number",
            "email" to "Email",
            "gender" to "Gender",
            "stateOfLocation" to "State of location"
        )
        val phone = body.text("phoneNumber")
        if (students.any { it.phoneNumber == phone }) {
            throw Refusal(409, "A student account with phone number $phone already exists.")
        }
        val student = Student(
            studentId = "STU%05d".format(students.size + 1),
            fullName = body.text("fullName"),
            phoneNumber = phone,
            email = body.text("email"),
            gender = body.text("gender"),
            stateOfLocation = body.text("stateOfLocation")
        )
        students += student
        return ok("message" to "Account created successfully.", "student" to student)
    }

    /** Finds the student by phone and keeps the deviceId; an unknown phone answers HTTP 404. */
    fun loginStudent(call: Call): Reply {
        val body = call.body
        body.requireText(400, "phoneNumber" to "Phone number")
        val phone = body.text("phoneNumber")
        val student = students.firstOrNull { it.phoneNumber == phone }
            ?: throw Refusal(404, "No student account was found for phone number $phone.")
        body.text("deviceId").takeIf { it.isNotEmpty() }?.let { deviceIds[student.studentId] = it }
        return ok("message" to "Login successful.", "student" to student)
    }

    /** The licence server: no student and device is ever activated. */
    fun checkActivation(call: Call): Reply {
        val body = call.body
        return json(
            200,
            "success" to false,
            "activated" to false,
            "phoneNumber" to body.text("phoneNumber").ifEmpty { null },
            "studentId" to body.text("studentId").ifEmpty { null },
            "message" to "This account is not activated on this device. (Licence stand-in: no activation is ever granted.)"
        )
    }

    /** The licence server: every PIN is refused, after the request itself is checked. */
    fun activatePin(call: Call): Reply {
        val body = call.body
        body.requireText(200, "phoneNumber" to "Phone number", "pin" to "PIN")
        return json(
            200,
            "success" to false,
            "message" to "The PIN could not be activated. (Licence stand-in: every activation is refused.)"
        )
    }
}
