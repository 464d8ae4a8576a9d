/*
 * Keyboard hiding plus phone and email format checks; the checks trim their input and return false
 * for null instead of throwing.
 */
package com.quareto.sociax.unit;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quareto.sociax.thinksnsbase.utils.UnitSociax;

import java.util.regex.Pattern;

/**
 * 界面工具：键盘、手机号、邮箱。dip2px / getWindowWidth 继承自 UnitSociax。
 */
public class SociaxUIUtils extends UnitSociax {

    // 11 位手机号
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** 收起软键盘 */
    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Flags of 0 put no implicit-only limit on hiding the keyboard for that view's window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 是否手机号 */
    public static boolean isPhone(String phone) {
        // Example: " 13812345678 " passes after trimming; 12812345678 fails because the second
        // digit must be 3 to 9.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /** 是否邮箱地址 */
    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
