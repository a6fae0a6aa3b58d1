/*
 * Static factories build the response envelope: success() delegates to success(null), so both
 * successes carry the message success, while fail keeps the caller's message with null data.
 */
package com.ixrovel.common.result;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 统一响应结果
 *
 * <p>code 为 200 表示成功，500 表示失败，message 为提示信息，data 为业务数据</p>
 */
@Data
@AllArgsConstructor
public class Result<T> {

    private int code;
    private String message;
    private T data;

    public static <T> Result<T> success() {
        return success(null);
    }

    public static <T> Result<T> success(T data) {
        return new Result<>(200, "success", data);
    }

    public static <T> Result<T> fail(String message) {
        return new Result<>(500, message, null);
    }
}
