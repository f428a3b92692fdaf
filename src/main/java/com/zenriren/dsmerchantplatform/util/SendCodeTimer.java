package com.zenriren.dsmerchantplatform.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 发送验证码倒计时
 */
public class SendCodeTimer extends CountDownTimer {

    private final TextView view;
    private final CharSequence originalText;

    public SendCodeTimer(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.originalText = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText(originalText);
    }
}
