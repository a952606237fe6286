/*
 * The app's connection to the gnubg engine. One long-lived gnubg process runs the engine.py
 * script of the main resources in gnubg's Python mode (`gnubg -t -q -r -p FILE`); every request
 * is one JSON line, and the script answers one line tagged "@@R " (rollout progress "@@P ").
 * Everything else gnubg prints is skipped. The executable is the system property gnubg.path or
 * the environment variable GNUBG_PATH, else /usr/games/gnubg.
 *
 * Boards are 50 ints: side 0 (the player) then side 1 (gnubg), each half counted from its own
 * side (0 = its 1-point, 24 = its bar). Moves are gnubg's anMove pairs counted from 0, -1 = off.
 */
package com.alraren.gnubg

import java.io.BufferedReader
import java.io.File
import java.io.Writer
import org.json.JSONArray
import org.json.JSONObject

object Engine {
    private var reader: BufferedReader? = null
    private var writer: Writer? = null
    private val lock = Any()

    // Rollout progress as rolloutStatus hands it on: [0] games done in all, [1] trials,
    // [2] seed, [3] candidate being rolled, [4] candidates; then 10 ints a candidate from 5:
    // games done, equity x 10000, and its anMove (8 ints, -1 padded).
    private val status = IntArray(206)

    private fun start() {
        if (writer != null) return
        val script = File.createTempFile("gnubg-engine", ".py")
        script.deleteOnExit()
        Engine::class.java.getResourceAsStream("/com/alraren/gnubg/engine.py")!!.use { input ->
            script.outputStream().use { input.copyTo(it) }
        }
        val path = System.getProperty("gnubg.path") ?: System.getenv("GNUBG_PATH") ?: "/usr/games/gnubg"
        val process = ProcessBuilder(path, "-t", "-q", "-r", "-p", script.path)
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        reader = process.inputStream.bufferedReader()
        writer = process.outputStream.bufferedWriter()
    }

    private fun request(req: JSONObject, progress: ((JSONObject) -> Unit)? = null): JSONObject =
        synchronized(lock) {
            start()
            synchronized(status) { writer!!.apply { write("$req\n"); flush() } }
            while (true) {
                val line = reader!!.readLine() ?: error("gnubg stopped")
                if (line.startsWith("@@P ")) progress?.invoke(JSONObject(line.substring(4)))
                if (line.startsWith("@@R ")) {
                    val reply = JSONObject(line.substring(4))
                    if (reply.has("error") && !reply.has("ok")) error(reply.getString("error"))
                    return reply
                }
            }
            @Suppress("UNREACHABLE_CODE") error("unreachable")
        }

    private fun op(name: String, vararg pairs: Pair<String, Any?>) = JSONObject().apply {
        put("op", name)
        for ((k, v) in pairs) put(k, if (v is IntArray) JSONArray(v.toList()) else v)
    }

    private fun ints(a: JSONArray) = IntArray(a.length()) { a.getInt(it) }

    /** Pip counts [side 0, side 1] of a 50-entry board; a chequer on the bar counts 25. */
    fun pipCount(board: IntArray): IntArray =
        IntArray(2) { s -> (0 until 25).sumOf { board[s * 25 + it] * (it + 1) } }

    /** gnubg's current position ID and match ID, or null when it holds no match. */
    fun currentIds(): Array<String>? =
        request(op("ids")).optJSONArray("ids")?.let { arrayOf(it.getString(0), it.getString(1)) }

    /** Sets gnubg's position from a GNU BG ID or an XGID: 0 when gnubg took it, -1 when not. */
    fun setGnubgId(id: String): Int = if (request(op("setid", "id" to id)).getBoolean("ok")) 0 else -1

    /** The GNU BG ID ("pos:match") of a position given field by field; turn 0 is the player. */
    fun idsFromState(board: IntArray, d0: Int, d1: Int, turn: Int, scoreH: Int, scoreE: Int,
        matchTo: Int, cube: Int, cubeOwner: Int, crawford: Int): String =
        request(op("fromstate", "board" to board, "d0" to d0, "d1" to d1, "turn" to turn,
            "scoreH" to scoreH, "scoreE" to scoreE, "matchTo" to matchTo, "cube" to cube,
            "cubeOwner" to cubeOwner, "crawford" to crawford)).getString("id")

