// A stand-in for AndPermission (com.yanzhenjie.permission), which the build gets from no registry.
// Holds only what the app calls.
package com.yanzhenjie.permission;

/**
 * Handed to a Rationale: execute() goes on with the request, cancel() ends it as denied.
 */
public interface RequestExecutor {
    void execute();

    void cancel();
}
