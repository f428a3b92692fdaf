package com.zenriren.dsmerchantplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.util.InputValidator;
import com.zenriren.dsmerchantplatform.util.PasswordEncoder;
import com.zenriren.dsmerchantplatform.util.SpUtils;
import com.zenriren.dsmerchantplatform.utils.AesCipher;

import org.junit.Test;

/** The rules the sign-in jobs rest on (issue 6). */
public class SignInRulesTest extends TestSupport {

    /** AesCipher (name, password) and PasswordEncoder (stored digest) as the backend stand-in checks them at login. */
    @Test
    public void encodedLoginAcceptedOrRefusedByBackend() throws Exception {
        assertEquals("4988ec12e3d9a8db3943f47d4ca37c62", PasswordEncoder.encode("boss123"));   // MD5, 32 lower-case hex
        assertFalse(AesCipher.encrypt("a_rather_long_login_name", AesCipher.KEY, AesCipher.IV).contains("\n"));

        JsonObject ok = SignInTest.backendLogin("clerk", "clerk123", "rules-device");
        assertEquals("000000", ok.get("code").getAsString());
        assertEquals("10002", ok.getAsJsonObject("data").get("memberId").getAsString());
        for (String[] wrong : new String[][]{{"clerk", "Clerk123"}, {"clerk", "clerk1234"}, {"clerk1", "clerk123"}}) {
            JsonObject refused = SignInTest.backendLogin(wrong[0], wrong[1], "rules-device");
            assertEquals("1000001", refused.get("code").getAsString());
            assertEquals("用户名或密码错误", refused.get("errorMessage").getAsString());
        }
    }

    @Test
    public void inputValidatorRules() {
        assertTrue(InputValidator.isValidUserName("boss"));
        assertTrue(InputValidator.isValidUserName("shop_01"));
        assertTrue(InputValidator.isValidUserName("13800000001"));
        assertTrue(InputValidator.isValidUserName("abcdefghij0123456789"));
        assertFalse(InputValidator.isValidUserName("bos"));
        assertFalse(InputValidator.isValidUserName("abcdefghij01234567890"));
        assertFalse(InputValidator.isValidUserName("boss!"));
        assertFalse(InputValidator.isValidUserName("老板boss"));

        assertTrue(InputValidator.isValidPassword("boss12"));
        assertTrue(InputValidator.isValidPassword("Abcdefgh12345678"));
        assertFalse(InputValidator.isValidPassword("boss1"));
        assertFalse(InputValidator.isValidPassword("Abcdefgh123456789"));
        assertFalse(InputValidator.isValidPassword("boss_123"));

        assertTrue(InputValidator.isValidPhone("13800000001"));
        assertFalse(InputValidator.isValidPhone("23800000001"));
        assertFalse(InputValidator.isValidPhone("1380000000"));
        assertFalse(InputValidator.isValidPhone("138000000011"));
        assertFalse(InputValidator.isValidPhone("1380000000a"));
    }

    @Test
    public void clearUserDataKeepsAccountList() {
        SpUtils prefs = MyApplication.preferences;
        prefs.putString("member_id", "10001");
        prefs.putString("member_token", "t");
        prefs.putString("member_phone", "13800000001");
        prefs.putInt("shops_id", 101);
        prefs.clearUserData();
        assertNull("no account list appears from nothing", prefs.getString("all_login_account", null));
        assertEquals("", prefs.getString("member_id", ""));

        prefs.putString("member_id", "10001");
        prefs.putString("all_login_account", "boss,clerk");
        prefs.clearUserData();
        assertEquals("boss,clerk", prefs.getString("all_login_account", ""));
        assertFalse(prefs.hasLoginInfo());
        assertEquals(0, prefs.getInt("shops_id", 0));

        prefs.clear();
        assertEquals("clear() also drops the account list", "", prefs.getString("all_login_account", ""));
    }
}
