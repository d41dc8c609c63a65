/*
 * Method-less marker interface; ResultVideoInfo.VideoRecommendList implements it.
 */
package com.zaltatro.dalvatec.user.entity;

public interface Attention {
}
