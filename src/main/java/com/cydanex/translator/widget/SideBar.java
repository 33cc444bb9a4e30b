/*
 * Vertical strip of the letters A–Z and "#" in equal slots. Pressing or dragging picks the slot
 * under the finger and highlights it. It shows the letter in the TextView given to setTextView and
 * moves the ListView given to setListView to the first row whose LanguageItem gets that letter
 * from LanSelectAdapter.getLetter. Lifting or cancelling clears the highlight and hides the
 * TextView.
 */
package com.cydanex.translator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.translator.adapter.LanSelectAdapter;
import com.cydanex.translator.bean.LanguageItem;

/**
 * 字母索引条：A-Z 和 #，按住某字母时在 TextView 中显示它，并把列表移到第一个该字母开头的语言
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView textView;
    private ListView listView;
    /**
     * Index of the highlighted letter, or -1 while nothing is pressed.
     */
    private int choose = -1;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        float slot = (float) height / LETTERS.length;
        // Text is 80% of a slot, capped at 14 sp; 540 px of height gives 20 px slots and 16 px
        // text unless 14 sp is smaller.
        paint.setTextSize(Math.min(slot * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x2b, 0x9b, 0xf0) : Color.GRAY);
            paint.setFakeBoldText(i == choose);
            float cy = getPaddingTop() + slot * i + slot / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, cy - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            if (height <= 0) {
                return true;
            }
            // Maps the touch's y inside the padding to a slot: with height 540, a y of 250 below
            // the top padding gives 250 × 27 / 540 = 12, the letter "M".
            int index = (int) ((event.getY() - getPaddingTop()) * LETTERS.length / height);
            // Clamping keeps drags above or below the strip on "A" or "#".
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            // Moving within one slot does nothing, while a new press always reruns the jump, even
            // on the same letter.
            if (index != choose || event.getAction() == MotionEvent.ACTION_DOWN) {
                choose = index;
                onLetter(LETTERS[index]);
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            choose = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void onLetter(String letter) {
        if (textView != null) {
            textView.setText(letter);
            textView.setVisibility(View.VISIBLE);
        }
        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        // Scans from the top; when no row matches, the list stays where it is.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof LanguageItem && letter.equals(LanSelectAdapter.getLetter((LanguageItem) item))) {
                listView.setSelection(i);
                return;
            }
        }
    }
}
