/*
 * Dialog that inflates open_door_dialog in onCreate and forwards clicks on both its OK and cancel
 * buttons to one DialogListener. It passes the clicked view so the listener can tell the buttons
 * apart by id.
 */
package com.weldera.bhu.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.weldera.bhu.R;

public class OpenDoorDialog extends Dialog implements View.OnClickListener {

    private Button okBtn;
    private Button cancelBtm;
    Context context;
    private DialogListener listener;

    /**
     * This constructor leaves listener null, so onClick ignores button clicks.
     */
    public OpenDoorDialog(Context context) {
        super(context);
        this.context = context;
    }

    public OpenDoorDialog(Context context, int theme,
                          DialogListener dialogListener) {
        super(context, theme);
        this.context = context;
        listener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The buttons are looked up only here, so they exist only once the dialog has been
        // created.
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.open_door_dialog);
        okBtn = (Button) findViewById(R.id.dialog_button_ok);
        cancelBtm = (Button) findViewById(R.id.dialog_button_cancel);
        okBtn.setOnClickListener(this);
        cancelBtm.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(this, v);
        }
    }
}
