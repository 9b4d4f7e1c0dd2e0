/*
 * Evaluates an arithmetic string by recursive descent, computing the value while it parses.
 * parseExpression handles + and -. It calls parseTerm for * and /, which calls parseFactor for
 * signs and brackets, which falls through to parseNumber. This nesting gives * and / higher
 * precedence, and each loop folds left to right, so "8-3-2" gives 3. Every method moves the one
 * shared position cursor. parseExpression stops at the first character it cannot use, so "2 3"
 * returns 2, and only atEnd shows that input was left over.
 */
package com.galvira.mycbtapp.screens

import kotlin.math.abs

internal class CalculatorParser(private val input: String) {
    private var position = 0

    fun parseExpression(): Double {
        var value = parseTerm()
        while (true) {
            skipSpaces()
            when {
                match('+') -> value += parseTerm()
                match('-') -> value -= parseTerm()
                else -> return value
            }
        }
    }

    private fun parseTerm(): Double {
        var value = parseFactor()
        while (true) {
            skipSpaces()
            when {
                match('*') -> value *= parseFactor()
                match('/') -> {
                    val divisor = parseFactor()
                    // Divisors this close to zero are treated as zero
                    if (abs(divisor) < 0.000000000001) {
                        throw ArithmeticException("Cannot divide by zero")
                    }
                    value /= divisor
                }
                else -> return value
            }
        }
    }

    private fun parseFactor(): Double {
        skipSpaces()
        return when {
            // Signs recurse, so "--2" gives 2 and "-(1+2)" gives -3.
            match('+') -> parseFactor()
            match('-') -> -parseFactor()
            match('(') -> {
                // Bracket contents restart at the lowest precedence level, so "2*(1+3)" gives 8.
                val value = parseExpression()
                skipSpaces()
                if (!match(')')) {
                    throw IllegalArgumentException("Missing closing bracket")
                }
                value
            }
            else -> parseNumber()
        }
    }

    private fun parseNumber(): Double {
        skipSpaces()
        val start = position
        var hasDecimalPoint = false

        // At most one decimal point is taken, so "1.5.2" reads 1.5 and leaves ".2" unread.
        while (position < input.length) {
            val character = input[position]
            if (character.isDigit()) {
                position++
            } else if (character == '.' && !hasDecimalPoint) {
                hasDecimalPoint = true
                position++
            } else {
                break
            }
        }

        if (start == position) {
            throw IllegalArgumentException("Number expected")
        }

        return input.substring(start, position).toDouble()
    }

    fun skipSpaces() {
        while (position < input.length && input[position].isWhitespace()) {
            position++
        }
    }

    private fun match(character: Char): Boolean {
        skipSpaces()
        if (position < input.length && input[position] == character) {
            position++
            return true
        }
        return false
    }

    fun atEnd(): Boolean = position >= input.length
}
