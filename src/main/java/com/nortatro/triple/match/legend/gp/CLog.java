/*
 * Holds a process-wide debug flag that is false until setDebug changes it.
 */
package com.nortatro.triple.match.legend.gp;

public class CLog {
    private static boolean isDebug = false;
    public static boolean getDebug(){
        return isDebug;
    }

    public static void setDebug(boolean isDebugNew){
        isDebug = isDebugNew;
    }
}
