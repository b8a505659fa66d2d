// Stand-in for the BoomMenu library (com.nightonke.boommenu), which no registry here serves.
// A round button that opens a row of boom buttons over the screen, on a layer added to its parent.
package com.nightonke.boommenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends FrameLayout {

    private final View button;
    private final List<TextInsideCircleButton.Builder> builders = new ArrayList<>();
    private OnBoomListener onBoomListener;
    private int normalColor;
    private int highlightedColor;

    public BoomMenuButton(Context context) {
        super(context);
        button = new View(context);
        button.setId(R.id.button);
        button.setOnClickListener(v -> boom());
        addView(button, boomButtonParams());
    }

    private LinearLayout.LayoutParams boomButtonParams() {
        return new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.default_bmb_text_inside_circle_width),
                getResources().getDimensionPixelSize(R.dimen.default_bmb_text_inside_circle_height));
    }

    /**
     * Adds the layer at once, with no animation, unlike BoomMenu, which animates the buttons out
     * from the menu button.
     */
    private void boom() {
        // No null check here, so a listener must be set before a tap; BoomMenu skips a missing
        // one.
        onBoomListener.onBoomWillShow();
        final FrameLayout layer = new FrameLayout(getContext());
        layer.setBackgroundColor(0x99000000);
        layer.setOnClickListener(v -> {
            onBoomListener.onBackgroundClick();
            reboom(layer);
        });
        // SC_2_1: the boom buttons side by side in the middle of the screen
        LinearLayout row = new LinearLayout(getContext());
        for (int i = 0; i < builders.size(); i++) {
            final int index = i;
            LinearLayout.LayoutParams params = boomButtonParams();
            params.setMargins(20, 20, 20, 20);
            row.addView(new TextInsideCircleButton(getContext(), builders.get(i), index, v -> {
                onBoomListener.onClicked(index, (BoomButton) v);
                reboom(layer);
            }), params);
        }
        layer.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) getParent()).addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onBoomListener.onBoomDidShow();
    }

    private void reboom(View layer) {
        onBoomListener.onBoomWillHide();
        ((ViewGroup) getParent()).removeView(layer);
        onBoomListener.onBoomDidHide();
    }

    public static GradientDrawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private void paintButton() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, circle(highlightedColor));
        drawable.addState(new int[0], circle(normalColor));
        button.setBackground(drawable);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        paintButton();
    }

    public void setHighlightedColor(int highlightedColor) {
        this.highlightedColor = highlightedColor;
        paintButton();
    }

    public void addBuilder(TextInsideCircleButton.Builder builder) {
        builders.add(builder);
    }

    public void setOnBoomListener(OnBoomListener onBoomListener) {
        this.onBoomListener = onBoomListener;
    }

    // Draws TextInsideCircle buttons in the SC_2_1 place only, with no pieces
    public void setButtonEnum(ButtonEnum buttonEnum) {
    }

    /**
     * Ignored in this stub, which always uses one centred row; BoomMenu places buttons by this
     * value.
     */
    public void setButtonPlaceEnum(ButtonPlaceEnum buttonPlaceEnum) {
    }

    public void setPiecePlaceEnum(PiecePlaceEnum piecePlaceEnum) {
    }

    /**
     * Ignored here, as are the height and dot radius below; BoomMenu draws its pieces with them.
     */
    public void setHamWidth(int hamWidth) {
    }

    public void setHamHeight(int hamHeight) {
    }

    public void setDotRadius(int dotRadius) {
    }
}
