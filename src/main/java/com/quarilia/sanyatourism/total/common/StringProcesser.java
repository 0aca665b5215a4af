/*
 * Formats a byte count as a short size string, picking B, KB or MB by 1024-based thresholds and
 * one decimal place.
 */
package com.quarilia.sanyatourism.total.common;

import java.text.DecimalFormat;

public class StringProcesser {
    public static String processByte(Long memory){
        String strMemory = "";
        long long_memory = memory.longValue();
        if(long_memory < 1024) {
            strMemory = long_memory + "B";
        } else {
            double memory_k = (double)long_memory / (double)1024;
            DecimalFormat df = new DecimalFormat("0.0");
            // Example: 1536 bytes gives 1.5KB, while 2097152 bytes reach this branch's else and
            // give 2.0MB.
            if(memory_k < 1024) {
                strMemory = df.format(memory_k) + "KB";
            } else {
                double memory_m = (double)long_memory / (double)(1024 * 1024);
                strMemory = df.format(memory_m) + "MB";
            }
        }
        return strMemory;
    }
}
