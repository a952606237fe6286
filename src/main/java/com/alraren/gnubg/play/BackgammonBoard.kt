/*
 * Draws one position on a Canvas in the current palette's colours: 14 columns, the 12 points of
 * each half with the bar (column 6) between them and the bear-off tray (column 13) on the right.
 * The player (side 0) plays from the top-right round to the bottom right: points 1-12 run right
 * to left along the bottom, 13-24 left to right along the top. Below the board a line gives the
 * score, the cube and the pip counts, with the back button when there is one. A tap reports the
 * player's point index (point - 1), 24 for the bar or 25 for the tray.
 */
package com.alraren.gnubg.play

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alraren.gnubg.engine.BoardState
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.engine.GameViewModel

/**
 * Taps go to onPointTap when it is given, or to vm otherwise; with neither, taps do nothing. pulse
 * scales only the alpha of the portTo trace, and lastMove null means no trace is drawn.
 */
@Composable
fun BackgammonBoard(
    settings: GameSettings,
    state: BoardState,
    vm: GameViewModel?,
    tutorMode: Boolean,
    lastMove: CoachTrace? = null,
    onBack: (() -> Unit)? = null,
    backLabel: String = "Back",
    pulse: Float = 1f,
    onPointTap: ((Int) -> Unit)? = null,
) {
    val palette = LocalBoardPalette.current
    val measurer = rememberTextMeasurer()
    // pointerInput(Unit) starts the gesture loop once. rememberUpdatedState lets that loop call
    // the latest callback, where it would otherwise keep the first one. invoke returns Unit, which
    // is not null, so vm.tapPoint runs only when onPointTap is null.
    val tap = rememberUpdatedState<(Int) -> Unit>({ p -> onPointTap?.invoke(p) ?: vm?.tapPoint(p) })
    // This value is compared below with p - 1 for points and with 24 for the bar. A null vm or a
    // null value highlights nothing.
    val selected = vm?.selectedFrom?.value
    val dice = state.dice
    Column(Modifier.background(palette.frame).padding(6.dp)) {
        Canvas(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1.6f)
                .semantics {
                    // Screen readers hear the dice values only while dice are shown.
                    contentDescription = if (dice == null) "Board" else "Board, dice ${dice.first} ${dice.second}"
                }
                .pointerInput(Unit) {
                    detectTapGestures { o ->
                        val col = (o.x / (size.width / 14f)).toInt().coerceIn(0, 13)
                        val bottom = o.y > size.height / 2
                        tap.value(when {
                            col == 6 -> 24
                            col == 13 -> 25
                            // This inverts pointCol. On the bottom, column 12 gives 13 - 12 - 1 =
                            // 0 (point 1) and column 5 gives 12 - 5 - 1 = 6 (point 7). On top,
                            // column 0 gives 0 + 13 - 1 = 12 (point 13) and column 12 gives 23
                            // (point 24). Bar and tray taps ignore which half was hit.
                            bottom -> (if (col > 6) 13 - col else 12 - col) - 1
                            else -> (if (col < 6) col + 13 else col + 12) - 1
                        })
                    }
                }
        ) {
            val cw = size.width / 14f
            val h = size.height
            // The chequer diameter is capped by both the column width and h/11, and five stacked
            // chequers (10r) stay within 0.418h, inside the 0.42h point depth. At a width of 1400,
            // cw is 100, h is 875 and h/11 is about 79.5, so r is about 36.6.
            val r = minOf(cw, h / 11f) / 2f * 0.92f
            drawRect(palette.boardBed)
            drawRect(palette.bar, Offset(6 * cw, 0f), Size(cw, h))
            drawRect(palette.tray, Offset(13 * cw, 0f), Size(cw, h))
            for (p in 1..24) {
                val x = pointCol(p) * cw
                val top = p > 12
                // The tips stop at 0.42h and 0.58h, which leaves a middle band free for the dice.
                val tip = if (top) h * 0.42f else h * 0.58f
                val base = if (top) 0f else h
                val path = Path().apply { moveTo(x, base); lineTo(x + cw, base); lineTo(x + cw / 2, tip); close() }
                // Points alternate colour by parity, so neighbours always differ, even across the
                // bar.
                drawPath(path, if (p % 2 == 0) palette.pointDark else palette.pointLight)
                // The highlight covers the whole half of the board that the selected point sits
                // on.
                if (selected == p - 1) drawRect(palette.highlight, Offset(x, if (top) 0f else h / 2), Size(cw, h / 2))
                if (settings.showPointNumbers) {
                    val label = measurer.measure("$p", TextStyle(color = palette.pointNumber, fontSize = 9.sp))
                    // The number sits just past the tip: below it at 0.44h for top points, above
                    // it at 0.56h for bottom ones.
                    drawText(label, topLeft = Offset(x + (cw - label.size.width) / 2,
                        if (top) h * 0.44f else h * 0.56f - label.size.height))
                }
            }
            // A selected bar (24) lights the bottom half of the bar, where side 0's bar chequers
            // are drawn.
            if (selected == 24) drawRect(palette.highlight, Offset(6 * cw, h / 2), Size(cw, h / 2))
            // Chequers: the player's (side 0) light, gnubg's (side 1) dark.
            for (side in 0..1) {
                val fill = if (side == 0) palette.lightChequer else palette.darkChequer
                val rim = if (side == 0) palette.lightChequerRim else palette.darkChequerRim
                for (i in 0..24) {
                    // points holds 25 counts per side: side 0 at 0..24 and side 1 at 25..49. Index
                    // 24 of each side is the bar.
                    val n = state.points[side * 25 + i]
                    if (n == 0) continue
                    // Side 1's indices are mirrored onto the player's numbering, so its index 0
                    // lands on point 24 and its index 23 on point 1.
                    val p = if (side == 0) i + 1 else 24 - i
                    // On the bar, side 1 stacks in the top half and side 0 in the bottom half.
                    // Elsewhere, the point's half decides.
                    val fromTop = if (i == 24) side == 1 else p > 12
                    val x = (if (i == 24) 6 else pointCol(p)) * cw + cw / 2
                    // At most five chequers are drawn per point.
                    for (k in 0 until minOf(n, 5)) {
                        val y = if (fromTop) r + 2 * r * k else h - r - 2 * r * k
                        // Bar chequers stack outward from the middle, starting 3r away. A centred
                        // cube, 2r tall at h/2, stays clear of them.
                        val y0 = if (i == 24) (if (fromTop) h / 2 - 3 * r - 2 * r * k else h / 2 + 3 * r + 2 * r * k) else y
                        drawCircle(fill, r, Offset(x, y0))
                        drawCircle(rim, r, Offset(x, y0), style = Stroke(r / 5))
                        // Counts above five are printed on the fifth chequer. For example, n = 7
                        // draws five chequers with "7" on the last.
                        if (k == 4 && n > 5) {
                            val t = measurer.measure("$n", TextStyle(color = rim, fontSize = 10.sp))
                            drawText(t, topLeft = Offset(x - t.size.width / 2, y0 - t.size.height / 2))
                        }
                    }
                }
                // Chequers not on a point or on the bar count as borne off. A sum above 15 makes
                // off negative, and then no strips are drawn.
                val off = 15 - (0..24).sumOf { state.points[side * 25 + it] }
                for (k in 0 until off) {
                    // Side 1 fills from the top of the tray and side 0 from the bottom. Fifteen
                    // strips reach 15/34 of the height, so the two stacks never meet.
                    val y = if (side == 1) k * h / 34 else h - (k + 1) * h / 34
                    drawRect(fill, Offset(13 * cw + cw * 0.15f, y), Size(cw * 0.7f, h / 40))
                }
            }
            // The cube sits on the bar, at its owner's side when owned.
            val cubeY = when (state.cubeOwner) { 0 -> h - 2 * r; 1 -> 2 * r; else -> h / 2 }
            // The cube is a 2r square centred on the bar column.
            drawRect(palette.cubeFace, Offset(6 * cw + cw / 2 - r, cubeY - r), Size(2 * r, 2 * r))
            drawRect(palette.cubeBorder, Offset(6 * cw + cw / 2 - r, cubeY - r), Size(2 * r, 2 * r), style = Stroke(2f))
            // A cube of value 1 is labelled 64, the face a doubling cube shows at 1.
            val cubeLabel = measurer.measure("${if (state.cube == 1) 64 else state.cube}",
                TextStyle(color = palette.cubeText, fontSize = 10.sp))
            drawText(cubeLabel, topLeft = Offset(6 * cw + cw / 2 - cubeLabel.size.width / 2, cubeY - cubeLabel.size.height / 2))
            // The dice on the half of the side on roll.
            if (dice != null) {
                // The dice sit in the right half when side 0 is on roll and in the left half
                // otherwise.
                val cx = if (state.onRoll == 0) 9.5f * cw else 2.5f * cw
                // Centres are placed at ±1.68r around cx with a half-size of 1.2r, leaving a gap
                // of 0.96r between the dice. The dice are drawn faded unless dice remain or the
                // phase name starts with PLAYER.
                listOf(dice.first, dice.second).forEachIndexed { k, d ->
                    drawDie(Offset(cx + (k * 2 - 1) * 1.2f * r * 1.4f, h / 2), r * 1.2f, d, palette,
                        state.remainingDice.isNotEmpty() || state.phase.name.startsWith("PLAYER"))
                }
            }
            // The traced moves: portTo in the trace colour, pulsing; portFrom fainter.
            lastMove?.let { t ->
                val mover = if (t.playerWasHuman) 1 else 0
                // A showcase trace is drawn twice as thick, at r/1.5 against r/3.
                val width = if (t.showcase) r / 1.5f else r / 3f
                // The portFrom hops are drawn first, at a fixed alpha of 0.3, so the pulsing
                // portTo hops paint over them.
                t.portFrom?.let { drawHops(it, mover, cw, h, palette.trace.copy(alpha = 0.3f), width) }
                // At the default pulse of 1 the trace keeps the palette's own alpha.
                drawHops(t.portTo, mover, cw, h, palette.trace.copy(alpha = palette.trace.alpha * pulse), width)
            }
        }
        Row(
            Modifier.fillMaxWidth().padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back chip appears only when onBack is given.
            if (onBack != null) GameButton(backLabel, palette.uiButtonNeutral, compact = true, onClick = onBack)
            // Only owners 0 and 1 get a suffix; any other value means the cube is centred.
            val owner = when (state.cubeOwner) { 0 -> " (you)"; 1 -> " (gnubg)"; else -> "" }
            Text(
                if (state.matchTo > 0) "Score ${state.score[0]}-${state.score[1]} of ${state.matchTo}" else "Money game",
                color = palette.boardText, fontSize = 13.sp
            )
            // The cube line shows the real value, 1 included, unlike the 64 drawn on the board's
            // cube.
            Text("Cube ${state.cube}$owner", color = palette.boardText, fontSize = 13.sp)
            // The pip counts are shown only when the showPipCount setting is on.
            if (settings.showPipCount) {
                Text("Pips ${state.pip0} : ${state.pip1}", color = palette.boardText, fontSize = 13.sp)
            }
            if (tutorMode) Text("Tutor", color = palette.uiTextDisabled, fontSize = 13.sp)
        }
    }
}

