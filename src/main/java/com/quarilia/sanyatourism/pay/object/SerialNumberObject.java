/*
 * Activation code entry whose natural order puts unused codes first, because Boolean.compare ranks
 * false before true. Codes with the same used flag compare as equal.
 */
package com.quarilia.sanyatourism.pay.object;

// 激活码：未使用的排在前面
public class SerialNumberObject implements Comparable<SerialNumberObject> {
    public String serialNumber = "";
    public boolean isUsed;
    public String strExpDate = "";
    public String strStatusLabel = "";

    @Override
    public int compareTo(SerialNumberObject another) {
        return Boolean.compare(isUsed, another.isUsed);
    }
}
