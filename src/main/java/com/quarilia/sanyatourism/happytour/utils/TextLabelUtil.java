/*
 * Renders text into bitmaps for map labels. Both createTextImageFile overloads go through
 * saveLabel, which sizes a bitmap to the widest line plus padding. It then paints a white rounded
 * box, adds a 2px border in the text color when isAudio is set, draws each line centered, and
 * saves the file through ImageTools. createTextImageSimple instead draws one line onto a mutable
 * copy of a template bitmap and returns that copy without saving.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.quarilia.sanyatourism.image.ImageTools;

/**
 * 把文字画成地图标注用的图片
 */
public class TextLabelUtil {

    public static void createLabel(String savePath, String text, boolean isAudio) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(Color.parseColor("#525152"));
        paint.setTextSize(35);
        // Fixed style for single labels: 35px gray text with 10px horizontal and 6px vertical
        // padding.
        createTextImageFile(savePath, text, paint, isAudio, 10, 6);
    }

    public static void createTextImageFile(String savePath, String text, Paint paint, boolean isAudio, int padX, int padY) {
        saveLabel(savePath, new String[]{text}, paint, isAudio, padX, padY, 0);
    }

    public static void createTextImageFile(String savePath, String line1, String line2, Paint paint, boolean isAudio,
                                           int padX, int padY, int lineGap) {
        saveLabel(savePath, new String[]{line1, line2}, paint, isAudio, padX, padY, lineGap);
    }

    //白色圆角底，有语音的加文字颜色的边框
    private static void saveLabel(String savePath, String[] lines, Paint paint, boolean isAudio, int padX, int padY, int lineGap) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line height runs from ascent to descent. Ascent is negative, so subtracting it gives a
        // positive height.
        float lineHeight = fm.descent - fm.ascent;
        float textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, paint.measureText(line));
        }
        // Width is the widest line rounded up plus padX on each side; for example, 123.4 px of
        // text with padX 10 gives 124 + 20 = 144.
        int width = (int) Math.ceil(textWidth) + padX * 2;
        // Height example: two lines of height 40.2 with lineGap 4 and padY 6 give ceil(80.4) = 81,
        // plus 4, plus 12, which is 97 px.
        int height = (int) Math.ceil(lineHeight * lines.length) + lineGap * (lines.length - 1) + padY * 2;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(Color.WHITE);
        // The rectangle is inset by one pixel so the 2px border stroke, centered on its edge,
        // stays inside the bitmap.
        RectF rect = new RectF(1, 1, width - 1, height - 1);
        // The corner radius equals padY, so the rounding fits within the vertical padding.
        canvas.drawRoundRect(rect, padY, padY, bg);
        if (isAudio) {
            bg.setStyle(Paint.Style.STROKE);
            bg.setStrokeWidth(2);
            bg.setColor(paint.getColor());
            canvas.drawRoundRect(rect, padY, padY, bg);
        }
        // The caller's paint is copied before center alignment is set, so the Paint passed in
        // keeps its own alignment.
        Paint textPaint = new Paint(paint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < lines.length; i++) {
            // Each baseline is the top padding plus the height and gap of the lines before it,
            // minus ascent so the glyph tops start at that offset. x is the bitmap center because
            // the paint is center-aligned.
            canvas.drawText(lines[i], width / 2f, padY + i * (lineHeight + lineGap) - fm.ascent, textPaint);
        }
        ImageTools.savaBitmap(savePath, bitmap);
        // The bitmap is recycled right after saving; only the file remains.
        bitmap.recycle();
    }

    /**
     * 在模板图片上居中写文字
     */
    public static Bitmap createTextImageSimple(Bitmap template, String label, int textSize, int marginTop) {
        if (template == null) return null;
        // Drawing happens on a mutable ARGB copy, so the template stays untouched. A null template
        // yields null.
        Bitmap bitmap = template.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#525152"));
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits marginTop plus the ascent height below the top, so marginTop is the
        // gap above the text.
        canvas.drawText(label, bitmap.getWidth() / 2f, marginTop - paint.getFontMetrics().ascent, paint);
        return bitmap;
    }
}
