/*
 * Common status envelope of public code, message and errorMessage strings, which subclasses
 * inherit alongside their own payload.
 */
package com.zenriren.dsmerchantplatform.base;

public class BaseBean {

    public String code;
    public String message;
    public String errorMessage;

    @Override
    public String toString() {
        return "BaseBean{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
