package com.alraren.gnubg.analyse

/** One legal candidate move's evaluation output. */
internal data class Candidate(
    val text: String,
    val equity: Float,
    val anMove: IntArray,
    val outputs: FloatArray)
