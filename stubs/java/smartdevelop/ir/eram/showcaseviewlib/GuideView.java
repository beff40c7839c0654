/*
 * Builder gathers text, sizes, target and listener, build() creates the overlay, and show() places
 * the message box from the target's current window position and height, so the context passed to
 * the Builder has to be an Activity for the cast in show() to work.
 */
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Stand-in for the GuideView tutorial overlay (a small working replacement): show() lays a dimmed
 * full-screen view over the activity's decor view, with the title and text in a box below the
 * target view (or above it when the target sits in the lower half). A tap anywhere removes the
 * overlay and calls the GuideListener with the target view.
 */
public class GuideView extends FrameLayout {

    private final View targetView;
    private final GuideListener guideListener;
    private final LinearLayout messageBox;

    private GuideView(Builder builder) {
        super(builder.context);
        targetView = builder.targetView;
        guideListener = builder.guideListener;
        // This dim layer also covers the target view with no cutout, unlike the library's
        // GuideView, which highlights the target inside its overlay.
        setBackgroundColor(0xB3000000);
        // DismissType.anywhere: a tap anywhere on the overlay dismisses it.
        setOnClickListener(v -> dismiss());

        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleTextSize);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        TextView content = new TextView(builder.context);
        content.setText(builder.contentText);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);
        content.setTextColor(Color.DKGRAY);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        messageBox = new LinearLayout(builder.context);
        messageBox.setOrientation(LinearLayout.VERTICAL);
        messageBox.setBackgroundColor(Color.WHITE);
        messageBox.setPadding(padding, padding, padding, padding);
        messageBox.addView(title);
        messageBox.addView(content);
        addView(messageBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        LayoutParams params = (LayoutParams) messageBox.getLayoutParams();
        if (location[1] + targetView.getHeight() / 2 <= decorView.getHeight() / 2) {
            params.gravity = Gravity.TOP;
            params.topMargin = location[1] + targetView.getHeight();
        } else {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = decorView.getHeight() - location[1];
        }
        decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (guideListener != null) {
            guideListener.onDismiss(targetView);
        }
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String contentText;
        private int titleTextSize;
        private int contentTextSize;
        private View targetView;
        private GuideListener guideListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setTitleTextSize(int sp) {
            this.titleTextSize = sp;
            return this;
        }

        public Builder setContentTextSize(int sp) {
            this.contentTextSize = sp;
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        /** Only DismissType.anywhere exists here, which is how the overlay always behaves. */
        public Builder setDismissType(DismissType dismissType) {
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
