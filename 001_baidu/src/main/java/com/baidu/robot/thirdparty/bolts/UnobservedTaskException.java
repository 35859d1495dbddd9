package com.baidu.robot.thirdparty.bolts;

/**
 * Exception to be thrown when the task has failed and the failure has gone unobserved, yet the task was collected by GC
 */
public class UnobservedTaskException extends RuntimeException {
    /**
     * The original failure is kept as the cause, so its stack trace survives.
     */
    public UnobservedTaskException(Throwable cause) {
        super(cause);
    }
}
