/*
 * A history entry: the topic, its last scroll offsets, and a loading flag.
 */
package com.ixrabex.help;

final class HistoryItem {

	HelpTopic topic;

	boolean isLoading;

	int verticalScrollBarValue;

	int horizontalScrollBarValue;

	HistoryItem(HelpTopic topic) {
		this.topic = topic;
	}

	public String toString() {
		return topic.toString();
	}
}
