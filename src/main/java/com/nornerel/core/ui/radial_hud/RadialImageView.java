/*
 * Draws a ring cut into equal pie sectors and places item views at the sector centres through a
 * layout helper. init or setNumArcs sets the sector count, one paint per sector, and arcStates,
 * which maps each sector to an item index or -1 when hidden; setCountToDraw and rotateArcs rewrite
 * that map. Each onDraw recomputes bounds, sector size and inner radius, fills selected sectors
 * with a rotated gradient, and erases hidden sectors, separators and the hub with CLEAR paints. It
 * stores one point per visible item and hands them to the listener's helper, which builds main
 * item or sub-item views. getSectorIndex maps a touch back to a sector using values left by the
 * last onDraw.
 */
package com.nornerel.core.ui.radial_hud;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.dalrania.matrplauncher.R;

import java.util.ArrayList;
import java.util.HashMap;

import radial.ArcItem;
import radial.ArcPoint;
import radial.AlphaUpdateListener;
import radial.CoordinatesReadyListener;
import radial.ItemData;
import radial.ModeHolder;
import radial.RadialLayout;
import radial.ViewAction;

import itemrefs.ItemViewRefs;

import colors.ColorResolver;
import com.nornerel.core.ui.AnimationEndListener;

public class RadialImageView extends ImageView {
    public static final int ZERO_VALUE = 0;
    /**
     * Sector drawn with the gradient at selectedAlpha; -1 draws none.
     */
    public int selectedArcIndex = -1; // Индекс выбранной дуги
    /**
     * Sector drawn with the gradient at previousAlpha after the separators.
     */
    public int previousSelectedArcIndex = -1;
    /**
     * Must be a ModeHolder, since onDraw casts it to one.
     */
    public CoordinatesReadyListener coordinatesListener; // Слушатель для передачи координат

    public Paint strokePaint;
    public Paint hubPaint;

    public int selectedAlpha = 255;
    public int previousAlpha = 255;

    public final int animationDuration = 220;

    /**
     * Indexed by sector; the value is the item index whose point that sector supplies.
     */
    public int[] arcStates  = new int[0]; // -1 - invisible, otherwise item index

    public RectF bounds;

    public int arcCount;
    /**
     * Degrees in Canvas convention, clockwise from the positive x axis; -90 starts sector 0 at the
     * top.
     */
    public int startAngle;
    /**
     * Item points lie at this fraction of the outer radius.
     */
    public float itemDistanceRatio;
    /**
     * Divisor of the view width for the hub: innerRadius = width / circleRadius / 2.
     */
    public float circleRadius;
    public float innerRadius;
    public float arcAngle;

    public ValueAnimator animator;

    /**
     * Rebuilt each onDraw and indexed by item index, not by sector.
     */
    public final ArrayList<ArcPoint> arcPoints = new ArrayList<>();
    public final ArrayList<ArcPoint> staleItems = new ArrayList<>();


    // Палитры для каждого arc
    public final ArrayList<Paint> arcPaints = new ArrayList<>();

    public RadialImageView(Context context) {
        super(context);
        init();
    }

    public RadialImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void drawSelector(Canvas canvas, RectF bounds, float startAngle, float sweepAngle, Paint arcPaint, int alpha) {
        @ColorInt int colorStart = ColorResolver.getColor(getContext(), R.color.radial_selector_start_color);
        @ColorInt int colorEnd = ColorResolver.getColor(getContext(), R.color.radial_selector_end_color);

        Matrix matrix = new Matrix();
        // The gradient runs horizontally from the centre to the right edge and is then rotated to
        // the sector's bisector, so colour goes from start at the centre to end at the rim; for
        // startAngle -90 and sweep 36 the rotation is -72 degrees.
        matrix.setRotate(startAngle + sweepAngle / 2, bounds.centerX(), bounds.centerY());
        Shader gradient = new LinearGradient(
                bounds.centerX(),
                bounds.centerY(),
                bounds.right,
                bounds.centerY(),
                colorStart,
                colorEnd,
                Shader.TileMode.CLAMP
        );
        gradient.setLocalMatrix(matrix);
        arcPaint.setShader(gradient);
        arcPaint.setAlpha(alpha);
        // useCenter true draws a filled pie wedge rather than a bare arc.
        canvas.drawArc(bounds, startAngle, sweepAngle, true, arcPaint);
    }


