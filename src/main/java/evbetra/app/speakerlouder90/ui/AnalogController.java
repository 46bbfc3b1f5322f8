/*
 * Draws a circular dial of tick marks and turns circular drags on it into a boost level. The level
 * is held in boostLevel, which touch keeps between 6 and 56, and callers see it offset by 5, so
 * getProgress and setProgress work in 1 to 51. onDraw paints the ticks up to the level in the
 * selected colour and the rest in the un_selected_bg colour. onTouchEvent first reports a level to
 * the listener set by setCallback. It then turns the finger's angle into one of 63 sectors, moves
 * the level by the change in sector since the last accepted event, and redraws.
 */
package evbetra.app.speakerlouder90.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.utils.PrefsManager;

public final class AnalogController extends View {
    private Paint outerLinePaint;
    private PrefsManager sessionManager;
    private OnLevelChangedListener listener;
    private int mode;
    /**
     * -1 means no colour was set, and the selected ticks then keep whatever colour the paint last
     * had; since -1 is also opaque white as an ARGB int, white cannot be chosen here.
     */
    private int selectedColor = -1;
    /**
     * Dial level in tick units, 6 to 56 after any touch; it only moves in whole steps, so it stays
     * integral, but setProgress can put it outside that range.
     */
    private float boostLevel = 6f;
    private float centerX;
    private float centerY;
    /**
     * Sector (0 to 62) under the finger at the last accepted DOWN or MOVE event; each sector is
     * 5.8 degrees, counted clockwise on screen from straight below the centre.
     */
    private float lastSector;
    private float currentSector;

    public AnalogController(Context context, AttributeSet set) {
        super(context, set);
        initPaint();
    }

