package com.solvono.common.viewmodel;

/**
 * 框架枚举
 */
public class EnumModel {

    public static class JrsfEnum {

        /**
         * 错误码: the code a failed call answers with (200 is success).
         */
        public enum ErrCode {
            业务异常(400), Token缺失(401), 没有服务类(404), 系统异常(500);

            private final int value;

            ErrCode(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }
}
