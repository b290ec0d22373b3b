/*
 * Shows two equal-width, centred labels side by side. setTitles sets their text from string
 * resources. setSteps marks each label: the current one is selected and fully opaque, and any
 * other is drawn at half alpha.
 */
package cn.zaltalor.sdk.wiiauth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 两步的步骤条 (如 拍摄人像 → 认证结果). setSteps 给每一步一个状态: 10 当前步, 11 其他
 */
public class StepIndicatorView extends LinearLayout {

    /**
     * Only this value is tested; any other number, 11 included, counts as not current.
     */
    public static final int STEP_CURRENT = 10;

    private final TextView tvStep1;
    private final TextView tvStep2;

    public StepIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        tvStep1 = new TextView(context);
        tvStep2 = new TextView(context);
        tvStep1.setGravity(Gravity.CENTER);
        tvStep2.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 splits the row evenly between the two labels, whatever the
        // length of their text.
        addView(tvStep1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(tvStep2, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * The arguments are string resource ids, not raw text.
     */
    public void setTitles(int title1, int title2) {
        tvStep1.setText(title1);
        tvStep2.setText(title2);
    }

    public void setSteps(int step1, int step2) {
        tvStep1.setSelected(step1 == STEP_CURRENT);
        tvStep1.setAlpha(step1 == STEP_CURRENT ? 1f : 0.5f);
        tvStep2.setSelected(step2 == STEP_CURRENT);
        tvStep2.setAlpha(step2 == STEP_CURRENT ? 1f : 0.5f);
    }
}