    private final void initPaint() {
        outerLinePaint = new Paint();
        Paint paint = outerLinePaint;
        if (paint != null) {
            paint.setStyle(Paint.Style.FILL);
            Paint paint2 = outerLinePaint;
            if (paint2 != null) {
                paint2.setStrokeWidth(getResources().getDimension(R.dimen._1sdp));
                Paint paint3 = outerLinePaint;
                if (paint3 != null) {
                    paint3.setAntiAlias(true);
                    PrefsManager.PrefsFactory companion = PrefsManager.factory;
                    Context context = getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "context");
                    // The dial reads the stored maximum and current boost from the "app_session"
                    // preferences on every touch.
                    sessionManager = companion.getOrCreate(context, "app_session");
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("outerLine");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("outerLine");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("outerLine");
        throw null;
    }

    private final int logError(String str, Exception exc) {
        return Log.e(AnalogController.class.getSimpleName(), str, exc);
    }

    /**
     * mode is passed back with every level report, and mode 2 also turns on the cap applied in
     * onTouchEvent.
     */
    public final void setCallback(OnLevelChangedListener onLevelChangedListener, int newMode) {
        listener = onLevelChangedListener;
        mode = newMode;
    }

    /**
     * Maps the internal 6 to 56 range to 1 to 51; for example, a level of 30 reads as progress 25.
     */
    public final int getProgress() {
        return (int) (boostLevel - 5);
    }

    public final int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint;
        int color;
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        centerX = getWidth() / 2.0f;
        centerY = getHeight() / 2.0f;
        // The radius is 29/32 of the half of the shorter side; ticks run from 5/6 to 13/12 of it,
        // so the outer end sits at about 0.98 of the half side and stays inside the view.
        int radius = (int) (Math.min(centerX, centerY) * 0.90625f);
        // start and end both include boostLevel itself, so that tick is drawn twice and the second
        // loop's colour wins.
        float start = Math.max(6.0f, boostLevel);
        float end = Math.min(boostLevel, 56.0f);
        // ticks from the current level up to the maximum, in the unselected color
        for (int tick = (int) start; tick <= 56; tick++) {
            double r = radius;
            double inner = 0.8333333333333334d * r;
            // A full turn holds 62 tick slots; with x from sin and y from cos, tick 0 would point
            // straight down and tick 31 straight up, so ticks 6 to 56 form an arc clockwise from
            // lower left to lower right, leaving a gap of eleven slots at the bottom.
            double angle = (1.0d - (float) tick / 62) * (2 * Math.PI);
            float startX = centerX + (float) (Math.sin(angle) * inner);
            float startY = (float) (Math.cos(angle) * inner) + centerY;
            double outer = r * 1.0833333333333335d;
            float endX = (float) (Math.sin(angle) * outer) + centerX;
            float endY = centerY + (float) (outer * Math.cos(angle));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Paint paint2 = outerLinePaint;
                if (paint2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("outerLine");
                    throw null;
                }
                Resources resources = getResources();
                Context context = getContext();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                color = resources.getColor(R.color.un_selected_bg, context.getTheme());
                paint = paint2;
            } else {
                paint = outerLinePaint;
                if (paint != null) {
                    color = getResources().getColor(R.color.un_selected_bg);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("outerLine");
                    throw null;
                }
            }
            paint.setColor(color);
            Paint paint3 = outerLinePaint;
            if (paint3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("outerLine");
                throw null;
            }
            canvas.drawLine(startX, startY, endX, endY, paint3);
        }
        // ticks from the minimum up to the current level, in the selected color
        for (int tick = 6; tick <= end; tick++) {
            double r = radius;
            double inner = r * 0.8333333333333334d;
            double angle = (1.0d - (float) tick / 62) * (2 * Math.PI);
            float startX = centerX + (float) (inner * Math.sin(angle));
            float startY = (float) (Math.cos(angle) * inner) + centerY;
            double outer = r * 1.0833333333333335d;
            float endX = (float) (Math.sin(angle) * outer) + centerX;
            float endY = centerY + (float) (outer * Math.cos(angle));
            // Without a selected colour the paint keeps the un_selected_bg colour from the first
            // loop, which draws at least tick 56 whenever boostLevel is 56 or less.
            if (selectedColor != -1) {
                Paint paint4 = outerLinePaint;
                if (paint4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("outerLine");
                    throw null;
                }
                paint4.setColor(selectedColor);
            }
            Paint paint5 = outerLinePaint;
            if (paint5 != null) {
                canvas.drawLine(startX, startY, endX, endY, paint5);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("outerLine");
                throw null;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        PrefsManager prefsManager = sessionManager;
        if (prefsManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            throw null;
        }
        // "maximumBoost2" must hold a decimal integer string; a missing value reaches parseInt as
        // null, and it throws NumberFormatException.
        int maxBoost = Integer.parseInt(prefsManager.getString("maximumBoost2", null));
        PrefsManager sessionManager2 = this.sessionManager;
        if (sessionManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            throw null;
        }
        int currentBoost = sessionManager2.getInt("boostVAlue", 0);
        // In mode 2, when the stored boost is above half the maximum plus one, the listener gets
        // that cap instead of the dial level; a maximum of 100, for example, caps reports at 51.
        // The report is sent for every action, DOWN and UP included, before this event changes the
        // level, so it carries the level left by the previous event.
        if (mode == 2 && currentBoost > (maxBoost / 2) + 1) {
            logError("CurrentBoost " + currentBoost + " MaxBoost " + ((maxBoost / 2) + 1) + " Deg " + boostLevel, null);
            OnLevelChangedListener onLevelChangedListener = listener;
            if (onLevelChangedListener != null) {
                onLevelChangedListener.onLevelChanged((maxBoost / 2) + 1, mode);
            }
        } else {
            OnLevelChangedListener onLevelChangedListener2 = listener;
            if (onLevelChangedListener2 != null) {
                onLevelChangedListener2.onLevelChanged((int) (boostLevel - 5), mode);
            }
        }
        // DOWN only records the starting sector.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // atan2 on screen coordinates, where y grows downward, gives 90 degrees straight below
            // the centre. Subtracting 90 and wrapping puts 0 at the bottom, 90 at the left, 180 at
            // the top and 270 at the right. Dividing by 5.8 and flooring then yields sectors 0 to
            // 62.
            float dx = motionEvent.getX() - centerX;
            double d = 180;
            float y = motionEvent.getY() - centerY;
            this.lastSector = (float) ((Math.atan2(y, dx) * d) / Math.PI);
            this.lastSector -= 90.0f;
            if (this.lastSector < 0) {
                this.lastSector += 360.0f;
            }
            this.lastSector = (float) Math.floor(this.lastSector / 5.8f);
            return true;
        }
        // UP is consumed with no level change; other non-MOVE actions go to the default View
        // handling.
        if (motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
            return motionEvent.getAction() == MotionEvent.ACTION_UP || super.onTouchEvent(motionEvent);
        }
        float dx2 = motionEvent.getX() - centerX;
        double d2 = 180;
        float y2 = motionEvent.getY() - centerY;
        this.currentSector = (float) ((Math.atan2(y2, dx2) * d2) / Math.PI);
        this.currentSector -= 90.0f;
        if (this.currentSector < 0) {
            this.currentSector += 360.0f;
        }
        this.currentSector = (float) Math.floor(this.currentSector / 5.8f);
        logError("CurrDeg " + this.currentSector, null);
        float f = this.currentSector;
        // Crossing the bottom seam between sectors 61 or 62 and 0 counts as a single step, not a
        // jump of 61 or 62.
        if (f == 0.0f && this.lastSector >= 61.0f) {
            boostLevel += 1.0f;
            if (boostLevel > 56) {
                boostLevel = 56.0f;
            }
        } else if (f >= 61.0f && this.lastSector == 0.0f) {
            boostLevel += -1.0f;
            if (boostLevel < 6) {
                boostLevel = 6.0f;
            }
        } else {
            // A jump of more than 20 sectors between events is ignored: false is returned and
            // lastSector is left as it was, so the next move is measured from the old sector.
            if ((this.lastSector - f > 20) || this.lastSector - f < -20) {
                return false;
            }
            // Otherwise the level moves by the sector difference, so a drag from sector 10 to 13
            // adds 3, and the result is then clamped to 6..56.
            boostLevel += f - this.lastSector;
            if (boostLevel > 56) {
                boostLevel = 56.0f;
            }
            if (boostLevel < 6) {
                boostLevel = 6.0f;
            }
        }
        // Only accepted moves update lastSector, so each step is measured from the previous
        // accepted position.
        this.lastSector = this.currentSector;
        String.valueOf(boostLevel);
        invalidate();
        return true;
    }

    /**
     * No clamping here: setProgress(60) gives 65, above the 56 that touch allows, and getProgress
     * then returns 60.
     */
    public final void setProgress(int level) {
        boostLevel = ((float) level) + 5.0f;
        invalidate();
    }

    public final void setSelectedColor(int color) {
        selectedColor = color;
    }

    /**
     * Receives the reported level (the dial's progress value or the mode 2 cap) and the mode given
     * to setCallback.
     */
    public interface OnLevelChangedListener {
        void onLevelChanged(int level, int mode);
    }
}
