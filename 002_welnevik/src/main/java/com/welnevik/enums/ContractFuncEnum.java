package com.welnevik.enums;

/**
 * @Title: ContractFuncEnum
 * @Description: 合约函数enum
 */
public enum ContractFuncEnum {
    /**
     * 函数
     */
    STEP_RECORD_PUT("record"), VIDEO_SIGN_PUT("put_video_sign"), SENSOR_SIGN_PUT("hashStorage"),
    GATEWAY_ENERGY_PUT("put_gateway_energy_sign"),VISITOR_SIGN("put_visitor_sign"),
    PRIVACY_LOG("put_privacy_log"),FOOD_FLOW("put_food_flow");

    /**
     * Contract function name sent on chain; getByValue matches against this exact string.
     */
    private String value;

    /**
     * Instantiates a new Contract func enum.
     *
     * @param value the value
     */
    ContractFuncEnum(String value) {
        this.value = value;
    }

    /**
     * Gets by value.
     *
     * @param value the value
     * @return the by value
     */
    public static ContractFuncEnum getByValue(String value) {
        if (null == value) {
            return null;
        }
        // Match is exact and case-sensitive; null or unknown names return null rather than
        // throwing.
        for (ContractFuncEnum item : values()) {
            if (value.equals(item.getValue())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }
}
