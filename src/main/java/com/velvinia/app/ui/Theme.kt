/*
 * Defines the app's color palette and a set of small line icons drawn on a Compose Canvas, each
 * tinted by the color passed in. Every icon composable sizes its Canvas to dim and places its
 * shapes by fractions of the canvas width and height, so the drawing scales with dim. The private
 * line, rect and path helpers turn those fractions into pixels. Stroke widths are given in dp and
 * do not scale with dim. The icons share no state, and each draws only inside its own Canvas call.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/* ── 设计系统：色值 + Canvas 细笔线图标 ──
 * 卖=主色绿、买=紫、租=琥珀、要=蓝。 */
val Brand = Color(0xFF37BA00)      // 主色（绿）
val BrandDark = Color(0xFF2B8F00)  // 主色加深
val BrandWash = Color(0xFFEAF7DF)  // 极淡绿
val Bg = Color(0xFFF4F6F4)         // 浅灰底
val Ink = Color(0xFF16181A)        // 主文本（近黑）
val Ink2 = Color(0xFF3D4348)       // 次文本
val Gray = Color(0xFF6B7178)       // 辅助文本
val Gray2 = Color(0xFF9AA0A6)      // 占位/弱字
val Gray3 = Color(0xFFC6CCC6)
val Line = Color(0xFFE6EAE6)        // 分隔线
val Line2 = Color(0xFFF0F3F0)       // 淡分隔
val Red = Color(0xFFE11D2E)         // 强调红
val Wash2 = Color(0xFFF7F9F7)       // 浅雾底
/**
 * Sell reuses Brand directly, so changing Brand also recolors everything tagged as a sell item.
 */
val KindSell = Brand            // 卖  = 主色
val KindBuy = Color(0xFF7C3AED)   // 买  = 紫
val KindRent = Color(0xFFD97706)  // 租  = 琥珀
val KindWant = Color(0xFF0284C7)  // 要  = 蓝

/* ── 图标（Canvas 细笔线，按比例坐标绘制，颜色跟 tint） ── */

/** 按比例坐标画线 / 圆角矩形 / 路径；路径在 stroke 为 true 时描边，否则填充。 */
private fun androidx.compose.ui.graphics.drawscope.DrawScope.line(
    color: Color, x1: Float, y1: Float, x2: Float, y2: Float, w: Float = 1.8f
) { drawLine(color, Offset(size.width * x1, size.height * y1), Offset(size.width * x2, size.height * y2), strokeWidth = w.dp.toPx(), cap = StrokeCap.Round) }
/**
 * Edges are fractions of the canvas, and the corner radius is taken from the width for both axes.
 * With dim 24dp and radius 0.12 the corners are about 2.9dp. By default it draws a 1.7dp outline;
 * fill = true paints it solid.
 */
private fun androidx.compose.ui.graphics.drawscope.DrawScope.rect(
    color: Color, l: Float, t: Float, r: Float, b: Float, radius: Float = 0.12f, fill: Boolean = false
) { drawRoundRect(color, Offset(size.width * l, size.height * t), Size(size.width * (r - l), size.height * (b - t)), CornerRadius(size.width * radius), style = if (fill) Fill else Stroke(width = 1.7.dp.toPx())) }
/**
 * Builds a new Path on every draw from the lambda's commands. stroke picks a 1.8dp outline over a
 * solid fill.
 */
private fun androidx.compose.ui.graphics.drawscope.DrawScope.path(
    color: Color, stroke: Boolean, build: Path.() -> Unit
) { drawPath(Path().apply(build), color, style = if (stroke) Stroke(width = 1.8.dp.toPx()) else Fill) }

// 小房子 / 爱心 / 对话框 / 人
@Composable fun HomeIcon(color: Color, dim: Dp = 24.dp) = Canvas(Modifier.size(dim)) { path(color, true) { moveTo(size.width * 0.10f, size.height * 0.48f); lineTo(size.width * 0.50f, size.height * 0.10f); lineTo(size.width * 0.90f, size.height * 0.48f); lineTo(size.width * 0.82f, size.height * 0.48f); lineTo(size.width * 0.82f, size.height * 0.88f); lineTo(size.width * 0.56f, size.height * 0.88f); lineTo(size.width * 0.56f, size.height * 0.60f); lineTo(size.width * 0.44f, size.height * 0.60f); lineTo(size.width * 0.44f, size.height * 0.88f); lineTo(size.width * 0.18f, size.height * 0.88f); lineTo(size.width * 0.18f, size.height * 0.48f); close() } }
/**
 * Two mirror-image cubics about x = 0.5 run from the bottom tip at 0.84 up to the top notch at
 * 0.40. The outer control points sit past the canvas edges to round the lobes. filled is inverted
 * into path's stroke flag, so the default false gives an outline.
 */
