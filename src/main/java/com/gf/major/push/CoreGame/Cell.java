/*
 * A square image button for one grid position (i, j). It shows the owning player's drawable, draws
 * an optional star in a separate ImageView, and paints a background colour for each highlight
 * state. Clicks go to the listener before the normal button click handling runs. Drawing depends
 * on the static Grid.graphicsEnable and on the colorEnable and starEnable switches here, so the
 * flags can change while the visuals are skipped.
 */
package com.gf.major.push.CoreGame;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;

import com.gf.major.push.R;

public class Cell extends AppCompatImageButton {

    public static boolean colorEnable = true;
    public static boolean starEnable = true;
    /**
     * Fixed coordinates that Game copies into Move objects when a piece is placed here.
     */
    private final int i, j;
    private final ImageView star;
    private OnCellClickListener mOnCellClickListener;
    private Player player;
    private boolean lastCell;
    /**
     * These three flags only store state: Game's click handler reads them to decide whether a
     * click places, pushes or is rejected.
     */
    private boolean placeable = false;
    private boolean isPushable = false;
    private boolean isPushableLight = false;
    private boolean starred = false;

    public Cell(Context context, int i, int j, OnCellClickListener mOnCellClickListener, ImageView star) {
        super(context);
        this.i = i;
        this.j = j;
        this.star = star;
        this.mOnCellClickListener = mOnCellClickListener;
        this.setScaleType(ScaleType.FIT_CENTER);
        setPadding(0, 0, 0, 0);
        star.setScaleType(ScaleType.FIT_CENTER);
        star.setPadding(0, 0, 0, 0);
        setBackgroundNull();
    }

    /**
     * Only stores the flag; the matching background colour is set separately through
     * setBackgroundPushable.
     */
    public void setPushable(boolean pushable) {
        isPushable = pushable;
    }

    public boolean isPushable() {
        return isPushable;
    }

    public void setPushableLight(boolean pushableLight) {
        isPushableLight = pushableLight;
    }

    public boolean isPushableLight() {
        return isPushableLight;
    }

    public void setPlaceable(boolean placeable) {
        this.placeable = placeable;
    }

    public boolean isPlaceable() {
        return this.placeable;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
        refresh();
    }

    public int getI() {
        return i;
    }

    public int getJ() {
        return j;
    }

    public void setPlayer(Player player) {
        this.player = player;
        if (Grid.graphicsEnable)
            refresh();
    }

    public Player getPlayer() {
        return this.player;
    }

    /**
     * True when no player owns the cell; refresh then clears both images.
     */
    public boolean isNull() {
        return this.player == null;
    }

    /**
     * With no player, both images are cleared even if starred is still true, so an emptied cell
     * never shows a stale star. The star also needs starEnable, so turning that off hides stars
     * without changing the starred state.
     */
    public void refresh() {
        if (player == null) {
            setImageDrawable(null);
            star.setImageDrawable(null);
        } else {
            setImageDrawable(player.getDrawable());
            if (starred && starEnable) {
                star.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_star_24dp));
            } else {
                star.setImageDrawable(null);
            }
        }

    }

    /**
     * lastCell must be updated before setBackgroundNull runs, because that method does nothing
     * while lastCell is true.
     */
    public void setLastCell(boolean last) {
        this.lastCell = last;
        if (last)
            setBackgroundLastCell();
        else
            setBackgroundNull();
    }

    /**
     * Skipped on the last cell so that general clearing of highlights keeps the last-move border.
     */
    public void setBackgroundNull() {
        if (Grid.graphicsEnable && !lastCell)
            setBackgroundColor(Color.TRANSPARENT);
    }

    public void setBackgroundUnplaceable() {
        if (Grid.graphicsEnable && colorEnable)
            setBackgroundColor(getResources().getColor(R.color.colorUnplaceable));
    }

    public void setBackgroundPushable() {
        if (Grid.graphicsEnable && colorEnable)
            setBackgroundColor(getResources().getColor(R.color.colorPushable));
    }

    public void setBackgroundPushableLight() {
        if (Grid.graphicsEnable && colorEnable)
            setBackgroundColor(getResources().getColor(R.color.colorPushableLight));
    }

    public void setBackgroundLastCell() {
        if (Grid.graphicsEnable && colorEnable)
            setBackgroundResource(R.drawable.border);
    }



    /**
     * The listener runs before super.performClick, so game state has already changed when the
     * standard click handling happens.
     */
    @Override
    public boolean performClick() {
        if (mOnCellClickListener != null) {
            mOnCellClickListener.onCellClick(this);
        }
        return super.performClick();
    }

    /**
     * Passes the width spec as the height as well, so every cell measures as a square.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public interface OnCellClickListener {
        void onCellClick(Cell cell);
    }
}
