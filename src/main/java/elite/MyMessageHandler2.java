/*
 * Builds the handler MessageManager uses for its ungrouped list. It makes a type 2 adapter, gives
 * it the manager's listener and points the static message list of every
 * ExpandableMessageListAdapter at the manager's list, so grouped adapters prune and order against
 * the same messages.
 */
package elite;

import com.fsck.k9.controller.MessagingController;

/**
 * The MessageManager's handler. It is a MyMessageHandler whose message list is the manager's own
 * list, over a type 2 adapter (all messages, ungrouped); the grouped pages are filled from the same
 * list by MessageManager.fillAdapters.
 */
public class MyMessageHandler2 extends MyMessageHandler {

	public MyMessageHandler2(MessageManager manager) {
		this(manager, new ExpandableMessageListAdapter(2));
	}

	private MyMessageHandler2(MessageManager manager, ExpandableMessageListAdapter adapter) {
		super(adapter);
		adapter.mListener = manager.mListener;
		// Static: every ExpandableMessageListAdapter now prunes and orders against this manager's
		// list.
		ExpandableMessageListAdapter.messages = manager.messages;
	}

	public void changeSort(MessagingController.SORT_TYPE toSort) {
		// Stores the new order in the inherited field and sorts at once.
		sortType = toSort;
		sortMessages();
	}
}
