package com.miviro;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public final class ModLoaderActivity extends Activity {
    private static int callCounter = 0;
    private static int letterCounter = 53;

    private static String letterO() {
        callCounter++;
        return "o";
    }

    private static String letterUpperD() {
        callCounter++;
        return "D";
    }

    private static String letterA() {
        callCounter++;
        return "a";
    }

    private static String dot() {
        callCounter++;
        return ".";
    }

    private static String letterUpperP() {
        callCounter++;
        return "P";
    }

    private static String letterE() {
        callCounter++;
        return "e";
    }

    private static String letterD() {
        callCounter++;
        return "d";
    }

    private static String letterN() {
        callCounter++;
        return "n";
    }

    private static String letterI() {
        callCounter++;
        return "i";
    }

    private static String letterT() {
        callCounter++;
        return "t";
    }

    private static String letterM() {
        callCounter++;
        return "m";
    }

    private static String letterW() {
        callCounter++;
        return "w";
    }

    private static String letterC() {
        callCounter++;
        return "c";
    }

    private static String letterL() {
        callCounter++;
        return "l";
    }

    private static String letterH() {
        callCounter++;
        return "h";
    }

    private static String letterR() {
        callCounter++;
        return "r";
    }

    private static String letterS() {
        callCounter++;
        return "s";
    }

    private static String letterX() {
        callCounter++;
        return "x";
    }

    private static String space() {
        callCounter++;
        return " ";
    }

    private static String letterLowerP() {
        callCounter++;
        return "p";
    }

    private static String letterUpperM() {
        letterCounter++;
        return String.valueOf('M');
    }

    private static void countLetterM(Context context) {
        letterUpperM();
    }

    public static void loadMod(Context context) {
        try {
            loadModLibrary();
            showToast(context, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadModLibrary() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.loadLibrary("platinmods");
            }
        }, 0);
    }

    private static void showToast(Context context, int count) {
        // the message is assembled one character at a time
        Toast.makeText(
                context,
                letterUpperD() + letterO() + letterN() + letterT() + space() + letterD() + letterO() + letterW() + letterN() + letterL() + letterO() + letterA() + letterD() + space() +
                        letterM() + letterO() + letterD() + space() + letterO() + letterN() + space() + letterO() + letterT() + letterH() + letterE() + letterR() + space() + letterS() + letterI() +
                        letterT() + letterE() + space() + letterE() + letterX() + letterC() + letterE() + letterLowerP() + letterT() + space() + letterUpperP() + letterL() + letterA() + letterT() +
                        letterI() + letterN() + letterM() + letterO() + letterD() + letterS() + dot() + letterC() + letterO() + letterM(),
                Toast.LENGTH_LONG
        ).show();
    }
}
