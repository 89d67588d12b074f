/*
 * Shows a pushed message as a dialog with a fixed text, chosen by the message's type. It closes on
 * OK.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calvidor.app.R;
import com.calvidor.app.model.JPushMessage;
import com.calvidor.app.ui.base.BaseActivity;

/**
 * A pushed exam or order message, shown as a dialog over whatever is on screen.
 */
public class JPushDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpush_dialog);
        // The extra holds the message as JSON text. A missing or empty extra is expected to yield
        // a null message, which is handled on the next line.
        JPushMessage message = JSON.parseObject(getIntent().getStringExtra("extra_jpush_message"), JPushMessage.class);
        // A null message becomes the empty type, so it falls through to the order reminder text
        // below.
        String type = message == null ? "" : message.getType();
        int text;
        if ("exam_tip".equals(type)) {
            text = R.string.jpush_exam_tip;
        } else if ("order_cancel".equals(type)) {
            text = R.string.jpush_order_cancel;
        } else {
            // Any type other than the two named above, including an unknown one, shows the order
            // reminder.
            text = R.string.jpush_order_remind;
        }
        ((TextView) findViewById(R.id.message)).setText(text);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
