/*
 * Every callback is empty, so a subclass overrides only the events it needs, and builders hand any
 * instance to their dialogs.
 */
package com.zaltatro.dalvatec.dialog.tracking;

import java.util.Date;

public class EventTracker {

    public void onConfirm() {
    }

    public void onTextEntered(String event) {
    }

    public void onItemSelected(String event, int count) {
    }

    public void onVerifyResult(String key, String value) {
    }

    public void onDateSelected(Date date) {
    }

    public void onCancel() {
    }

    public void onCitySelected(String event, int interval) {
    }

    public void onClose() {
    }
}
