/*
 * Pairs a media part with the selection flag that SegmentAdapter reads and writes.
 */
package com.dalvatec.record.edit;

import com.dalvatec.record.video.entity.MediaPart;

public class SegmentItem {
    public MediaPart part;
    public boolean selected;
}
