package com.renviren.datalogger6.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.androidplot.ui.RenderStack;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.RectRegion;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYRegionFormatter;
import com.androidplot.xy.XYSeriesFormatter;
import com.androidplot.xy.XYSeriesRenderer;

/**
 * Look of one fusion guide band: a filled rectangle with an outline. The colours come from an XML
 * config (fillPaint.* and strokePaint.* attributes), and the chart lowers both alphas afterwards.
 */
public class FusionGuideFormatter extends XYSeriesFormatter<XYRegionFormatter> {

    private Paint fillPaint;
    private Paint strokePaint;

    public FusionGuideFormatter() {
        super();
        initPaints();
    }

    /**
     * The paints must exist before the config is applied, so the base constructor that configures
     * at once is not used.
     */
    public FusionGuideFormatter(Context context, int xmlCfgId) {
        super();
        initPaints();
        configure(context, xmlCfgId);
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GRAY);
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.DKGRAY);
        strokePaint.setStrokeWidth(2);
        strokePaint.setAntiAlias(true);
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
    }

    @Override
    public Class<? extends SeriesRenderer> getRendererClass() {
        return FusionGuideRenderer.class;
    }

    @Override
    protected SeriesRenderer doGetRendererInstance(XYPlot plot) {
        return new FusionGuideRenderer(plot);
    }

    /**
     * Draws each band of a FusionGuideSeries in plot coordinates, fill first, then the outline.
     */
    public static class FusionGuideRenderer extends XYSeriesRenderer<FusionGuideSeries, FusionGuideFormatter> {

        public FusionGuideRenderer(XYPlot plot) {
            super(plot);
        }

        @Override
        protected void onRender(Canvas canvas, RectF plotArea, FusionGuideSeries series, FusionGuideFormatter formatter, RenderStack stack) {
            RectRegion bounds = getPlot().getBounds();
            for (int i = 0; i < series.size(); i++) {
                PointF p1 = bounds.transformScreen(series.getX1(i), series.getY1(i), plotArea);
                PointF p2 = bounds.transformScreen(series.getX2(i), series.getY2(i), plotArea);
                // Screen y grows downwards, so the corners are sorted before drawing.
                RectF band = new RectF(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y),
                        Math.max(p1.x, p2.x), Math.max(p1.y, p2.y));
                if (formatter.getFillPaint() != null) {
                    canvas.drawRect(band, formatter.getFillPaint());
                }
                if (formatter.getStrokePaint() != null) {
                    canvas.drawRect(band, formatter.getStrokePaint());
                }
            }
        }

        @Override
        protected void doDrawLegendIcon(Canvas canvas, RectF rect, FusionGuideFormatter formatter) {
            if (formatter.getFillPaint() != null) {
                canvas.drawRect(rect, formatter.getFillPaint());
            }
            if (formatter.getStrokePaint() != null) {
                canvas.drawRect(rect, formatter.getStrokePaint());
            }
        }
    }
}
