/*
 * Draws debug overlays of motion paths onto a Canvas. For each PathSegmentData entry, drawPaths
 * reads its draw mode, fills pointBuffer and kindBuffer with key points and their kinds, and
 * samples the path into points. It then draws everything twice: first shifted by strokeOffset in
 * translucent colours as a shadow, then in place in the normal colours. drawPathByType picks the
 * guide for the mode, then draws the sampled line and diamond handles with labels. points, path,
 * pointBuffer, kindBuffer and segmentCount are shared scratch state that drawPaths writes and
 * every helper reads.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.constraint.motion.MotionLayout;

import java.util.Collection;
import java.util.HashMap;

public final class MotionPathPainter {
    final MotionLayout layout;
    final int colorBase;
    final int colorAlt;
    final int colorDark;
    final int colorShadow;
    /**
     * Half-diagonal, in pixels, of each diamond handle drawn in drawHandles.
     */
    final int handleRadius;

    /**
     * Draws the diamond handles; Paint's default FILL style means they are filled, not outlined.
     */
    Paint shadowPaint;
    /**
     * Strokes the two circles that mark the ends of the sampled path.
     */
    Paint anchorPaint;
    /**
     * Used for every guide line and label rule; it carries the dash effect set below.
     */
    Paint guidePaint;
    /**
     * Eight floats, read as four x,y corners, which interpolate writes for each sample in
     * drawCurve.
     */
    private float[] curvePoints;
    Paint labelPaint;
    Paint pathPaint;
    /**
     * Key points stored as x,y pairs, so the 100 floats hold up to 50 points; point k sits at
     * indices 2k and 2k+1.
     */
    float[] pointBuffer;
    /**
     * Sampled path with length 2 * (pixels / 16); it is reallocated only when that size changes.
     */
    float[] points;
    Path path;
    /**
     * Filled by measureLabel and read right after each call to centre the label just measured.
     */
    Rect textBounds;
    boolean thickStrokes;
    /**
     * Distance in pixels that the shadow pass is shifted along both axes.
     */
    int strokeOffset;
    DashPathEffect dashEffect;
    /**
     * One kind per key point, offset by one: kindBuffer[k - 1] belongs to point k. In mode 4, kind
     * 0 hides a handle, 1 gives a distance label, 2 gives x/y labels and 3 gives coordinate
     * labels.
     */
    int[] kindBuffer;
    /**
     * Count returned by computeSegments; it bounds the handle loop and the marker scan.
     */
    int segmentCount;


    public MotionPathPainter(MotionLayout layout) {
        this.layout = layout;
        this.colorBase = 0xffffaa33;
        this.colorAlt = 0xffe0759a;
        this.colorDark = 0xff33aa00;
        this.colorShadow = 0x77000000;
        this.handleRadius = 10;
        this.textBounds = new Rect();
        this.thickStrokes = false;
        this.strokeOffset = 1;

        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setColor(colorBase);
        pathPaint.setStrokeWidth(2);
        pathPaint.setStyle(Paint.Style.STROKE);

        anchorPaint = new Paint();
        anchorPaint.setAntiAlias(true);
        anchorPaint.setColor(colorAlt);
        anchorPaint.setStrokeWidth(2);
        anchorPaint.setStyle(Paint.Style.STROKE);

        guidePaint = new Paint();
        guidePaint.setAntiAlias(true);
        guidePaint.setColor(colorDark);
        guidePaint.setStrokeWidth(2);
        guidePaint.setStyle(Paint.Style.STROKE);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(colorDark);
        // The 12-unit size is scaled by screen density, so a density of 2.0 gives 24-pixel text.
        labelPaint.setTextSize(12 * layout.getContext().getResources().getDisplayMetrics().density);

        curvePoints = new float[8];

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        // Dash pattern of 4 pixels drawn, then 8 skipped, starting at phase 0.
        dashEffect = new DashPathEffect(new float[]{4,8}, 0);
        guidePaint.setPathEffect(dashEffect);

        this.pointBuffer = new float[100];
        this.kindBuffer = new int[50];

        if (thickStrokes) {
            pathPaint.setStrokeWidth(8);
            shadowPaint.setStrokeWidth(8);
            anchorPaint.setStrokeWidth(8);
            strokeOffset = 4;
        }
    }

    /**
     * Entries are visited in the map's value order. debugMode above zero forces mode-0 entries to
     * draw as mode 1. pixels sets the sampling density.
     */
    public void drawPaths(Canvas canvas, HashMap mRelativesMap, int pixels, int debugMode) {
        if (mRelativesMap == null || mRelativesMap.size() == 0) {
            return;
        }
        // Saved and restored around the loop so the caller's canvas state comes back even though
        // each pass translates it.
        canvas.save();
        Collection<PathSegmentData> paths = mRelativesMap.values();

        for (PathSegmentData data: paths) {
            int mode = data.getDrawPath();
            if (debugMode > 0 && mode == 0) {
                mode = 1;
            }
            if (mode == 0) {
                continue;
            }
            // Overwritten for every entry, so the helpers always see the current entry's key
            // points.
            this.segmentCount = data.computeSegments(pointBuffer, kindBuffer);
            if (mode >= 1) {
                // For example, pixels 1600 gives w 100 and a 200-float array. pixels must be at
                // least 16 because drawHandles reads points[0] and the last pair.
                int w = pixels / 16;
                // The arrays are kept between entries and frames; path is recreated only alongside
                // a resize and is reused by the handles and drawCurve.
                if (points == null || points.length != 2 * w) {
                    this.points = new float[2 * w];
                    path = new Path();
                }
                // first pass: offset shadow in a translucent color
                canvas.translate(strokeOffset, strokeOffset);
                // All four paints turn translucent for the shadow pass and are restored just after
                // it, so both passes share one geometry.
                pathPaint.setColor(0x77000000);
                shadowPaint.setColor(0x77000000);
                anchorPaint.setColor(0x77000000);
                guidePaint.setColor(0x77000000);

                // Filled once per entry, so both passes draw from the same samples.
                data.fillPoints(points, w);
                drawPathByType(canvas, mode, segmentCount, data);

                pathPaint.setColor(colorBase);
                anchorPaint.setColor(colorAlt);
                // In the main pass the handles take colorAlt, matching the end circles.
                shadowPaint.setColor(colorAlt);
                guidePaint.setColor(colorDark);
                canvas.translate(-strokeOffset, -strokeOffset);

                drawPathByType(canvas, mode, segmentCount, data);
                // Mode 5 adds the interpolated curve once, after the main pass; drawCurve draws
                // its own shadow.
                if (mode == 5) {
                    drawCurve(canvas, data);
                }
            }
        }
        canvas.restore();
    }

    /**
     * Mode 2 adds a straight start-to-end line, mode 3 a partial box, and mode 4 guides chosen
     * from the point kinds. Every mode then draws the sampled line and the handles. It needs
     * points and path as prepared by drawPaths.
     */
    public void drawPathByType(Canvas canvas, int mode, int segments, PathSegmentData data) {
        if (mode == 4) {
            drawMarkers(canvas);
        }
        if (mode == 2) {
            drawSegmentLine(canvas);
        }
        if (mode == 3) {
            drawBoundingBox(canvas);
        }
        drawBaseLine(canvas);
        drawHandles(canvas, mode, segments, data);
    }

    private void drawBaseLine(Canvas canvas) {
        // Canvas.drawLines reads four floats per line, so a 200-float array draws 50 separate
        // segments.
        canvas.drawLines(points, pathPaint);
    }

    private void drawHandles(Canvas canvas, int mode, int segments, PathSegmentData data) {
        // Image width and height default to zero when the entry has no image; only the coordinate
        // labels use them.
        int mw = 0;
        int mh = 0;
        if (data.image != null) {
            mw = data.image.getWidth();
            mh = data.image.getHeight();
        }
        // The first and last key points get no diamond; for example, segments 5 draws handles for
        // k = 1, 2 and 3. The path's ends are marked by the circles after the loop.
        for (int k = 1; k < segments - 1; k++) {
            // In mode 4 a key point of kind 0 is skipped entirely: no label and no diamond.
            if (mode == 4 && kindBuffer[k - 1] == 0) {
                continue;
            }
            float px = pointBuffer[2 * k];
            float py = pointBuffer[2 * k + 1];
            // diamond-shaped handle around the point
            path.reset();
            path.moveTo(px, py + handleRadius);
            path.lineTo(px + handleRadius, py);
            path.lineTo(px, py - handleRadius);
            path.lineTo(px - handleRadius, py);
            path.close();
            int ck = k - 1;
            // Passes the same k - 1 index that kindBuffer uses for this point.
            data.selectSegment(ck);
            // In mode 4 the label type comes from the point's kind; the other modes pick one label
            // type for every handle.
            if (mode == 4) {
                if (kindBuffer[ck] == 1) {
                    drawDistanceLabel(canvas, px, py);
                } else if (kindBuffer[ck] == 2) {
                    drawXYLabels(canvas, px, py);
                } else if (kindBuffer[ck] == 3) {
                    drawCoordinateLabels(canvas, px, py, mw, mh);
                }
                canvas.drawPath(path, shadowPaint);
            }
            if (mode == 2) {
                drawDistanceLabel(canvas, px, py);
            }
            if (mode == 3) {
                drawXYLabels(canvas, px, py);
            }
            if (mode == 6) {
                drawCoordinateLabels(canvas, px, py, mw, mh);
            }
            canvas.drawPath(path, shadowPaint);
        }
        // Radius-8 circles at the first and last sampled points.
        canvas.drawCircle(points[0], points[1], 8, anchorPaint);
        canvas.drawCircle(points[points.length - 2], points[points.length -1], 8, anchorPaint);
    }

    private void drawRectSegment(Canvas canvas, float x1, float y1, float x2, float y2) {
        canvas.drawRect(x1, y1, x2, y2, guidePaint);
        canvas.drawLine(x1, y1, x2, y2, guidePaint);
    }

    private void drawSegmentLine(Canvas canvas) {
        // Dashed straight line from the first sampled point to the last.
        canvas.drawLine(points[0], points[1], points[points.length - 2], points[points.length - 1], guidePaint);
    }

    private void drawMarkers(Canvas canvas) {
        // Scans every kind up to segmentCount: any kind 1 adds the start-to-end line, and any kind
        // 2 adds the partial box.
        boolean hasDistance = false;
        boolean hasParent = false;
        for (int i = 0; i < segmentCount; i++) {
            if (kindBuffer[i] == 1) {
                hasDistance = true;
            }
            if (kindBuffer[i] == 2) {
                hasParent = true;
            }
        }
        if (hasDistance) {
            drawSegmentLine(canvas);
        }
        if (hasParent) {
            drawBoundingBox(canvas);
        }
    }

    /**
     * Projects the handle onto the start-to-end line and labels the perpendicular distance as a
     * fraction of that line's length. For example, start (0,0), end (100,0) and point (50,20) give
     * r 0.5, foot (50,0), slen 20 and the label "0.2".
     */
    private void drawDistanceLabel(Canvas canvas, float px, float py) {
        float startX = points[0];
        float startY = points[1];
        float endX = points[points.length - 2];
        float endY = points[points.length - 1];
        float len = (float) Math.hypot(startX - endX, startY - endY);
        float ux = endX - startX;
        float uy = endY - startY;
        // projection of the point onto the start-end line
        float r0 = (px - startX) * ux + (py - startY) * uy;
        // r is how far along the start-to-end vector the foot of the perpendicular lies: 0 at
        // start, 1 at end.
        float r = r0 / (len * len);
        float x3 = startX + r * ux;
        float y3 = startY + r * uy;
        Path trail = new Path();
        trail.moveTo(px, py);
        trail.lineTo(x3, y3);
        float slen = (float) Math.hypot(x3 - px, y3 - py);
        // The int cast truncates toward zero, keeping two decimals.
        String text = "" + (int) (100 * slen / len) / 100f;

        measureLabel(text, labelPaint);
        // The horizontal offset centres the text along the trail, and the vertical offset of -20
        // lifts it off the line.
        canvas.drawTextOnPath(text, trail, slen / 2 - textBounds.width() / 2, -20, labelPaint);
        canvas.drawLine(px, py, x3, y3, guidePaint);
    }

    void measureLabel(String text, Paint paint) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
    }

    /**
     * Draws only two edges of the box spanned by the ends: the bottom edge at the larger y and the
     * left edge at the smaller x.
     */
    private void drawBoundingBox(Canvas canvas) {
        float startX = points[0];
        float startY = points[1];
        float endX = points[points.length - 2];
        float endY = points[points.length - 1];
        canvas.drawLine(Math.min(startX, endX), Math.max(startY, endY), Math.max(startX, endX), Math.max(startY, endY), guidePaint);
        canvas.drawLine(Math.min(startX, endX), Math.min(startY, endY), Math.min(startX, endX), Math.max(startY, endY), guidePaint);
    }

    /**
     * Labels the handle's horizontal position from the left edge and its height above the bottom
     * edge, each as a fraction of the box size. For example, ends (0,100) and (200,0) with point
     * (50,60) give 50/200 → "0.25" and 40/100 → "0.4".
     */
    private void drawXYLabels(Canvas canvas, float px, float py) {
        float startX = points[0];
        float startY = points[1];
        float endX = points[points.length - 2];
        float endY = points[points.length - 1];
        float offMinX = Math.min(startX, endX);
        float offMaxY = Math.max(startY, endY);
        float xDelta = px - Math.min(startX, endX);
        float yDelta = Math.max(startY, endY) - py;
        // Adding 0.5 before the int cast rounds to two decimals instead of truncating.
        String text = "" + (int) (100 * xDelta / Math.abs(endX - startX) + 0.5) / 100f;
        measureLabel(text, labelPaint);
        // The x label is centred over the span from the left edge to px, 20 pixels above the
        // point.
        canvas.drawText(text, xDelta / 2 - textBounds.width() / 2 + offMinX, py - 20, labelPaint);
        canvas.drawLine(px, py, Math.min(startX, endX), py, guidePaint);
        String text2 = "" + (int) (100 * yDelta / Math.abs(endY - startY) + 0.5) / 100f;
        measureLabel(text2, labelPaint);
        // The y label sits 5 pixels right of the point, centred on the span down to the bottom
        // edge.
        canvas.drawText(text2, px + 5, offMaxY - (yDelta / 2 - textBounds.height() / 2), labelPaint);
        canvas.drawLine(px, py, px, Math.max(startY, endY), guidePaint);
    }

    /**
     * Reports the handle centre as a fraction of the layout size after removing the image size; mw
     * / 2 and mh / 2 are integer divisions. For example, width 1080, mw 80 and px 540 give (540 -
     * 40) / 1000, which is "0.5".
     */
    private void drawCoordinateLabels(Canvas canvas, float px, float py, int mw, int mh) {
        String origin = "" + (int) (100 * (px - mw / 2) / (layout.getWidth() - mw) + 0.5) / 100f;
        measureLabel(origin, labelPaint);
        canvas.drawText(origin, 0 + px / 2 - textBounds.width() / 2, py - 20, labelPaint);
        canvas.drawLine(px, py, Math.min(0.0f, 1), py, guidePaint);

        String text2 = "" + (int) (100 * (py - mh / 2) / (layout.getHeight() - mh) + 0.5) / 100f;
        measureLabel(text2, labelPaint);
        canvas.drawText(text2, px + 5, 0 - (py / 2 - textBounds.height() / 2), labelPaint);
        canvas.drawLine(px, py, px, Math.max(0.0f, 1), guidePaint);
    }

    private void drawCurve(Canvas canvas, PathSegmentData data) {
        // Clearing the shared path discards the last handle diamond before the curve is built.
        path.reset();
        // Samples t = 0, 0.02, … 1, which is 51 samples. Each interpolate call writes four corners
        // that become one closed quadrilateral in the path.
        for (int j = 0; j <= 50; j++) {
            data.interpolate((float) j / 50, curvePoints, 0);
            path.moveTo(curvePoints[0], curvePoints[1]);
            path.lineTo(curvePoints[2], curvePoints[3]);
            path.lineTo(curvePoints[4], curvePoints[5]);
            path.lineTo(curvePoints[6], curvePoints[7]);
            path.close();
        }
        // Shadow first, 2 pixels down and right, then opaque red in place; drawPaths resets
        // pathPaint's colour before the next entry.
        pathPaint.setColor(0x44000000);
        canvas.translate(2, 2);
        canvas.drawPath(path, pathPaint);
        canvas.translate(-2, -2);
        pathPaint.setColor(0xFFFF0000);
        canvas.drawPath(path, pathPaint);
    }
}