@Composable fun HeartIcon(color: Color, dim: Dp = 24.dp, filled: Boolean = false) = Canvas(Modifier.size(dim)) { path(color, !filled) { moveTo(size.width * 0.5f, size.height * 0.84f); cubicTo(size.width * 0.08f, size.height * 0.58f, size.width * -0.04f, size.height * 0.30f, size.width * 0.5f, size.height * 0.40f); cubicTo(size.width * 1.04f, size.height * 0.30f, size.width * 0.92f, size.height * 0.58f, size.width * 0.5f, size.height * 0.84f); close() } }
/**
 * The bubble is an outlined rect with a larger 0.24 corner radius. path(color, false) fills the
 * tail triangle, which hangs from the bubble's bottom edge at 0.74 down-left to (0.22, 0.90).
 */
@Composable fun ChatIcon(color: Color, dim: Dp = 24.dp) = Canvas(Modifier.size(dim)) { rect(color, 0.10f, 0.16f, 0.90f, 0.74f, 0.24f); path(color, false) { moveTo(size.width * 0.36f, size.height * 0.74f); lineTo(size.width * 0.22f, size.height * 0.90f); lineTo(size.width * 0.54f, size.height * 0.74f); close() } }
/**
 * The head circle spans y 0.13–0.47. The shoulder cubic is closed by a straight base at y 0.88.
 */
@Composable fun PersonIcon(color: Color, dim: Dp = 24.dp) = Canvas(Modifier.size(dim)) { drawCircle(color, radius = size.width * 0.17f, center = Offset(size.width * 0.5f, size.height * 0.30f), style = Stroke(width = 1.8.dp.toPx())); path(color, true) { moveTo(size.width * 0.12f, size.height * 0.88f); cubicTo(size.width * 0.12f, size.height * 0.60f, size.width * 0.88f, size.height * 0.60f, size.width * 0.88f, size.height * 0.88f); close() } }

/**
 * Two 2.4dp strokes of equal length (0.52 of the side) cross at the center. This is heavier than
 * the other icons' lines.
 */
@Composable fun PlusIcon(color: Color, dim: Dp = 24.dp) = Canvas(Modifier.size(dim)) { line(color, 0.5f, 0.24f, 0.5f, 0.76f, 2.4f); line(color, 0.24f, 0.5f, 0.76f, 0.5f, 2.4f) }
/**
 * The lens is centered at 0.44 with radius 0.28. The handle starts at (0.64, 0.64), which is about
 * 0.283 from the center, so it begins right at the rim on the diagonal.
 */
@Composable fun SearchIcon(color: Color, dim: Dp = 18.dp) = Canvas(Modifier.size(dim)) { drawCircle(color, radius = size.width * 0.28f, center = Offset(size.width * 0.44f, size.height * 0.44f), style = Stroke(width = 1.6.dp.toPx())); line(color, 0.64f, 0.64f, 0.84f, 0.84f, 1.6f) }
/**
 * Both strokes meet at (0.34, 0.50) to form a left-pointing chevron.
 */
@Composable fun BackIcon(color: Color, dim: Dp = 24.dp) = Canvas(Modifier.size(dim)) { line(color, 0.62f, 0.20f, 0.34f, 0.50f, 1.9f); line(color, 0.34f, 0.50f, 0.62f, 0.80f, 1.9f) }
/**
 * Mirror of BackIcon pointing right, with thinner 1.6dp strokes and a smaller 14dp default.
 */
@Composable fun ChevronRightIcon(color: Color, dim: Dp = 14.dp) = Canvas(Modifier.size(dim)) { line(color, 0.36f, 0.22f, 0.64f, 0.50f, 1.6f); line(color, 0.64f, 0.50f, 0.36f, 0.78f, 1.6f) }
// 分享（托盘+上箭头）/ 铃铛
@Composable fun ShareIcon(color: Color, dim: Dp = 22.dp) = Canvas(Modifier.size(dim)) { rect(color, 0.20f, 0.42f, 0.80f, 0.86f, 0.10f); line(color, 0.50f, 0.14f, 0.50f, 0.58f, 1.7f); line(color, 0.34f, 0.28f, 0.50f, 0.13f, 1.7f); line(color, 0.66f, 0.28f, 0.50f, 0.13f, 1.7f) }
/**
 * The dome is closed by a straight line at y 0.68. The clapper circle is given no style, so it is
 * drawn filled.
 */
