/*
 * Turns a throwable into the text printStackTrace would print, including its causes; null gives an
 * empty string.
 */
package com.synefen.backend.core.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * 获取异常的完整堆栈信息(含cause)
     */
    public static String getStackMessage(Throwable ex) {
        if (ex == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        // Closing the PrintWriter flushes it into the StringWriter before the text is read.
        try (PrintWriter printWriter = new PrintWriter(writer)) {
            ex.printStackTrace(printWriter);
        }
        return writer.toString();
    }
}
