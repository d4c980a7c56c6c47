/*
 * Receives a callback to run when a task finishes.
 */
package com.telterel;

import callbackmanager.ICallbackWithObject;

public interface IActivityHelperNotifier {
    void TaskFinishedNotifier(ICallbackWithObject callback);

}
