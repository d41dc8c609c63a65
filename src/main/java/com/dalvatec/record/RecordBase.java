/*
 * Empty abstract base type that declares no members.
 */
package com.dalvatec.record;

public abstract class RecordBase {
}
