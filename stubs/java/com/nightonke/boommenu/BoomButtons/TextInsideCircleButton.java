// Stand-in for the BoomMenu library (com.nightonke.boommenu), which no registry here serves.
// A coloured circle with an image above its text.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.nightonke.boommenu.BoomMenuButton;

public class TextInsideCircleButton extends BoomButton {

    public TextInsideCircleButton(Context context, Builder builder, int index, OnClickListener afterClick) {
        super(context);
        setBackground(BoomMenuButton.circle(builder.normalColor));
        ImageView image = new ImageView(context);
        image.setImageResource(builder.normalImageRes);
        image.setPadding(builder.imagePadding.left, builder.imagePadding.top, builder.imagePadding.right, builder.imagePadding.bottom);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView text = new TextView(context);
        text.setText(builder.normalText);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(builder.normalColor);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        setOnClickListener(v -> {
            builder.listener.onBoomButtonClick(index);
            afterClick.onClick(v);
        });
    }

    public static class Builder {
        OnBMClickListener listener;
        String normalText;
        int normalColor;
        Rect imagePadding = new Rect();
        int normalImageRes;

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder normalText(String normalText) {
            this.normalText = normalText;
            return this;
        }

        public Builder normalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public Builder imagePadding(Rect imagePadding) {
            this.imagePadding = imagePadding;
            return this;
        }

        public Builder normalImageRes(int normalImageRes) {
            this.normalImageRes = normalImageRes;
            return this;
        }
    }
}
