// Stand-in for iFlytek MSC's ErrorCode: the result codes the app tests.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
}
