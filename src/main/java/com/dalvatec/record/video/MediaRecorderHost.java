/*
 * A marker interface with no members, implemented by MediaRecorderActivity.
 */
package com.dalvatec.record.video;

public interface MediaRecorderHost {

}
