/*
 * Stand-in for the maker's code-signing library, which no registry serves: a small working
 * replacement with only the members that this project calls.
 */
package com.cisco.android.filesignerlib;

public interface LogInterface {
	void log(String msg);
}
