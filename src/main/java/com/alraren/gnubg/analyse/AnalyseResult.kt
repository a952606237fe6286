/*
 * What an analysis gives the screen: the position, gnubg's ranked chequer plays or its cube
 * decision, and the candidate rollout's progress as decoded from Engine.rolloutStatus. Also the
 * small rows and number formats the result pane prints.
 */
package com.alraren.gnubg.analyse

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alraren.gnubg.engine.moveText
import com.alraren.gnubg.play.BoardPalette
import org.json.JSONArray
import org.json.JSONObject

/** An evaluated position. board is the app's 50 entries; rawBoard gnubg's, the side on roll last. */
internal class AnalyseResult(
    val board: IntArray,
    val rawBoard: IntArray,
    val onRoll: Int,
    val dice: Pair<Int, Int>?,
    val score: Pair<Int, Int>,
    val matchTo: Int,
    val cube: Int,
    val cubeOwner: Int,
    val crawford: Boolean,
    val candidates: List<Candidate>,
    val cubeText: String?,
    val cubeWin: FloatArray?,
    val cubeEq: FloatArray?,
    val cubeDecision: Int,
    val noDice: Boolean,
)

internal class RolloutCand(val text: String, val done: Int, val equity: Float)

internal class RolloutSnap(val cands: List<RolloutCand>, val current: Int, val trials: Int, val seed: Int)

private fun ints(a: JSONArray) = IntArray(a.length()) { a.getInt(it) }

private fun floats(a: JSONArray) = FloatArray(a.length()) { a.getDouble(it).toFloat() }

/** The result of Engine.analyse or Engine.swap. */
internal fun resultOf(json: JSONObject): AnalyseResult {
    val s = json.getJSONObject("state")
    val cube = json.optJSONObject("cube")
    val cands = json.optJSONArray("candidates")
    val dice = if (s.getInt("d0") > 0) s.getInt("d0") to s.getInt("d1") else null
    return AnalyseResult(
        ints(json.getJSONArray("board")), ints(json.getJSONArray("raw")), s.getInt("turn"), dice,
        s.getInt("scoreH") to s.getInt("scoreE"), s.getInt("matchTo"), s.getInt("cube"),
        s.getInt("cubeOwner"), s.getInt("crawford") == 1,
        List(cands?.length() ?: 0) {
            val c = cands!!.getJSONObject(it)
            Candidate(c.getString("text"), c.getDouble("equity").toFloat(),
                ints(c.getJSONArray("move")), floats(c.getJSONArray("outputs")))
        },
        cube?.getString("verdict"), cube?.let { floats(it.getJSONArray("win")) },
        cube?.let { floats(it.getJSONArray("eq")) }, cube?.getInt("code") ?: 15,
        dice == null && cube == null)
}

/** The candidate rollout's progress in the layout Engine.rolloutStatus writes. */
internal fun decodeRollout(buf: IntArray, rawBoard: IntArray): RolloutSnap {
    val cands = List(buf[4]) { i ->
        val at = 5 + i * 10
        val move = buf.copyOfRange(at + 2, at + 10)
        // A hop ending on a lone chequer of the side not on roll (rawBoard's first half) hits it.
        val hit = (0 until 4).any { k -> move[2 * k] >= 0 && move[2 * k + 1] >= 0 && rawBoard[23 - move[2 * k + 1]] == 1 }
        RolloutCand(moveText(move) + if (hit) "*" else "", buf[at], buf[at + 1] / 10000f)
    }
    return RolloutSnap(cands, buf[3], buf[1], buf[2])
}

internal fun pct(f: Float) = String.format("%.1f%%", f * 100)

internal fun eq(f: Float) = String.format("%+.3f", f)

/** A candidate's chances: win, gammon, backgammon, and the opponent's gammon and backgammon. */
internal fun outputsLine(o: FloatArray) =
    "Win ${pct(o[0])}  G ${pct(o[1])}  BG ${pct(o[2])}  \u00b7  Opp G ${pct(o[3])}  BG ${pct(o[4])}"

/** Match length, score, cube and the side on roll of a result. */
@Composable
internal fun MatchContext(res: AnalyseResult) {
    val owner = when (res.cubeOwner) { 0 -> ", yours"; 1 -> ", gnubg's"; else -> "" }
    Text(
        (if (res.matchTo > 0) "Match to ${res.matchTo}, score ${res.score.first}-${res.score.second}" +
            (if (res.crawford) " (Crawford)" else "") else "Money game") +
            "  \u00b7  cube ${res.cube}$owner  \u00b7  ${if (res.onRoll == 0) "you" else "gnubg"} on roll",
        color = Color.White,
        fontSize = 13.sp
    )
}

@Composable
internal fun chanceRow(palette: BoardPalette, label: String, a: String, b: String, c: String, header: Boolean) {
    val weight = if (header) FontWeight.Bold else FontWeight.Normal
    val color = if (header) palette.uiTextSecondary else Color.White
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.width(64.dp), color = color, fontSize = 12.sp, fontWeight = weight)
        for (v in listOf(a, b, c)) Text(v, Modifier.width(72.dp), color = color, fontSize = 12.sp, fontWeight = weight)
    }
}

/** One cube action's equity, and how much it gives up against the best (e[0]). */
@Composable
internal fun actionRow(e: FloatArray, palette: BoardPalette, label: String, value: Float) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.width(120.dp), color = palette.uiTextSecondary, fontSize = 13.sp)
        Text(eq(value), Modifier.width(72.dp), color = Color.White, fontSize = 13.sp)
        if (value < e[0] - 1e-4f) Text(eq(value - e[0]), color = palette.uiTextDisabled, fontSize = 13.sp)
    }
}
