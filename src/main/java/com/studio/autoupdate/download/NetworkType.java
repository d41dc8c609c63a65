/*
 * Network kinds that a NetworkConfig can report; only WIFI is tested anywhere.
 */
package com.studio.autoupdate.download;

public enum NetworkType {
    WIFI, G3, G2, UNKNOWN
}
