/*
 * Process-wide list of topic search keys, stored under topic_search_history. getHistory loads the
 * list lazily; until it has run once, addHistory and clearHistory do nothing. After that both edit
 * the in-memory list and write the whole list back.
 */
package com.zaltatro.dalvatec.topic;

import com.dalvatec.app_framework.content.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史（单例）
 */
public class TopicSearchHistory {
    private static TopicSearchHistory instance;
    private List<String> history;

    /**
     * Double-checked lazy creation of the single instance.
     */
    public static TopicSearchHistory getInstance() {
        if (instance == null) {
            synchronized ("lock") {
                if (instance == null) instance = new TopicSearchHistory();
            }
        }
        return instance;
    }

    public void addHistory(String key) {
        // Keys already present are skipped, so each appears once in first-added order.
        if (history != null && !history.contains(key)) {
            history.add(key);
            PreferenceStore.putStringList("topic_search_history", history);
        }
    }

    public List<String> getHistory() {
        if (history == null) {
            // The null default means nothing is stored yet, which becomes a new empty list; a
            // stored list is kept as the same object and edited in place afterwards.
            List<String> list = PreferenceStore.getStringList("topic_search_history", null);
            if (list == null) {
                history = new ArrayList<>();
            } else {
                history = list;
            }
        }
        return history;
    }

    public void clearHistory() {
        if (history != null) {
            history.clear();
            PreferenceStore.putStringList("topic_search_history", history);
        }
    }
}
