/*
 * Names the four kinds of value that an ArgumentMapping can be tagged with.
 */
package com.cisco.android.nchs.codes;

/**
 * Types of the arguments that an IPC request carries.
 */
public enum NCHSArgumentTypeCode {
    INT,
    INT_ARRAY,
    BYTE_ARRAY,
    STRING
}
