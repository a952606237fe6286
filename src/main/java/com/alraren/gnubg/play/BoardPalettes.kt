/*
 * Holds five fixed BoardPalette instances built from hard-coded ARGB Color values, and maps each
 * BoardTheme to one of them. Each palette gets its colours by position, so an entry's meaning
 * comes only from its slot in BoardPalette's parameter list. Because every argument is a Color,
 * reordering that list still compiles but reassigns every colour here. OCEAN, CLASSIC and FOREST
 * supply 32 colours, MONTE_CARLO supplies 37, and CHOCOLATE supplies 35 plus uiOnAccent by name;
 * any slot not supplied takes BoardPalette's default. The palettes are created once, when the
 * object is first used, and from hands out those same instances rather than copies.
 */
package com.alraren.gnubg.play

import androidx.compose.ui.graphics.Color
import com.alraren.gnubg.engine.BoardTheme

// Board colour palettes, one per theme, plus the BoardTheme → BoardPalette bridge.

object BoardPalettes {

    // ── OCEAN ────────────────────────────────────────────────────────────────
    val OCEAN = BoardPalette(
        Color(0xFF082D6B),
        Color(0xFF1565C0),
        Color(0xFF1976D2),
        Color(0xFF0D47A1),
        Color(0xFF0A3880),
        Color(0xFF0F3F8C),
        Color(0xFFB3C9F0),
        Color(0xFF0D1B4B),
        Color(0xFF060D26),
        Color(0xFFE8F0FF),
        Color(0xFFB3C9F0),
        Color(0x47FFFFFF),
        Color(0xFF0D47A1),
        Color(0xFF0D47A1),
        Color(0xFFFFFFFF),
        Color(0xFF0D47A1),
        Color(0xFF1976D2),
        Color(0xFFFFFFFF),
        Color(0xFFB3C9F0),
        Color(0x8CFFFFFF),
        Color(0xFF051A3E),
        Color(0xFF2E5A9E),
        Color(0xFF082D6B),
        Color(0xFF1976D2),
        Color(0xFF0D47A1),
        Color(0xFFFFFFFF),
        Color(0xFFB3C9F0),
        Color(0xFF8FA8D0),
        Color(0xFF243B68),
        Color(0xFF42A5F5),
        Color(0xFF2E7D32),
        Color(0xFF8B1A1A),
    )

    // ── CLASSIC ──────────────────────────────────────────────────────────────
    val CLASSIC = BoardPalette(
        Color(0xFF111111),
        Color(0xFF2C2C2C),
        Color(0xFF444444),
        Color(0xFF1A1A1A),
        Color(0xFF0A0A0A),
        Color(0xFF222222),
        Color(0xFFAAAAAA),
        Color(0xFF1A1A1A),
        Color(0xFF444444),
        Color(0xFFF0F0F0),
        Color(0xFF444444),
        Color(0x47FFFFFF),
        Color(0xFF1A1A1A),
        Color(0xFF1A1A1A),
        Color(0xFFFFFFFF),
        Color(0xFF1A1A1A),
        Color(0xFF444444),
        Color(0xFFFFFFFF),
        Color(0xFFAAAAAA),
        Color(0x8CFFFFFF),
        Color(0xFF000000),
        Color(0xFF2C2C2C),
        Color(0xFF141414),
        Color(0xFF555555),
        Color(0xFF262626),
        Color(0xFFF0F0F0),
        Color(0xFFAAAAAA),
        Color(0xFF6E6E6E),
        Color(0xFF333333),
        Color(0xFF5A5A5A),
        Color(0xFF3E7D42),
        Color(0xFF9A3232),
    )

    // ── FOREST ───────────────────────────────────────────────────────────────
    val FOREST = BoardPalette(
        Color(0xFF1B3A1F),
        Color(0xFF2E7D32),
        Color(0xFF388E3C),
        Color(0xFF1B5E20),
        Color(0xFF143A17),
        Color(0xFF1E4D22),
        Color(0xFFB9F6CA),
        Color(0xFF1B2E1C),
        Color(0xFF0A150B),
        Color(0xFFE8F5E9),
        Color(0xFFB9F6CA),
        Color(0x47FFFFFF),
        Color(0xFF1B5E20),
        Color(0xFF1B5E20),
        Color(0xFFFFFFFF),
        Color(0xFF1B5E20),
        Color(0xFF388E3C),
        Color(0xFFFFFFFF),
        Color(0xFFB9F6CA),
        Color(0x8CFFFFFF),
        Color(0xFF0A150B),
        Color(0xFF2E7D32),
        Color(0xFF1B3A1F),
        Color(0xFF388E3C),
        Color(0xFF1B5E20),
        Color(0xFFFFFFFF),
        Color(0xFFB9F6CA),
        Color(0xFF7FA886),
        Color(0xFF24421F),
        Color(0xFF66BB6A),
        Color(0xFF81C784),
        Color(0xFF8B1A1A),
    )

