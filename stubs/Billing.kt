// Stand-in for the app's servers: the purchases part of the MyCBTApp API and the billing service
// (Paystack) behind it: prices (get_pin_checker_prices.php, utme_prices.php), transactions
// (create_/verify_pin_checker_transaction.php, create_/verify_utme_transaction.php) and the study
// materials payment (material_initialize.php). No payment is ever taken here: every transaction
// stays unpaid, no PIN is issued, and the payment page says the payment was not completed.
package com.galvira.mycbtapp.stubs

import com.google.gson.JsonObject

internal object Billing {
    const val CHECKOUT_PATH = "/billing/checkout/"

    private const val PAYMENT_PENDING = "PENDING"
    private const val PIN_NOT_ISSUED = "NOT ISSUED"
    private const val MAX_PIN_QUANTITY = 20

    private val prices by lazy { dataFile("prices.json") }

    /** The wire form of VerifyPinCheckerTransactionResponse (and CreatePinCheckerTransactionResponse). */
    private data class PinCheckerTransaction(
        val transactionId: String,
        val buyerPhone: String,
        val buyerName: String,
        val buyerEmail: String,
        val examType: String,
        val quantity: Int,
        val unitAmount: Double,
        val totalAmount: Double,
        val currency: String = "NGN",
        val paymentStatus: String = PAYMENT_PENDING,
        val pinStatus: String = PIN_NOT_ISSUED,
        val paymentReference: String = "",
        val adminNote: String = "",
        val createdAt: String = now(),
        val lastUpdated: String = createdAt
    )

    /** The wire form of the UTME transaction answers and their candidates. */
    private data class UtmeCandidate(
        val candidateId: String,
        val profileCode: String,
        val candidateName: String,
        val candidateEmail: String,
        val candidateContact: String,
        val registrationType: String,
        val amount: Double,
        val paymentReference: String = "",
        val paymentStatus: String = PAYMENT_PENDING,
        val pinStatus: String = PIN_NOT_ISSUED
    )

    private data class UtmeTransaction(
        val transactionId: String,
        val buyerPhone: String,
        val buyerName: String,
        val buyerEmail: String,
        val candidateCount: Int,
        val totalAmount: Double,
        val candidates: List<UtmeCandidate>,
        val currency: String = "NGN",
        val paymentStatus: String = PAYMENT_PENDING,
        val pinStatus: String = PIN_NOT_ISSUED,
        val createdAt: String = now()
    )

    private class MaterialPayment(val reference: String, val exam: String, val subjects: List<String>, val amount: Int)

    private val pinTransactions = linkedMapOf<String, PinCheckerTransaction>()
    private val utmeTransactions = linkedMapOf<String, UtmeTransaction>()
    private val materialPayments = linkedMapOf<String, MaterialPayment>()

    private fun activePrices(list: String) = prices.list(list).filter { it.text("status").equals("Active", ignoreCase = true) }

    fun pinCheckerPrices(call: Call): Reply = priceList("pinChecker", "result checker")

    fun utmePrices(call: Call): Reply = priceList("utme", "UTME")

    private fun priceList(list: String, what: String): Reply {
        val active = activePrices(list)
        return ok("message" to "${active.size} $what price(s).", "count" to active.size, "prices" to active)
    }

    private fun JsonObject.requireBuyer() =
        requireText(200, "buyerPhone" to "Buyer phone number", "buyerName" to "Buyer name", "buyerEmail" to "Buyer email")

    /** Refusals are success false with their message (HTTP 200), as the purchase screens show them. */
    fun createPinCheckerTransaction(call: Call): Reply {
        val body = call.body
        body.requireBuyer()
        val examType = body.text("examType").uppercase()
        val price = activePrices("pinChecker").firstOrNull { it.text("examType").equals(examType, ignoreCase = true) }
            ?: throw Refusal(200, "No result checker PIN is sold for \"$examType\".")
        val quantity = body.int("quantity") ?: 0
        if (quantity !in 1..MAX_PIN_QUANTITY) throw Refusal(200, "Quantity must be between 1 and $MAX_PIN_QUANTITY.")
        val unitAmount = price.number("amount") ?: 0.0
        val transaction = PinCheckerTransaction(
            transactionId = "PCT%06d".format(pinTransactions.size + 1),
            buyerPhone = body.text("buyerPhone"),
            buyerName = body.text("buyerName"),
            buyerEmail = body.text("buyerEmail"),
            examType = price.text("examType"),
            quantity = quantity,
            unitAmount = unitAmount,
            totalAmount = unitAmount * quantity
        )
        pinTransactions[transaction.transactionId] = transaction
        return okRecord("Transaction created. Pay ${money(transaction.totalAmount)} to receive your PIN(s).", transaction)
    }

    fun verifyPinCheckerTransaction(call: Call): Reply {
        val transaction = pinTransactions[transactionIdOf(call)]
            ?: throw Refusal(404, "Transaction ${call.param("transactionId")} was not found.")
        return okRecord("Payment has not been received for this transaction; no PIN has been issued.", transaction)
    }

    private fun transactionIdOf(call: Call): String =
        call.param("transactionId").ifEmpty { throw Refusal(400, "The query parameter transactionId is required.") }