/** Column of the player's point p (1-24) on the 14-column board. */
private fun pointCol(p: Int): Int = when {
    // Points 1-6 map to columns 12 down to 7, and 7-12 to columns 5 down to 0. Points 13-18 map to
    // columns 0-5 and 19-24 to columns 7-12. Column 6, the bar, is never returned.
    p <= 6 -> 13 - p
    p <= 12 -> 12 - p
    p <= 18 -> p - 13
    else -> p - 12
}

/**
 * When live is false the face is half transparent; the border and pips keep full colour.
 */
private fun DrawScope.drawDie(c: Offset, half: Float, d: Int, palette: BoardPalette, live: Boolean) {
    val face = if (live) palette.diceFace else palette.diceFace.copy(alpha = 0.5f)
    drawRect(face, Offset(c.x - half, c.y - half), Size(2 * half, 2 * half))
    drawRect(palette.diceBorder, Offset(c.x - half, c.y - half), Size(2 * half, 2 * half), style = Stroke(2f))
    // Pips sit on a 3-by-3 grid with spacing q, half of half, from the centre.
    val q = half / 2
    // Each pair is a grid offset in -1..1. Any value outside 1..5, 6 included, draws the six-pip
    // pattern.
    val spots = when (d) {
        1 -> listOf(0 to 0)
        2 -> listOf(-1 to -1, 1 to 1)
        3 -> listOf(-1 to -1, 0 to 0, 1 to 1)
        4 -> listOf(-1 to -1, 1 to -1, -1 to 1, 1 to 1)
        5 -> listOf(-1 to -1, 1 to -1, 0 to 0, -1 to 1, 1 to 1)
        else -> listOf(-1 to -1, 1 to -1, -1 to 0, 1 to 0, -1 to 1, 1 to 1)
    }
    // The pip radius is half/6, so neighbouring pips, q = 3 radii apart, never touch.
    for ((dx, dy) in spots) drawCircle(palette.dicePip, half / 6, Offset(c.x + dx * q, c.y + dy * q))
}