@Composable fun BellIcon(color: Color, dim: Dp = 22.dp) = Canvas(Modifier.size(dim)) { path(color, true) { moveTo(size.width * 0.30f, size.height * 0.68f); cubicTo(size.width * 0.30f, size.height * 0.40f, size.width * 0.70f, size.height * 0.40f, size.width * 0.70f, size.height * 0.68f); close() }; drawCircle(color, radius = size.width * 0.07f, center = Offset(size.width * 0.5f, size.height * 0.80f)) }
/** 百科图标：打开的书（两页 + 中间脊线）+ 页面上的横线 */
@Composable fun BaikeIcon(color: Color, dim: Dp = 21.dp) = Canvas(Modifier.size(dim)) {
    // 左页（边缘向上弯起）+ 右页，中间脊线
    val L = 0.12f; val M = 0.50f; val R = 0.88f; val T = 0.24f; val Bt = 0.80f
    // Despite the name, this path outlines the whole open book. The top edge dips twice to meet at
    // M (y = T + 0.02), with controls at T − 0.09 lifting each page. It then runs down the right
    // side, curves back along the bottom and closes along the left side.
    val left = Path().apply { moveTo(size.width * L, size.height * (T)); quadraticBezierTo(size.width * 0.30f, size.height * (T - 0.09f), size.width * M, size.height * (T + 0.02f)); quadraticBezierTo(size.width * 0.70f, size.height * (T - 0.09f), size.width * R, size.height * T); lineTo(size.width * R, size.height * Bt); quadraticBezierTo(size.width * 0.70f, size.height * (Bt - 0.09f), size.width * M, size.height * (Bt + 0.02f)); quadraticBezierTo(size.width * 0.30f, size.height * (Bt - 0.09f), size.width * L, size.height * Bt); close() }
    // Stroked here rather than through the path helper, so the outline is 1.6dp instead of the
    // helper's 1.8dp.
    drawPath(left, color, style = Stroke(width = 1.6.dp.toPx()))
    // The spine starts at 0.28, just below the top dip at 0.26, and ends on the bottom edge at
    // 0.80.
    line(color, 0.50f, 0.28f, 0.50f, 0.80f, 1.4f)
    // 页面上的文字线
    line(color, 0.22f, 0.44f, 0.42f, 0.40f, 1.2f); line(color, 0.22f, 0.57f, 0.42f, 0.53f, 1.2f); line(color, 0.58f, 0.40f, 0.78f, 0.44f, 1.2f); line(color, 0.58f, 0.53f, 0.78f, 0.57f, 1.2f)
}
// 拍照（相机）图标，线稿跟 tint。
@Composable fun CameraIcon(color: Color, dim: Dp = 20.dp) = Canvas(Modifier.size(dim)) { rect(color, 0.12f, 0.30f, 0.88f, 0.80f, 0.12f); rect(color, 0.34f, 0.18f, 0.56f, 0.30f, 0.05f); drawCircle(color, radius = size.width * 0.13f, center = Offset(size.width * 0.5f, size.height * 0.55f), style = Stroke(width = 1.6.dp.toPx())) }
// 图片（相框+山峦）图标，线稿跟 tint。
@Composable fun PhotoIcon(color: Color, dim: Dp = 20.dp) = Canvas(Modifier.size(dim)) { rect(color, 0.14f, 0.20f, 0.86f, 0.80f, 0.10f); drawCircle(color, radius = size.width * 0.07f, center = Offset(size.width * 0.34f, size.height * 0.38f)); path(color, true) { moveTo(size.width * 0.20f, size.height * 0.74f); lineTo(size.width * 0.42f, size.height * 0.52f); lineTo(size.width * 0.58f, size.height * 0.66f); lineTo(size.width * 0.70f, size.height * 0.56f); lineTo(size.width * 0.82f, size.height * 0.68f); lineTo(size.width * 0.82f, size.height * 0.74f); close() } }
/** 复制（两张叠纸）图标，线稿跟 tint。 */
@Composable fun CopyIcon(color: Color, dim: Dp = 16.dp) = Canvas(Modifier.size(dim)) {
    // Both sheets are outlines, not fills. The back sheet's edges stay visible inside the region
    // the two overlap, x 0.34–0.70 and y 0.30–0.66.
    rect(color, 0.16f, 0.30f, 0.70f, 0.86f, 0.10f)   // 后面的纸（左下）
    rect(color, 0.34f, 0.14f, 0.88f, 0.66f, 0.10f)   // 前面的纸（右上，描边）
}