    /**
     * Возвращает индекс дуги, в котором находится точка, с учетом смещения startAngle.
     */
    public final int getSectorIndex(float x, float y) {
        // Uses innerRadius and arcAngle from the last onDraw. The outer limit is the drawn
        // circle's radius, half the smaller side.
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float distance = (float) Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));

        if (distance > Math.min(getWidth(), getHeight()) / 2f || distance < innerRadius) {
            return -1; // Вне круга или в центральной зоне
        }

        double angleRadians = Math.atan2(y - centerY, x - centerX);
        double angleDegrees = Math.toDegrees(angleRadians);

        // atan2 gives -180 to 180 degrees, so negatives are moved to 0 to 360.
        if (angleDegrees < 0) {
            angleDegrees += 360;
        }

        // Shifts the angle so 0 is the start of sector 0. With startAngle -90 and ten sectors, a
        // point straight above the centre has angle 270, giving (270 + 90 + 360) % 360 = 0.
        angleDegrees = (angleDegrees - startAngle + 360) % 360;

        // Truncation picks the sector; a point right of the centre gives 90 / 36 = 2.5, so sector
        // 2.
        var r = (int) (angleDegrees / arcAngle);

        // Also rejects hidden sectors, so callers get -1 for them as for points off the ring.
        if (r > arcStates.length - 1 || arcStates[r] == -1) {
            return -1;
        }

        return r;
    }

    public final void init() {
        arcPaints.clear();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        startAngle = -90;
        // Two thirds of the outer radius.
        itemDistanceRatio = 0.66666666666666666666666666666667f;

        circleRadius = 2.83f;

        arcCount = 10;
        arcStates = new int[arcCount];
        // Устанавливаем все дуги как изначально видимые
        for (int i = 0; i < arcCount; i++) {
            arcStates[i] = i;
        }

        // CLEAR makes the stroke erase thin separator lines out of the filled sectors instead of
        // painting them.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setStrokeWidth(1.9f);

        bounds = new RectF();

        new Paint(Paint.ANTI_ALIAS_FLAG);

        // Used to erase hidden sectors and the central hub.
        hubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hubPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        hubPaint.setColor(Color.TRANSPARENT);
        hubPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The hardware layer gives the view its own buffer, so the CLEAR paints erase to
        // transparency within it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Создаем палитры для каждого arc
        for (int i = 0; i < arcCount; i++) {
            Paint arcPaint = new Paint();
            arcPaint.setAntiAlias(true);
            arcPaint.setStyle(Paint.Style.FILL);
            arcPaints.add(arcPaint);
        }
    }

    public final void fadeIn() {
        if (animator != null && animator.isRunning()) {
            // end() jumps the running animation to its final value and fires its listeners before
            // they are removed.
            animator.end();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }

        animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new AlphaUpdateListener(this, 0));
        animator.start();
    }


    public final void animateAlphaRange(int from, int to) {
        if (animator != null && animator.isRunning()) {
            animator.end();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }

        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new AlphaUpdateListener(this, 1));
        // Unlike fadeIn, this run also gets an end listener.
        animator.addListener(new AnimationEndListener(this, 10));
        animator.start();
    }


    /**
     * Moves each sector's item index by positions with wrap-around; a negative value rotates the
     * other way.
     */
    public final void rotateArcs(int positions) {
        int[] newArcStates = new int[arcStates.length];
        for (int i = 0; i < arcStates.length; i++) {
            int newIndex = (i + positions) % arcStates.length;
            // Java's % keeps the sign of the dividend: with length 10 and positions -3, i = 1
            // gives -2, corrected to 8. One addition is enough because the remainder's magnitude
            // is below the length.
            if (newIndex < 0) {
                newIndex += arcStates.length;
            }
            newArcStates[newIndex] = arcStates[i];
        }
        arcStates = newArcStates;
        invalidate();
    }

    public int getArcCount() {
        return arcCount;
    }

    public int[] getArcsToDraw() {
        // Returns the live array, so writes by a caller change what is drawn.
        return arcStates;
    }

    public int getPreviousSelectedArcIndex() {
        return previousSelectedArcIndex;
    }

    public int getSelectedArcIndex() {
        return selectedArcIndex;
    }

    @Override
    public final void onDetachedFromWindow() {
        // With the listener cleared, a later onDraw skips item placement.
        coordinatesListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        staleItems.clear();
        arcPoints.clear();

        int width = getWidth();
        int height = getHeight();

        float centerX = width / 2f;
        float centerY = height / 2f;

        float radius = Math.min(width, height) / 2f;
        // For width 283 and circleRadius 2.83 this is 283 / 2.83 / 2 = 50 pixels.
        innerRadius = (width / circleRadius) / 2f;

        bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        arcAngle = 360f / arcCount;
        float arcStartAngle = startAngle;

        // One placeholder per visible arc, so the set calls below can address any item index below
        // the visible count.
        for (int i = 0; i < arcCount; i++) {
            // Заготовка точки для каждой видимой дуги
            if (arcStates[i] != -1) {
                arcPoints.add(new ArcPoint(this, new PointF(ZERO_VALUE, ZERO_VALUE)));
            }
        }

        // Рисуем arcs
        for (int i = 0; i < arcCount; i++) {
            // Order within a sector matters: selector fill, hidden-sector erase, separator erase,
            // then the previous selection drawn on top so the separator does not cut it.
            float currentArcEndAngle = arcStartAngle + arcAngle;

            // Центр arc
            float itemAngle = (arcStartAngle + currentArcEndAngle) / 2;

            // Отрисовка выбранного сектора
            if (i == selectedArcIndex) {
                Paint selectedArcPaint = arcPaints.get(i);
                drawSelector(canvas, bounds, arcStartAngle, arcAngle, selectedArcPaint, selectedAlpha); // Отрисовка выбранного заполненного сектора
            }

            // Отрисовка невидимого сектора
            if (arcStates[i] == -1) {
                canvas.drawArc(bounds, arcStartAngle, arcAngle, true, hubPaint);
            }

            // Линии для каждого arc
            canvas.drawArc(bounds, arcStartAngle, arcAngle, true, strokePaint);

            if (i == previousSelectedArcIndex) {
                Paint selectedArcPaint = arcPaints.get(i);
                drawSelector(canvas, bounds, arcStartAngle, arcAngle, selectedArcPaint, previousAlpha); // Отрисовка ранее выбранного сектора
            }

            // === Итем ===
            // Размещение итемов ближе к центру
            float adjustedRadius = radius * itemDistanceRatio;
            // Polar placement at the sector's middle angle. Radius 150 and ratio 2/3 give 100;
            // sector 0 at -90 with 36 degrees centres at -72, so the point is about (cx + 30.9, cy
            // − 95.1).
            float itemX = centerX + adjustedRadius * (float) Math.cos(Math.toRadians(itemAngle));
            float itemY = centerY + adjustedRadius * (float) Math.sin(Math.toRadians(itemAngle));


            int pos = arcStates[i];

            // Точка дуги для каждого сектора
            if (pos != -1) {
                // Stored at the item index, so after rotateArcs an item follows its sector.
                arcPoints.set(pos, new ArcPoint(this, new PointF(itemX, itemY)));
            }

            // Обновляем угол для следующей дуги
            arcStartAngle += arcAngle;
        }

        if (coordinatesListener != null) {
            // Mode 0 places the main items; any other mode places the children of the helper's
            // selected item.
            ModeHolder holder = (ModeHolder) coordinatesListener;
            RadialLayout helper = holder.helper;
            switch (holder.mode) {
                case 0: {
                    // Расстановка основных итемов по точкам дуг
                    for (int i = 0; i < arcPoints.size(); i++) {
                        // Point i belongs to item i of helper.currentItems; a view is built only
                        // when that item has none yet.
                        ArcPoint point = arcPoints.get(i);
                        ArrayList currentItems = helper.currentItems;
                        if (i < currentItems.size()) {
                            ArcItem item = (ArcItem) currentItems.get(i);
                            ArcItem previousItem = (ArcItem) helper.previousItems.get(i);
                            HashMap itemViews = helper.itemViews;
                            View view = (View) itemViews.get(item.id);
                            View previousView = (View) itemViews.get(previousItem.id);
                            if (view == null) {
                                // The view of the item formerly in this slot is handed to a
                                // ViewAction on the main looper and dropped from the map before
                                // the new one is added.
                                if (previousView != null) {
                                    if (helper.handler == null) {
                                        helper.handler = new Handler(Looper.getMainLooper());
                                    }
                                    helper.handler.post(new ViewAction(helper, previousView, 3));
                                    itemViews.remove(Integer.valueOf(previousItem.id));
                                }
                                ItemData data = helper.itemData[item.id];
                                String title = data.title;
                                int iconRes = data.iconRes;
                                View itemView = helper.createItemView(helper.ctx, iconRes, title);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                                PointF position = point.position;
                                // Margins centre the view on the point; x 250 with width 60 gives
                                // leftMargin 220.
                                layoutParams.leftMargin = (int) position.x - layoutParams.width / 2;
                                layoutParams.topMargin = (int) position.y - layoutParams.height / 2;
                                // When a sector is selected, other items with children are dimmed;
                                // the rest are shown.
                                if (i != helper.radialView.getSelectedArcIndex() && helper.radialView.getSelectedArcIndex() != -1
                                        && item.children.size() >= 1) {
                                    RadialLayout.dimView(itemView);
                                } else {
                                    RadialLayout.showView(itemView, 0, 0.8F);
                                }
                                helper.itemsContainer.addView(itemView, layoutParams);
                                itemViews.put(item.id, itemView);
                                int itemId = item.id;
                                // Views for item ids 29, 11, 15 and 30 are also stored in static
                                // ItemViewRefs fields.
                                if (itemId == 29) {
                                    ItemViewRefs.item29View = itemView;
                                }
                                if (itemId == 11) {
                                    ItemViewRefs.item11View = itemView;
                                }
                                if (itemId == 15) {
                                    ItemViewRefs.item15View = itemView;
                                }
                                if (itemId == 30) {
                                    ItemViewRefs.item30View = itemView;
                                }
                                helper.radialView.setEnabled(true);
                            }
                        }
                    }
                    break;
                }
                default: {
                    // Расстановка подпунктов выбранного итема
                    int selectedIndex = helper.selectedIndex;
                    if (selectedIndex == -1) {
                        break;
                    }
                    // The sub-menu is cleared when the selection moves or the child count changes,
                    // forcing all sub-item views to be rebuilt.
                    if (selectedIndex != helper.previousIndex) {
                        helper.clearSubMenu();
                        helper.subMenuView.setVisibility(View.VISIBLE);
                    }
                    ArcItem item = (ArcItem) helper.currentItems.get(helper.selectedIndex);
                    ArcItem previousItem = (ArcItem) helper.previousItems.get(helper.selectedIndex);
                    if (item.children.size() != previousItem.children.size()) {
                        helper.clearSubMenu();
                        helper.subMenuView.setVisibility(View.VISIBLE);
                    }
                    HashMap subItemViews = helper.subItemViews;
                    // Seeds a null entry per child so the map is non-empty and lookups return null
                    // until a view is made.
                    if (subItemViews.isEmpty()) {
                        for (Integer childId : (ArrayList<Integer>) item.children) {
                            subItemViews.put(childId, null);
                        }
                    }
                    for (int i = 0; i < arcPoints.size(); i++) {
                        ArcPoint point = arcPoints.get(i);
                        // Stays -1 when the previous item had fewer children, so that lookup finds
                        // no view.
                        Integer previousChildId = -1;
                        if (i < item.children.size()) {
                            Integer childId = (Integer) item.children.get(i);
                            if (i < previousItem.children.size()) {
                                previousChildId = (Integer) previousItem.children.get(i);
                            }
                            View view = (View) subItemViews.get(childId);
                            View previousView = (View) subItemViews.get(previousChildId);
                            if (view == null) {
                                if (previousView != null) {
                                    if (helper.handler == null) {
                                        helper.handler = new Handler(Looper.getMainLooper());
                                    }
                                    helper.handler.post(new ViewAction(helper, previousView, 2));
                                    subItemViews.remove(previousChildId);
                                }
                                ItemData[] itemData = helper.itemData;
                                String title = itemData[childId].title;
                                int iconRes = itemData[childId].iconRes;
                                View subItemView = helper.createItemView(helper.ctx, iconRes, title);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subItemView.getLayoutParams();
                                PointF position = point.position;
                                layoutParams.leftMargin = (int) position.x - layoutParams.width / 2;
                                layoutParams.topMargin = (int) position.y - layoutParams.height / 2;
                                RadialLayout.showView(subItemView, 0, 0.5F);
                                helper.subMenuContainer.addView(subItemView, layoutParams);
                                subItemViews.put(childId, subItemView);
                                helper.subItemsAdded = true;
                            }
                        }
                    }
                    break;
                }
            }
        }
        // Drawn last so the CLEAR hub erases any selector fill inside innerRadius.
        canvas.drawCircle(centerX, centerY, innerRadius, hubPaint);
    }


    public void setCoordinatesReadyListener(CoordinatesReadyListener listener) {
        this.coordinatesListener = listener;
    }

    public void setSelectedArcIndex(int index) {
        this.selectedArcIndex = index;
        invalidate();
    }

    public void setPreviousSelectedArcIndex(int index) {
        this.previousSelectedArcIndex = index;
        invalidate();
    }

    public void setStartAngle(int angle) {
        this.startAngle = angle;
        invalidate();
    }

    /**
     * Larger values shrink the hub and so the dead zone that getSectorIndex rejects.
     */
    public void setCirceRadius(float val) {
        this.circleRadius = val;
        invalidate();
    }

    public void setItemPointDistance(float ratio) {
        this.itemDistanceRatio = ratio;
        invalidate();
    }


    /**
     * Устанавливает количество видимых дуг в View, начиная с нулевого индекса.
     *
     * @param count Количество видимых дуг.
     */
    public void setCountToDraw(int count) {
        // Сначала сбрасываем все дуги на невидимые
        for (int i = 0; i < arcCount; i++) {
            arcStates[i] = -1;
        }
        // Затем делаем видимыми первые 'count' дуг
        for (int i = 0; i < count; i++) {
            // count must not exceed arcCount; otherwise the write fails after all arcs were
            // already hidden.
            arcStates[i] = i;
        }
        invalidate();
    }

    public void setNumArcs(int numArc) {
        // Selection indexes are kept; any index at or above the new count is never matched in
        // onDraw.
        arcPaints.clear();

        arcCount = numArc;
        arcStates = new int[arcCount];

        // Устанавливаем все дуги как изначально видимые
        for (int i = 0; i < arcCount; i++) {
            arcStates[i] = i;
        }

        for (int i = 0; i < arcCount; i++) {
            Paint arcPaint = new Paint();
            arcPaint.setAntiAlias(true);
            arcPaint.setStyle(Paint.Style.FILL);
            arcPaints.add(arcPaint);
        }
        invalidate();
    }
}
