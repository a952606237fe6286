/*
 * Holds the settings (kept in SharedPreferences) and plays a match against gnubg: the player
 * rolls and enters a move by tapping its from and to points, only as gnubg's legal plays allow;
 * gnubg then rolls and plays through Engine. With tutor mode on, a move that is not gnubg's best
 * stops in COACH_REVIEW with the alternatives ranked. After every change gnubg is set to the
 * game's position, so Engine.currentIds gives the game's IDs.
 */
package com.alraren.gnubg.engine

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.alraren.gnubg.Engine
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** One play of the dice: its hops (anMove), the board after it, and gnubg's view of it. */
class CoachAlt(val hops: IntArray, val board: IntArray, val equity: Float, val mwc: Float?)

/** A move gnubg would not have made: the position before it, the dice and the ranked plays. */
class CoachReview(val before: IntArray, val dice: Pair<Int, Int>, val alts: List<CoachAlt>, val played: Int)

class GameViewModel(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val _settings = mutableStateOf(GameSettings(
        boardTheme = BoardTheme.valueOf(prefs.getString("boardTheme", null) ?: BoardTheme.OCEAN.name),
        hint = prefs.getBoolean("hint", false),
        showEquity = prefs.getBoolean("showEquity", true),
        showMWC = prefs.getBoolean("showMWC", false),
        showPipCount = prefs.getBoolean("showPipCount", true),
        showPointNumbers = prefs.getBoolean("showPointNumbers", true),
        tutorMode = prefs.getBoolean("tutorMode", false),
        matchLength = prefs.getInt("matchLength", 5),
        noise = prefs.getFloat("noise", 0f)))
    val settings: State<GameSettings> = _settings
    // Before the first game the match is over: New game starts one.
    private val _game = mutableStateOf(BoardState(START, matchTo = settings.value.matchLength,
        pip0 = 167, pip1 = 167, phase = GamePhase.MATCH_OVER))
    val game: State<BoardState> = _game
    val selectedFrom = mutableStateOf<Int?>(null)
    val message = mutableStateOf<String?>("Tap New game to start a match.")
    val coach = mutableStateOf<CoachReview?>(null)
    var random: Random = Random.Default

    private var legal: List<Pair<IntArray, IntArray>> = emptyList()
    private var played = IntArray(0)
    private var before = START
    private var opening = true

    private fun update(key: String, value: Any, change: (GameSettings) -> GameSettings) {
        _settings.value = change(_settings.value)
        prefs.edit().apply {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    var boardTheme: BoardTheme
        get() = settings.value.boardTheme
        set(v) = update("boardTheme", v.name) { it.copy(boardTheme = v) }
    var hint: Boolean
        get() = settings.value.hint
        set(v) = update("hint", v) { it.copy(hint = v) }
    var showEquity: Boolean
        get() = settings.value.showEquity
        set(v) = update("showEquity", v) { it.copy(showEquity = v) }
    var showMWC: Boolean
        get() = settings.value.showMWC
        set(v) = update("showMWC", v) { it.copy(showMWC = v) }
    var showPipCount: Boolean
        get() = settings.value.showPipCount
        set(v) = update("showPipCount", v) { it.copy(showPipCount = v) }
    var showPointNumbers: Boolean
        get() = settings.value.showPointNumbers
        set(v) = update("showPointNumbers", v) { it.copy(showPointNumbers = v) }
    var tutorMode: Boolean
        get() = settings.value.tutorMode
        set(v) = update("tutorMode", v) { it.copy(tutorMode = v) }
    var matchLength: Int
        get() = settings.value.matchLength
        set(v) = update("matchLength", v) { it.copy(matchLength = v) }
    var noise: Float
        get() = settings.value.noise
        set(v) = update("noise", v) { it.copy(noise = v) }

    private fun state(board: IntArray, phase: GamePhase, dice: Pair<Int, Int>? = null, onRoll: Int = 0,
        remaining: List<Int> = emptyList(), score: IntArray? = null, matchTo: Int? = null): BoardState {
        val pips = Engine.pipCount(board)
        return BoardState(board, onRoll, dice, remaining, score ?: _game.value.score,
            matchTo ?: _game.value.matchTo, pip0 = pips[0], pip1 = pips[1], phase = phase)
    }

    private fun rollDice() = random.nextInt(1, 7) to random.nextInt(1, 7)

    private fun diceList(d: Pair<Int, Int>) = if (d.first == d.second) List(4) { d.first } else listOf(d.first, d.second)

    /** A new match, or the next game of the match after a game ends. */
    fun newGame() {
        val next = _game.value.phase == GamePhase.GAME_OVER
        coach.value = null
        selectedFrom.value = null
        opening = true
        message.value = null
        _game.value = if (next) state(START, GamePhase.PLAYER_ROLL)
        else state(START, GamePhase.PLAYER_ROLL, score = intArrayOf(0, 0), matchTo = settings.value.matchLength)
        sync()
    }

    /** The player's roll; the first roll of a game is the opening roll, the higher die moving first. */
    fun roll() {
        if (_game.value.phase != GamePhase.PLAYER_ROLL) return
        var d = rollDice()
        if (opening) {
            while (d.first == d.second) d = rollDice()
            opening = false
            if (d.first < d.second) {
                message.value = "gnubg wins the opening roll"
                engineTurn(d)
                return
            }
        }
        message.value = null
        val board = _game.value.points
        scope.launch {
            legal = withContext(Dispatchers.IO) { Engine.legalMoves(board, 0, d) }
            before = board
            played = IntArray(0)
            if (legal.isEmpty()) {
                message.value = "No legal move"
                engineTurn(null)
            } else {
                _game.value = state(board, GamePhase.PLAYER_MOVE, d, 0, diceList(d))
                sync()
            }
        }
    }

    /** A tap on the player's point index (24 bar, 25 tray): first the from point, then the to point. */
    fun tapPoint(index: Int) {
        val g = _game.value
        if (g.phase != GamePhase.PLAYER_MOVE) return
        val open = legal.filter { m -> played.indices.all { m.first[it] == played[it] } }
        val from = selectedFrom.value
        if (from == null) {
            if (open.any { it.first[played.size] == index }) selectedFrom.value = index
            else message.value = "Illegal move"
            return
        }
        selectedFrom.value = null
        if (index == from) return
        val to = if (index == 25) -1 else index
        // The fewest hops of one chequer, in some legal play, that take it from `from` to `to`.
        var hops: IntArray? = null
        for (m in open) {
            var at = from
            var k = played.size
            while (k < m.first.size && m.first[k] == at) {
                at = m.first[k + 1]
                k += 2
                if (at == to) {
                    if (hops == null || k - played.size < hops.size) hops = m.first.copyOfRange(played.size, k)
                    break
                }
            }
        }
        if (hops == null) {
            message.value = "Illegal move"
            return
        }
        message.value = null
        played += hops
        val remaining = g.remainingDice.toMutableList()
        for (k in hops.indices step 2) {
            val die = if (hops[k + 1] >= 0) hops[k] - hops[k + 1] else remaining.filter { it > hops[k] }.minOrNull() ?: 0
            remaining.remove(die)
        }
        val done = legal.firstOrNull { it.first.contentEquals(played) }
        val board = done?.second ?: applyHops(g.points, hops)
        _game.value = state(board, GamePhase.PLAYER_MOVE, g.dice, 0, remaining)
        if (done != null) finishMove(done)
    }

    private fun finishMove(move: Pair<IntArray, IntArray>) {
        if (gameEnded(move.second, 0)) return
        val dice = _game.value.dice!!
        if (!settings.value.tutorMode) {
            engineTurn(null)
            return
        }
        val g = _game.value
        _game.value = g.copy(phase = GamePhase.ENGINE_THINKING)
        scope.launch {
            val plays = legal.distinctBy { it.second.toList() }
            val (eq, mwc) = withContext(Dispatchers.IO) { Engine.rank(plays.map { it.second }, 0, g.matchTo) }
            val alts = plays.indices.map { CoachAlt(plays[it].first, plays[it].second, eq[it], mwc?.get(it)) }
                .sortedByDescending { it.equity }
            val mine = alts.indexOfFirst { it.board.contentEquals(move.second) }
            if (mine > 0 && alts[mine].equity < alts[0].equity - 1e-4f) {
                coach.value = CoachReview(before, dice, alts, mine)
                _game.value = g.copy(phase = GamePhase.COACH_REVIEW)
            } else engineTurn(null)
        }
    }

    /** Leaves the coach's review; gnubg plays on. */
    fun endReview() {
        coach.value = null
        engineTurn(null)
    }

    /** gnubg's best play of the player's dice, for the hint. */
    fun hintMove(): String? {
        val d = _game.value.dice ?: return null
        if (_game.value.phase != GamePhase.PLAYER_MOVE) return null
        return moveText(Engine.bestMove(before, 0, d, 0f).first)
    }

    private fun engineTurn(dice: Pair<Int, Int>?) {
        val g = _game.value
        _game.value = g.copy(phase = GamePhase.ENGINE_THINKING, remainingDice = emptyList())
        scope.launch {
            val d = dice ?: rollDice()
            val (hops, board) = withContext(Dispatchers.IO) { Engine.bestMove(g.points, 1, d, settings.value.noise) }
            if (hops.isEmpty()) message.value = "gnubg cannot move"
            if (!gameEnded(board, 1)) {
                _game.value = state(board, GamePhase.PLAYER_ROLL, d, 1)
                sync()
            }
        }
    }

    /** Ends the game when side has borne off all 15: single, gammon or backgammon times the cube. */
    private fun gameEnded(board: IntArray, side: Int): Boolean {
        if ((0..24).sumOf { board[side * 25 + it] } > 0) return false
        val loser = (1 - side) * 25
        val points = when {
            (0..24).sumOf { board[loser + it] } < 15 -> 1
            (18..24).any { board[loser + it] > 0 } -> 3
            else -> 2
        } * _game.value.cube
        val score = _game.value.score.copyOf().also { it[side] += points }
        val over = score[side] >= _game.value.matchTo
        message.value = (if (side == 0) "You win $points" else "gnubg wins $points") +
            (if (over) " and the match" else "")
        _game.value = state(board, if (over) GamePhase.MATCH_OVER else GamePhase.GAME_OVER, score = score)
        return true
    }

    private fun sync() {
        val g = _game.value
        val d = g.dice?.takeIf { g.phase == GamePhase.PLAYER_MOVE }
        scope.launch(Dispatchers.IO) {
            Engine.setGnubgId(Engine.idsFromState(g.points, d?.first ?: 0, d?.second ?: 0, 0,
                g.score[0], g.score[1], g.matchTo, g.cube, g.cubeOwner, 0))
        }
    }

    companion object {
        val START = intArrayOf(
            0, 0, 0, 0, 0, 5, 0, 3, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0,
            0, 0, 0, 0, 0, 5, 0, 3, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0)

        /** The player's board after side 0's hops, hitting a lone gnubg chequer. */
        fun applyHops(board: IntArray, hops: IntArray): IntArray {
            val b = board.copyOf()
            for (k in hops.indices step 2) {
                b[hops[k]]--
                val t = hops[k + 1]
                if (t < 0) continue
                b[t]++
                if (b[25 + 23 - t] == 1) { b[25 + 23 - t] = 0; b[49]++ }
            }
            return b
        }
    }
}

/** anMove hops as text, counted from the mover's 1-point: "24/18 13/8", "bar/22", "6/off". */
fun moveText(hops: IntArray): String = (0 until hops.size / 2).filter { hops[2 * it] >= 0 }.joinToString(" ") {
    val f = hops[2 * it]
    val t = hops[2 * it + 1]
    (if (f == 24) "bar" else "${f + 1}") + "/" + (if (t < 0) "off" else "${t + 1}")
}
