/*
 * Contract for one media part: a removed flag and its duration.
 */
package com.dalvatec.record.video.entity;

public interface IMediaPart {

    boolean isRemove();

    int getDuration();

}
