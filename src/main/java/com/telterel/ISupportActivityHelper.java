/*
 * Lets other code reach an activity's shared ActivityHelper.
 */
package com.telterel;

public interface ISupportActivityHelper {
    public ActivityHelper GetActivityHelper();

}
