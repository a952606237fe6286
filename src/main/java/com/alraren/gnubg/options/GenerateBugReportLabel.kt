/*
 * Shows the fixed caption for the bug report option as plain text.
 */
package com.alraren.gnubg.options

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver means this can only be called inside a Row's content.
 */
@Composable
fun RowScope.GenerateBugReportLabel() = Text(text = "Generate bug report")
