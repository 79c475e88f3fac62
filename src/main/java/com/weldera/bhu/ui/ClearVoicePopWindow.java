/*
 * Full-width popup that holds one clear button, uses the DataSheetAnimation style and has a
 * translucent background. The caller supplies the click handler, and a touch released above the
 * content block closes the popup.
 */
package com.weldera.bhu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.weldera.bhu.R;

@SuppressLint("InflateParams")
public class ClearVoicePopWindow extends PopupWindow {
    private Button btn_clear;
    private View mMenuView;

    public ClearVoicePopWindow(Activity context,
                               OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.clear_alarm_voice, null);
        btn_clear= (Button) mMenuView.findViewById(R.id.clear_btn);
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.DataSheetAnimation);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        btn_clear.setOnClickListener(itemsOnClick);
        // dismiss when touched above the pop content
        mMenuView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.clear_voice_pop).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }
}
