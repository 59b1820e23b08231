/*
 * Turns the controller's listing callbacks into updates of one MessageManager: a start marks the
 * manager's messages dirty, each batch is added or updated, and the end prunes, sorts through the
 * handler and refills the adapters. folderTotal and folderCompleted count the messages of the
 * current listing. setmHandler must be called before a listing of the manager's folder finishes,
 * since the end step uses the handler.
 */
package elite;

import com.fsck.k9.Account;
import com.fsck.k9.controller.MessagingListener;
import com.fsck.k9.mail.Message;

import java.util.List;

/**
 * The manager's listener: messages the controller lists go into the manager, and when a listing
 * of the manager's folder ends, the messages it no longer holds are dropped, the list is sorted and
 * the grouped pages are filled again.
 */
public class MyActivityListener2 extends MessagingListener {
	private final MessageManager manager;
	private MyMessageHandler2 mHandler;
	private int folderTotal = 0;
	private int folderCompleted = 0;

	public MyActivityListener2(MessageManager manager) {
		this.manager = manager;
	}

	public void setmHandler(MyMessageHandler2 handler) {
		mHandler = handler;
	}

	public int getFolderTotal() {
		return folderTotal;
	}

	public int getFolderCompleted() {
		return folderCompleted;
	}

	@Override
	public void listLocalMessagesStarted(Account account, String folder) {
		// Only a listing of the manager's own account and folder resets the counters and marks
		// messages dirty; other listings are ignored here.
		if (manager.updateForMe(account, folder)) {
			manager.checkingmail = true;
			folderTotal = 0;
			folderCompleted = 0;
			// Paired with pruneDirtyMessages in listLocalMessagesFinished.
			manager.markAllMessagesAsDirty();
		}
	}

	@Override
	public void listLocalMessagesAddMessages(Account account, String folder, List<Message> messages) {
		// Not filtered by updateForMe, so batches of any listing are counted and added. Total
		// rises before the add and completed after, so they differ only while a batch is being
		// added.
		folderTotal += messages.size();
		manager.addOrUpdateMessages(account, folder, messages, true);
		folderCompleted += messages.size();
	}

	@Override
	public void listLocalMessagesFinished(Account account, String folder) {
		if (manager.updateForMe(account, folder)) {
			manager.checkingmail = false;
			// Pruning comes first so the sort and the refilled pages see only the messages that
			// remain.
			manager.pruneDirtyMessages();
			mHandler.sortMessages();
			manager.fillAdapters(false);
		}
	}
}