    fun createUtmeTransaction(call: Call): Reply {
        val body = call.body
        body.requireBuyer()
        val requested = body.list("candidates")
        if (requested.isEmpty()) throw Refusal(200, "Add at least one candidate.")
        val transactionId = "UTM%06d".format(utmeTransactions.size + 1)
        val candidates = requested.mapIndexed { index, candidate ->
            val number = index + 1
            candidate.requireText(
                200,
                "profileCode" to "Candidate $number: profile code",
                "candidateName" to "Candidate $number: name",
                "candidateEmail" to "Candidate $number: email",
                "candidateContact" to "Candidate $number: contact",
                "registrationType" to "Candidate $number: registration type"
            )
            val type = candidate.text("registrationType")
            val price = activePrices("utme").firstOrNull { it.text("registrationType").equals(type, ignoreCase = true) }
                ?: throw Refusal(200, "Candidate $number: no UTME PIN is sold for registration type \"$type\".")
            UtmeCandidate(
                candidateId = "$transactionId-$number",
                profileCode = candidate.text("profileCode"),
                candidateName = candidate.text("candidateName"),
                candidateEmail = candidate.text("candidateEmail"),
                candidateContact = candidate.text("candidateContact"),
                registrationType = price.text("registrationType"),
                amount = price.number("amount") ?: 0.0
            )
        }
        candidates.groupBy { it.profileCode }.values.firstOrNull { it.size > 1 }?.let { twice ->
            throw Refusal(200, "Profile code ${twice.first().profileCode} is listed more than once.")
        }
        val transaction = UtmeTransaction(
            transactionId = transactionId,
            buyerPhone = body.text("buyerPhone"),
            buyerName = body.text("buyerName"),
            buyerEmail = body.text("buyerEmail"),
            candidateCount = candidates.size,
            totalAmount = candidates.sumOf { it.amount },
            candidates = candidates
        )
        utmeTransactions[transactionId] = transaction
        return okRecord("Transaction created. Pay ${money(transaction.totalAmount)} to receive the PIN(s).", transaction)
    }

    fun verifyUtmeTransaction(call: Call): Reply {
        val transaction = utmeTransactions[transactionIdOf(call)]
            ?: throw Refusal(404, "Transaction ${call.param("transactionId")} was not found.")
        return okRecord("Payment has not been received for this transaction; no PIN has been issued.", transaction)
    }

    /**
     * Checks the request against the material prices and answers with a payment link on the
     * stand-in itself. Refusals are success false with their message (HTTP 200).
     */
    fun materialInitialize(call: Call): Reply = try {
        initializeMaterial(call)
    } catch (refusal: Refusal) {
        // MaterialPaymentResult.authorizationUrl is not nullable, so a refusal sends it empty.
        json(refusal.status, "success" to false, "message" to refusal.message, "authorizationUrl" to "")
    }

    private fun initializeMaterial(call: Call): Reply {
        val body = call.body
        body.requireText(200, "studentId" to "Student ID", "phone" to "Phone number", "email" to "Email", "exam" to "Exam")
        if ('@' !in body.text("email")) throw Refusal(200, "Please provide a valid email address.")
        val exam = body.text("exam").uppercase()
        val price = activePrices("materials").firstOrNull { it.text("exam").equals(exam, ignoreCase = true) }
            ?: throw Refusal(200, "No study materials are sold for \"$exam\".")
        val subjects = body.text("subjects").split(',').map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        if (subjects.isEmpty()) throw Refusal(200, "Please select at least one subject.")
        val required = price.int("subjectsRequired") ?: 0
        if (required > 0 && subjects.size != required) throw Refusal(200, "$exam requires exactly $required subjects.")
        val expected = subjects.size * (price.int("pricePerSubject") ?: 0)
        val amount = body.int("amount") ?: 0
        if (amount != expected) {
            throw Refusal(200, "The amount ${money(amount.toDouble())} does not match ${money(expected.toDouble())} for ${subjects.size} subject(s).")
        }
        val payment = MaterialPayment("MAT%06d".format(materialPayments.size + 1), exam, subjects, amount)
        materialPayments[payment.reference] = payment
        return ok(
            "message" to "Payment initialized. Complete it on the payment page.",
            "authorizationUrl" to call.baseUrl + CHECKOUT_PATH + payment.reference,
            "reference" to payment.reference
        )
    }

    /** The payment page of an initialized materials payment: it is never completed here. */
    fun checkoutPage(call: Call): Reply {
        // Paystack's hosted page takes the payment, but this one only reports the stored payment
        // by its reference. An unknown reference gets a 404 page. The subjects are escaped because
        // they come straight from the request into the HTML.
        val payment = materialPayments[call.path.removePrefix(CHECKOUT_PATH)]
        val (status, text) = if (payment == null) {
            404 to "<h1>Payment not found</h1><p>There is no payment with this reference.</p>"
        } else {
            val subjects = payment.subjects.joinToString().replace("&", "&amp;").replace("<", "&lt;")
            200 to "<h1>Payment not completed</h1><p>Reference ${payment.reference}: ${payment.exam} study materials " +
                "($subjects), ${money(payment.amount.toDouble())}.</p>" +
                "<p>The payment was not completed: this is the stand-in for the billing service, which takes no payment.</p>"
        }
        return Reply(status, "<!DOCTYPE html><html><body>$text</body></html>".toByteArray(), "text/html; charset=utf-8")
    }
}
