/*
 * Carries one candidate's details for a transaction; unlike the response types, no field has a
 * default, so each must be given.
 */
package com.galvira.mycbtapp.network

data class UtmeTransactionCandidateRequest(
    val profileCode: String,
    val candidateName: String,
    val candidateEmail: String,
    val candidateContact: String,
    val registrationType: String
)
