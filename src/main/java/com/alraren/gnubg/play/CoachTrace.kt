package com.alraren.gnubg.play

// ── Coach trace — the played and the best move of a position ─────────────────

class CoachTrace(
    val portFrom: IntArray?,
    val portTo: IntArray,
    val showcase: Boolean = true,
    val playerWasHuman: Boolean = false,
)
