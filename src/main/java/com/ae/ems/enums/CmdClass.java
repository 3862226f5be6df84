/*
 * Holds the function codes of the amplifier command protocol as a nested enum, each pairing a
 * 16-bit code with a Chinese description. fromValue turns a received code back into a constant,
 * and getValue gives the code to send. Codes with high digit 0xA cover baseband download,
 * transmit, stop, time calibration and timed triggering, 0xB covers amplifier control and its
 * acknowledgements, and 0xC covers status reports.
 */
package com.ae.ems.enums;

public class CmdClass {
    //命令列表类
    public enum FuncCodeEnum{
        //=================音频基带文件命令====================================================
        WRITE_BASEBAND_DATA((short) 0xA001,"音频基带数据下发"),
        /**
         * Within a command family the lowest hex digit names the command and the next digit its
         * stage, 0 for the command, 1 for sent, 2 for acknowledged, begun or finished, 3 for
         * transmit end, as in 0xA002, 0xA012, 0xA022 and 0xA032.
         */
        WRITE_BASEBAND_DATA_SUCCEED((short) 0xA011,"音频基带数据下发完成"),
        WRITE_BASEBAND_DATA_ACK((short) 0xA021,"音频基带数据响应"),
        //=================功放发射控制命令==================================================
        CMD_AMP_START((short) 0xA002,"功放发射命令"),
        CMD_AMP_START_SUCCEED((short) 0xA012,"功放发射命令下发成功"),
        CMD_AMP_START_BEGIN((short) 0xA022,"功放发射开始"),
        CMD_AMP_START_END((short) 0xA032,"功放发射结束"),

        //========================功放停止命令====================================================
        CMD_AMP_STOP((short) 0xA003,"功放停止命令"),
        CMD_AMP_STOP_SUCCEED((short) 0xA013,"功放停止命令下发成功"),
        CMD_AMP_STOP_FINISH((short) 0xA023,"功放停止命令执行成功"),
        //=========================时间校准命令===========================================================
        CMD_TIME_CLB((short) 0xA004,"时间校准命令下发"),
        CMD_TIME_CLB_FINISH((short) 0xA024,"时间校准命令下发成功"),
        //功放延时发射故障保护与时间校准   一键启动==================================================================
        CMD_AMP_TRIGGER_TIME((short) 0xA005,"功放延时触发时间命令"),
        CMD_AMP_TRIGGER_TIME_SUCCEED((short) 0xA015,"功放延时触发时间命令下发完成"),
        CMD_AMP_START_TIMER((short) 0xA006,"功放定时发射时间命令"),
        CMD_AMP_START_TIMER_SUCCEED((short) 0xA016,"功放定时发射时间命令下发完成"),

        //=======================功放反馈命令===================================================
        //功放参数上报
        AMP_PARAMETER_V1((short) 0xB001,"功放参数上报"),
        //输出电压/电流数据上报
        UO_IO_DATA((short) 0xB002,"输出电压/电流数据上报"),
        //高压使能/禁能命令
        CMD_SET_WORKSTATE((short) 0xB003,"高压使能/禁能命令"),
        CMD_SET_WORKSTATE_SUCCEED((short) 0xB013,"高压使能/禁能下发成功"),
        CMD_SET_WORKSTATE_FINISH((short) 0xB023,"高压使能/禁能执行成功"),
        //复位命令
        CMD_SET_RESET((short) 0xB004,"复位命令"),
        CMD_SET_RESET_SUCCEED((short) 0xB014,"复位命令下发成功"),
        CMD_SET_RESET_FINISH((short) 0xB024,"复位命令执行成功"),
        //模拟/数字选择
        CMD_AD_SEL((short) 0xB005,"模拟数字选择命令"),
        CMD_AD_SEL_SUCCEED((short) 0xB015,"模数选择命令下发成功"),
        CMD_AD_SEL_FINISH((short) 0xB025,"模数选择命令执行成功"),
        //功放输出使能/禁能命令
        CMD_AMP_EN((short) 0xB006,"功放输出使能/禁能命令"),
        CMD_AMP_EN_SUCCEED((short) 0xB016,"功放输出使能/禁能命令下发成功"),
        CMD_AMP_EN_FINISH((short) 0xB026,"功放输出使能/禁能命令执行成功"),
        //功放输出电压/电流数据上报控制指令
        CMD_UO_IO_DATA_EN((short) 0xB007,"功放输出电压/电流数据上报控制指令"),
        CMD_UO_IO_DATA_EN_SUCCEED((short) 0xB017,"功放输出电压/电流数据上报控制指令下发成功"),
        //功放运行数据与参数上报控制指令
        CMD_RUN_DATA_EN((short) 0xB008,"功放运行数据与参数上报控制指令"),
        CMD_RUN_DATA_EN_SUCCEED((short) 0xB018,"功放运行数据与参数上报控制指令下发成功"),
        //保护状态上报控制指令
        CMD_PROTECT_VALUE_EN((short) 0xB009,"保护状态上报控制指令"),
        CMD_PROTECT_VALUE_EN_SUCCEED((short) 0xB019,"保护状态上报控制指令下发成功"),
        //保护状态上报
        AMP_PROTECT_VALUE ((short) 0xC001,"保护状态上报"),
        //功放运行数据与参数上报命令
        AMP_RUN_DATACMD_PROTECT_VALUE_EN((short) 0xC002,"功放运行数据与参数上报命令"),

        ;
        /**
         * Each code is cast to short before widening to int, so codes of 0x8000 and above are
         * stored as negatives: 0xA001 becomes -24575.
         */
        private final int value;
        private final String desc;

        /**
         * 构造枚举对象
         *
         * @param value 命令代码
         * @param desc  命令说明
         */
        private FuncCodeEnum(final int value,final String desc) {
            this.value = value;
            this.desc = desc;
        }

        /**
         * 获取枚举对象
         *
         * @param value 命令代码
         * @return 枚举对象
         */
        public static FuncCodeEnum fromValue(final int value) {
            // Compares against the stored sign-extended value, so the code must come in as a short
            // or be read as signed 16 bits: fromValue((short) 0xA001) finds WRITE_BASEBAND_DATA,
            // while the int 0xA001 (40961) matches nothing.
            for (FuncCodeEnum c : values()) {
                if (c.value == value) {
                    return c;
                }
            }
            // Unlike the alarm enum lookups, an unknown code throws IllegalArgumentException
            // instead of returning null.
            throw new IllegalArgumentException("Invalid value: " + value);
        }

        /**
         * 将此枚举对象转换为字符串
         *
         * @return 枚举对象的说明信息
         */
        @Override
        public String toString() {
            // Returns the description rather than the constant name, so concatenation and logging
            // show the Chinese text; name() still gives the identifier.
            return desc;
        }

        /**
         * 获取枚举的值
         *
         * @return 枚举的值
         */
        public short getValue() {
            // Narrowing back to short restores the original bit pattern, so -24575 is written as
            // 0xA001.
            return ((short)value);
        }

        /**
         * 获取枚举的说明
         *
         * @return 枚举的说明
         */
        public String getDesc() {
            return desc;
        }


    }
}