/** Arrows for anMove hops (from, to pairs, 0-based from the mover's side, 24 bar, -1 off). */
private fun DrawScope.drawHops(hops: IntArray, mover: Int, cw: Float, h: Float, color: Color, width: Float) {
    // at() turns a hop index, counted from the mover's side, into an anchor point on the canvas.
    fun at(i: Int): Offset = when {
        // The bar anchor sits on the bar column, just below the middle for mover 0 and just above
        // it for mover 1.
        i == 24 -> Offset(6.5f * cw, if (mover == 0) h * 0.6f else h * 0.4f)
        // Any negative index anchors in the tray, low for mover 0 and high for mover 1.
        i < 0 -> Offset(13.5f * cw, if (mover == 0) h * 0.8f else h * 0.2f)
        else -> {
            val p = if (mover == 0) i + 1 else 24 - i
            // Point anchors sit halfway down their triangle, at 0.25h on top and 0.75h on the
            // bottom, using the same mirroring as the chequers.
            Offset((pointCol(p) + 0.5f) * cw, if (p > 12) h * 0.25f else h * 0.75f)
        }
    }
    // hops holds from, to pairs, so an odd trailing entry is ignored.
    for (k in 0 until hops.size / 2) {
        // A negative from index ends the list, so unused pairs after it are never drawn.
        if (hops[2 * k] < 0) break
        val a = at(hops[2 * k])
        val b = at(hops[2 * k + 1])
        drawLine(color, a, b, width)
        // A dot 1.5 times the line width marks where each hop lands.
        drawCircle(color, width * 1.5f, b)
    }
}
