package com.zenriren.dsmerchantplatform;

import android.app.Activity;
import android.widget.ImageView;

import com.zenriren.dsmerchantplatform.user.LoginActivity;

import org.junit.Test;

/**
 * The app's start under its host (README): the launcher opens SplashActivity, the user grants what it asks for,
 * and the app goes on by itself; prints the screen it reached. Run with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends TestSupport {

    @Test
    public void start() {
        SplashActivity splash = launch(SplashActivity.class, null);
        answerPermissions(splash, true);
        Activity reached = next(LoginActivity.class);
        ImageView captcha = (ImageView) reached.findViewById(R.id.iv_identify_code);
        waitFor(() -> captcha.getDrawable() != null);
        System.out.println("Screen reached: " + reached.getClass().getName() + " (captcha image shown)");
        System.out.println(texts(reached.getWindow().getDecorView()));
    }
}
