/*
 * Static helpers that make an MD5 hex digest, build a random eight-character string with the
 * current date appended, and format second-based timestamps as dates. The remaining pairs keep the
 * user's login flag, open id, token, level, name, image, user id and open time in shared
 * preferences through the application context. When nothing is stored, getters return false, an
 * empty string, or 1 for the level.
 */
package com.zenmerix.jiepai.utils.my;

import com.zenmerix.jiepai.manager.BaseApplication;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class UserUtils {

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits. If MD5 is unavailable, builder stays null and the final toString throws
     * NullPointerException.
     */
    public static String getMd5Code(String data) {
        StringBuilder builder = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(data.getBytes());
            builder = new StringBuilder();
            for (byte b : digest) {
                // The mask removes sign extension, so byte -1 becomes 255, which prints as "ff".
                int v = b & 0xff;
                // Pads single-digit values so each byte takes exactly two characters; for example,
                // 10 becomes "0a" instead of "a".
                if (v <= 0xf) {
                    builder.append(0);
                }
                builder.append(Integer.toHexString(v));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Builds eight characters, each a digit, an uppercase letter or a lowercase letter, followed
     * by the current year, month and day.
     */
    public static String getRundom() {
        StringBuffer sb = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < 8; i++) {
            char ch = 0;
            // nextInt(3) yields 0 to 2, so the % 4 changes nothing, and every pass matches one of
            // the three cases.
            int high_low = random.nextInt(3) % 4;
            switch (high_low) {
                case 0:
                    // The % 10 keeps the value in 0 to 9, and adding 48 gives the characters '0'
                    // to '9'.
                    ch = (char) (random.nextInt(57) % 10 + 48);
                    break;
                case 1:
                    // The % 26 keeps the value in 0 to 25, and adding 65 gives 'A' to 'Z'.
                    ch = (char) (random.nextInt(90) % 26 + 65);
                    break;
                case 2:
                    // Same range 0 to 25, and adding 97 gives 'a' to 'z'.
                    ch = (char) (random.nextInt(122) % 26 + 97);
                    break;
            }
            sb.append(ch);
        }
        Calendar c = Calendar.getInstance();
        int currentDate = c.get(Calendar.DATE);
        // Calendar months count from 0, so adding 1 gives the usual month number.
        int currentMonth = c.get(Calendar.MONTH) + 1;
        int currentYear = c.get(Calendar.YEAR);
        // Month and day are not zero-padded, so month 3 and day 5 append "35". The date part is
        // therefore 6 to 8 digits long.
        String s = "" + currentYear + currentMonth + currentDate;
        return sb.toString() + s;
    }

    public static void setLoginStatue(boolean isLogin) {
        SharedPreferencesUtils.saveBooleanData(BaseApplication.getInstance(), "my_login", isLogin);
    }

    public static boolean getIsLogin() {
        return SharedPreferencesUtils.getBooleanData(BaseApplication.getInstance(), "my_login", false);
    }

    public static void saveOpen_id(String open_id) {
        SharedPreferencesUtils.saveStringData(BaseApplication.getInstance(), "my_open_id", open_id);
    }

    public static String getOpen_id() {
        return SharedPreferencesUtils.getStringData(BaseApplication.getInstance(), "my_open_id", "");
    }

    public static void saveToken(String token) {
        SharedPreferencesUtils.saveStringData(BaseApplication.getInstance(), "my_token", token);
    }

    public static String getToken() {
        return SharedPreferencesUtils.getStringData(BaseApplication.getInstance(), "my_token", "");
    }

    public static void saveLevel(int level) {
        SharedPreferencesUtils.saveIntData(BaseApplication.getInstance(), "my_level", level);
    }

    public static int getLevel() {
        // An unsaved level reads as 1.
        return SharedPreferencesUtils.getIntData(BaseApplication.getInstance(), "my_level", 1);
    }

    public static void saveUserName(String name) {
        SharedPreferencesUtils.saveStringData(BaseApplication.getInstance(), "my_info_name", name);
    }

    public static String getUserName() {
        return SharedPreferencesUtils.getStringData(BaseApplication.getInstance(), "my_info_name", "");
    }

    public static void saveUserOpenTime(String timestamp) {
        SharedPreferencesUtils.saveStringData(BaseApplication.getInstance(), "userOpenTime", timestamp);
    }

    public static void saveUserID(String userID) {
        SharedPreferencesUtils.saveStringData(BaseApplication.getInstance(), "userID", userID);
    }

    public static String getUserId() {
        return SharedPreferencesUtils.getStringData(BaseApplication.getInstance(), "userID", "");
    }

    public static String getUserOpenTime() {
        return SharedPreferencesUtils.getStringData(BaseApplication.getInstance(), "userOpenTime", "");
    }

    public static void saveUserImg(String imgPath) {
        SharedPreferencesUtils.saveStringData(BaseApplication.getInstance(), "my_info_img", imgPath);
    }

    public static String getUserImg() {
        return SharedPreferencesUtils.getStringData(BaseApplication.getInstance(), "my_info_img", "");
    }

    /**
     * Treats the input as seconds since the epoch and multiplies by 1000 because Date expects
     * milliseconds. Text that is not a number throws NumberFormatException.
     */
    public static String timeslashData(String data) {
        // Formats as yyyy/MM/dd in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        long lt = Long.parseLong(data);
        Date date = new Date(lt * 1000);
        String res = sdf.format(date);
        return res;
    }
}
