/*
 * Checked exception that only passes its message on to Exception.
 */
package com.baidu.robot.framework.exceptions;

public class InterfaceImplException extends Exception {
    public InterfaceImplException(String msg) {
        super(msg);
    }
}
