/*
 * Contract for a container that exposes its parts as IMediaPart items and a total duration.
 */
package com.dalvatec.record.video.entity;

import java.util.LinkedList;

public interface IMediaObject {

    LinkedList<IMediaPart> getIMedaParts();

    int getDuration();

}
