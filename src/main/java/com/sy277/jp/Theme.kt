/*
 * Holds the app's shared Compose constants: colours, rounded-corner shapes and the two span styles
 * for a search match. They are plain top-level vals that composables such as the form rows and
 * title bars read directly. Several values have a second name for the same object, so either
 * spelling works.
 */
package com.sy277.jp

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.unit.dp

// The app's palette. Where the code spells one colour two ways, the second name is an alias.
val white = Color.White
@get:JvmName("WhiteAlias")
val White = white
val c2 = Color(0xFF222222)
@get:JvmName("C2Alias")
val C2 = c2
val c3 = Color(0xFF333333)
@get:JvmName("C3Alias")
val C3 = c3
val c6 = Color(0xFF666666)
@get:JvmName("C6Alias")
val C6 = c6
val c9 = Color(0xFF999999)
@get:JvmName("C9Alias")
val C9 = c9
val C80 = Color(0xFF808080)
val c85 = Color(0xFF858585)
val cF6 = Color(0xFFF6F6F6)
@get:JvmName("CF6Alias")
val CF6 = cF6
val CF3 = Color(0xFFF3F3F3)
val CF8F9FB = Color(0xFFF8F9FB)
val CF568 = Color(0xFFFFF5E8)
val cMain = Color(0xFF2F7BFF)
@get:JvmName("CMainAlias")
val CMain = cMain
val CFF9100 = Color(0xFFFF9100)
val CA36723 = Color(0xFFA36723)
/**
 * Here the alias is the lower-case name, so it is the one whose getter is renamed.
 */
@get:JvmName("cA36723Alias")
val cA36723 = CA36723
val c86BFFF = Color(0xFF86BFFF)
val Ecc76f = Color(0xFFECC76F)
val ab7223 = Color(0xFFAB7223)
val ea5d49 = Color(0xFFEA5D49)
val e8d2b1 = Color(0xFFE8D2B1)
val c6e4a19 = Color(0xFF6E4A19)
val cAlpha = Color.Transparent
/**
 * The top byte is alpha, so 0x80 is about half opaque black.
 */
val black50 = Color(0x80000000)
/**
 * 0x33 is 51 of 255, so this white is a fifth opaque.
 */
val White20 = Color(0x33FFFFFF)
val VipColorList = listOf(Color(0xFF3A3A3A), Color(0xFF1E1E1E))
val vipColorList2 = listOf(Color(0xFFFFF4E4), Color(0xFFF6DDB8))

// Rounded-corner shapes: RCSn rounds n dp, RCS is a pill, B only the bottom corners, T only the top.
val RCS = RoundedCornerShape(50)
/**
 * RCS above uses the Int overload, which takes a percentage; 50 turns each end into a half circle
 * at any height.
 */
@get:JvmName("rCSAlias")
val rCS = RCS
val RCS2 = RoundedCornerShape(2.dp)
val RCS3 = RoundedCornerShape(3.dp)
val RCS4 = RoundedCornerShape(4.dp)
@get:JvmName("rCS4Alias")
val rCS4 = RCS4
val RCS5 = RoundedCornerShape(5.dp)
val rCS7 = RoundedCornerShape(7.dp)
val RCS10 = RoundedCornerShape(10.dp)
val RCS22 = RoundedCornerShape(22.dp)
val RCS3B = RoundedCornerShape(bottomStart = 3.dp, bottomEnd = 3.dp)
val RCS14B = RoundedCornerShape(bottomStart = 14.dp, bottomEnd = 14.dp)
val RCS18T = RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp)

// Search keyword highlight.
val highLightSpanStyle = SpanStyle(color = cMain)
@get:JvmName("HighLightSpanStyleAlias")
val HighLightSpanStyle = highLightSpanStyle
val normalSpanStyle = SpanStyle(color = c3)
@get:JvmName("NormalSpanStyleAlias")
val NormalSpanStyle = normalSpanStyle