    /** Evaluates gnubg's current position: its chequer plays (dice set) or its cube decision. */
    fun analyse(candidates: Int = 20): JSONObject = request(op("analyse", "n" to candidates))

    /** Gives the turn to the other side of the same position and evaluates it. */
    fun swap(): JSONObject = request(op("swap"))

    /**
     * Rolls the current position out (moves == null: the cube decision; else each candidate
     * move), reporting through rolloutStatus. Returns the 7 means and 7 standard errors of the
     * position's outputs, or null when cancelled.
     */
    fun rollout(trials: Int, seed: Int, moves: List<IntArray>? = null): FloatArray? {
        synchronized(status) {
            status.fill(0)
            status[1] = trials; status[2] = seed; status[4] = moves?.size ?: 1
            moves?.forEachIndexed { i, m -> for (k in 0 until 8) status[7 + i * 10 + k] = m.getOrElse(k) { -1 } }
        }
        val reply = request(op("rollout", "trials" to trials, "seed" to seed,
            "moves" to moves?.let { JSONArray(it.map { m -> JSONArray(m.toList()) }) })) { p ->
            synchronized(status) {
                val done = ints(p.getJSONArray("done"))
                val eq = p.getJSONArray("equity")
                status[0] = done.sum(); status[3] = p.getInt("current")
                for (i in done.indices) {
                    status[5 + i * 10] = done[i]
                    status[6 + i * 10] = Math.round(eq.getDouble(i) * 10000).toInt()
                }
            }
        }
        val r = reply.optJSONArray("result") ?: return null
        return FloatArray(r.length()) { r.getDouble(it).toFloat() }
    }

    /** Copies the rollout progress into buf (206 ints) and returns the games done so far. */
    fun rolloutStatus(buf: IntArray): Int = synchronized(status) {
        status.copyInto(buf)
        status[0]
    }

    /** Stops a running rollout after the game it is playing. */
    fun rolloutCancel() {
        synchronized(status) { writer?.apply { write("cancel\n"); flush() } }
    }

    /** Every legal play of the dice for side: its hops (anMove) and the board after it. */
    fun legalMoves(board: IntArray, side: Int, dice: Pair<Int, Int>): List<Pair<IntArray, IntArray>> {
        val moves = request(op("legal", "board" to board, "side" to side,
            "dice" to intArrayOf(dice.first, dice.second))).getJSONArray("moves")
        return List(moves.length()) {
            val m = moves.getJSONObject(it)
            ints(m.getJSONArray("hops")) to ints(m.getJSONArray("board"))
        }
    }

    /** gnubg's play of the dice for side, with evaluation noise: its hops and the board after. */
    fun bestMove(board: IntArray, side: Int, dice: Pair<Int, Int>, noise: Float): Pair<IntArray, IntArray> {
        val r = request(op("best", "board" to board, "side" to side,
            "dice" to intArrayOf(dice.first, dice.second), "noise" to noise.toDouble()))
        return ints(r.getJSONArray("hops")) to ints(r.getJSONArray("board"))
    }

    /**
     * gnubg's equity, for the side that moved, of each board after its move; with a match, also
     * its match winning chance (gnubg's eq2mwc in the current match).
     */
    fun rank(boards: List<IntArray>, side: Int, matchTo: Int): Pair<FloatArray, FloatArray?> {
        val r = request(op("rank", "boards" to JSONArray(boards.map { JSONArray(it.toList()) }),
            "side" to side, "matchTo" to matchTo))
        val eq = r.getJSONArray("equity")
        val mwc = r.optJSONArray("mwc")
        return FloatArray(eq.length()) { eq.getDouble(it).toFloat() } to
            mwc?.let { FloatArray(it.length()) { i -> it.getDouble(i).toFloat() } }
    }
}
