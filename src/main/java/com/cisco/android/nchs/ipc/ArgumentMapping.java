/*
 * Pairs an argument value with its type code so that opcodes can check argument lists by type; the
 * constructor does not check the value against the type.
 */
package com.cisco.android.nchs.ipc;

import com.cisco.android.nchs.codes.NCHSArgumentTypeCode;

/**
 * One IPC argument: its type code and its value.
 */
public class ArgumentMapping {
    private final NCHSArgumentTypeCode mType;
    private final Object mValue;

    public ArgumentMapping(NCHSArgumentTypeCode type, Object value) {
        mType = type;
        mValue = value;
    }

    public NCHSArgumentTypeCode getType() {
        return mType;
    }
}
