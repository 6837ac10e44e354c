/*
 * Stand-in for the unserved MaterialShowcaseView library: an overlay over the whole window that
 * outlines the target view, shows the content text and a button with the dismiss text. The button
 * removes the overlay and tells the listeners.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseView extends FrameLayout {

    private final List<IShowcaseListener> listeners = new ArrayList<>();
    private final Paint outline = new Paint();
    private final TextView content;
    private final Button dismiss;
    private View target;
    private int delay;

    public MaterialShowcaseView(final Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(0xB0000000);
        // Touches stop here, so the screen below is not used while the overlay is up.
        setClickable(true);

        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        outline.setColor(Color.YELLOW);

        final LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        final int pad = (int) (16 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);

        content = new TextView(context);
        content.setTextColor(Color.WHITE);
        content.setTextSize(18);
        box.addView(content);

        dismiss = new Button(context);
        dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        box.addView(dismiss);

        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void addShowcaseListener(final IShowcaseListener listener) {
        listeners.add(listener);
    }

    /**
     * Posted even without delay, so listeners added right after show() hear of the display.
     */
    private void show(final Activity activity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                for (IShowcaseListener listener : listeners) {
                    listener.onShowcaseDisplayed(MaterialShowcaseView.this);
                }
            }
        }, delay);
    }

    /**
     * This stub removes the overlay at once, while the library fades it out first by default.
     */
    private void hide() {
        ((ViewGroup) getParent()).removeView(this);
        for (IShowcaseListener listener : listeners) {
            listener.onShowcaseDismissed(this);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // This stub only draws a yellow rectangle around the target, while the library cuts the
        // target's shape out of the dimmed mask so that the target shows through.
        if (target != null) {
            final int[] at = new int[2];
            final int[] self = new int[2];
            target.getLocationInWindow(at);
            getLocationInWindow(self);
            final float left = at[0] - self[0];
            final float top = at[1] - self[1];
            canvas.drawRect(left, top, left + target.getWidth(), top + target.getHeight(), outline);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;

        public Builder(final Activity activity) {
            this.activity = activity;
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(final View target) {
            view.target = target;
            return this;
        }

        public Builder setDismissText(final int resId) {
            view.dismiss.setText(resId);
            return this;
        }

        public Builder setContentText(final int resId) {
            view.content.setText(resId);
            return this;
        }

        public Builder setDelay(final int delay) {
            view.delay = delay;
            return this;
        }

        public MaterialShowcaseView show() {
            view.show(activity);
            return view;
        }
    }
}
