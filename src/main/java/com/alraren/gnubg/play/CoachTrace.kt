package com.alraren.gnubg.play

// ── Coach trace — the played and the best move of a position ─────────────────

class CoachTrace(
    val played: IntArray,
    val best: IntArray,
    val ghost: Boolean = true,
    val engineFrame: Boolean = false,
)
