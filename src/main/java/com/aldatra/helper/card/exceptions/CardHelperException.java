/*
 * Unchecked card-operation error that carries an integer code and a description. It is built
 * either from an ExceptionDefine entry, which supplies both values, or from free text, which takes
 * the code of ExceptionDefine.DEFAULT.
 */
package com.aldatra.helper.card.exceptions;

import com.aldatra.helper.card.macro.ExceptionDefine;

/**
 * 卡片操作异常；unchecked, since ScanBTCardHelper throws it from methods that do not declare it.
 */
public class CardHelperException extends RuntimeException {
    private final int code;
    private final String desc;

    public CardHelperException(ExceptionDefine define) {
        super(define.getDesc());
        this.code = define.getCode();
        this.desc = define.getDesc();
    }

    /**
     * In the free-text form the message and desc are the same string.
     */
    public CardHelperException(String desc) {
        super(desc);
        this.code = ExceptionDefine.DEFAULT.getCode();
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "CardHelperException[" + code + "]: " + desc;
    }
}
