/*
 * Lets a caller ask an opcode whether handling it ends the connection and whether a given argument
 * list fits it.
 */
package com.cisco.android.nchs.codes;

import com.cisco.android.nchs.ipc.ArgumentMapping;

import java.util.List;

/**
 * An IPC opcode: whether it ends the connection, and which arguments it takes.
 */
public interface IOpcode {
    boolean shouldDisconnect();

    boolean validateArguments(List<ArgumentMapping> arguments);
}
