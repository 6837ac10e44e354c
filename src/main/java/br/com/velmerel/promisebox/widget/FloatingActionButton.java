package br.com.velmerel.promisebox.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import br.com.velmerel.promisebox.R;

/**
 * Round button that shows its word (android:text) or its icon (android:drawableTop). Built with
 * no default button style, so no raised elevation hides a view laid over it.
 */
public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setBackgroundResource(R.drawable.fab_round);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }
}
