package com.galletro.liangyou.utils;

import com.galletro.liangyou.App;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuffer strBuff = new StringBuffer("");
            for (int i = 0; i < bytes.length; i++) {
                int iD = bytes[i];
                if (iD < 0) {
                    iD += 256;
                }
                if (iD < 16) {
                    strBuff.append("0");
                }
                strBuff.append(Integer.toHexString(iD));
            }
            return strBuff.toString();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(App.appContext, e);
        }
        return null;
    }


}
