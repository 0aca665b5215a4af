// Stand-in for iFlytek MSC's SpeechError: the error a synthesis ends with (the stand-in never fails).
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