    // ── MONTE_CARLO ──────────────────────────────────────────────────────────
    val MONTE_CARLO = BoardPalette(
        Color(0xFF423022),
        Color(0xFF496439),
        Color(0xFFFF4421),
        Color(0xFFCAB797),
        Color(0xFF423022),
        Color(0xFF6A5240),
        Color(0xFFCAB797),
        Color(0xFF0D0E13),
        Color(0xFF2B2C33),
        Color(0xFFFFFFFF),
        Color(0xFFD8D4CC),
        Color(0x47FFFFFF),
        Color(0xFF0D0E13),
        Color(0xFFFFFFFF),
        Color(0xFFFFFFFF),
        Color(0xFF8D662F),
        Color(0xFF8D662F),
        Color(0xFFEDEAF3),
        Color(0xFFCAB797),
        Color(0x8CFFFFFF),
        Color(0xFF2A1E15),
        Color(0xFF5A4431),
        Color(0xFF423022),
        Color(0xFF8D662F),
        Color(0xFF2F2218),
        Color(0xFFFFFFFF),
        Color(0xFFCAB797),
        Color(0xFF8F806A),
        Color(0xFF33261B),
        Color(0xFFD9381A),
        Color(0xFF3E8E41),
        Color(0xFF8B1A1A),
        Color(0xFF0D0E13),
        Color(0xFFB8B2A6),
        Color(0xFF3A3B40),
        Color(0xFFB2FF59),
        Color(0xFFFFFFFF),
    )

    // ── CHOCOLATE ────────────────────────────────────────────────────────────
    val CHOCOLATE = BoardPalette(
        Color(0xFF392D21),
        Color(0xFFE9C8A5),
        Color(0xFF4A3C2F),
        Color(0xFFBB6A28),
        Color(0xFF392D21),
        Color(0xFF6B5642),
        Color(0xFFE9C8A5),
        Color(0xFF000000),
        Color(0xFF2A211A),
        Color(0xFFFFFFFF),
        Color(0xFFCDB79C),
        Color(0x47FFFFFF),
        Color(0xFF000000),
        Color(0xFFFFFFFF),
        Color(0xFFFFFFFF),
        Color(0xFF000000),
        Color(0xFF000000),
        Color(0xFFFFFFFF),
        Color(0xFFE9C8A5),
        Color(0x8CFFFFFF),
        Color(0xFF1F1810),
        Color(0xFF4A3C2F),
        Color(0xFF392D21),
        Color(0xFFBB6A28),
        Color(0xFF2A2118),
        Color(0xFFFFFFFF),
        Color(0xFFE9C8A5),
        Color(0xFFA08C75),
        Color(0xFF57483A),
        Color(0xFFA65A1E),
        Color(0xFF2E7D32),
        Color(0xFF8B1A1A),
        Color(0xFF000000),
        Color(0xFFC9B8A3),
        Color(0xFF3A3026),
        // the 36th colour keeps its default
        uiOnAccent = Color(0xFF000000),
    )

    // ── Bridge: BoardTheme enum → BoardPalette ────────────────────────────────
    fun from(theme: BoardTheme): BoardPalette = when (theme) {
        // The when is an expression over the enum with no else branch, so it must be exhaustive.
        // Adding a BoardTheme value stops compilation here until that value is mapped. Each branch
        // returns the shared palette object, so every caller asking for the same theme gets the
        // identical instance.
        BoardTheme.OCEAN       -> OCEAN
        BoardTheme.CLASSIC     -> CLASSIC
        BoardTheme.FOREST      -> FOREST
        // MONTE_CARLO is the only palette here that fills slots 33 to 37 by position. The palettes
        // that pass 32 colours get BoardPalette's defaults for those slots instead.
        BoardTheme.MONTE_CARLO -> MONTE_CARLO
        // CHOCOLATE names uiOnAccent after 35 positional colours. For the call to compile,
        // uiOnAccent must be declared later than the 35th parameter, since a parameter already
        // filled by position cannot also be named.
        BoardTheme.CHOCOLATE   -> CHOCOLATE
        // SYSTEM has no palette of its own and resolves to the OCEAN object itself. A
        // SYSTEM-themed board therefore looks identical to OCEAN, and neither an identity check
        // nor an equality check on the palette can tell the two themes apart.
        BoardTheme.SYSTEM      -> OCEAN
    }
}
