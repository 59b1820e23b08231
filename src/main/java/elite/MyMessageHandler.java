/*
 * Keeps the static message list of ExpandableMessageListAdapter in step with additions, removals
 * and sorts. Each change is posted to the UI thread of the activity given to setActivity, then the
 * constructor's adapter is refreshed. Added messages also go into the adapter's groups, found by
 * sender in the static emailaddress table or by a matching entry in the static flags list,
 * depending on the adapter's type. Sorting chains the comparator for sortType with a date
 * comparator that breaks ties. Window title and progress follow the folder, query and loading
 * state.
 */
package elite;

import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.cyralin.R;
import com.fsck.k9.Account;
import com.fsck.k9.activity.FolderInfoHolder;
import com.fsck.k9.activity.MessageInfoHolder;
import com.fsck.k9.activity.MessageList;
import com.fsck.k9.controller.MessagingController.SORT_TYPE;
import com.fsck.k9.mail.Flag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MyMessageHandler  {
	/**
	 * Static, so all instances share it. Maps a sender address to its group name for type-0
	 * adapters, and only an exact address match finds a group.
	 */
	public static Hashtable<String,String> emailaddress = new Hashtable<String,String>();
	/**
	 * Static list of substrings that findFlag checks in order, so the earlier entry wins when
	 * several match.
	 */
	public static ArrayList<String> flags = new ArrayList<String>();
	
	private Account mAccount;

	private ListView mListView;
	/**
	 * Recomputed only in resetUnreadCountOnThread, and only while mQueryString is non-null.
	 */
	private int mUnreadMessageCount = 0;
	private Flag[] mQueryFlags = null;
	private Flag[] mForbiddenFlags = null;
	private boolean mIntegrate = false;
	private String[] mAccountUuids = null;
	private String[] mFolderNames = null;
	private String mFolderName;
	private String mTitle;
	private FolderInfoHolder mCurrentFolder;
	private boolean sortAscending = true;
	private boolean sortDateAscending = false;

	SORT_TYPE sortType = SORT_TYPE.SORT_DATE;

	/**
	 * Decremented for each selected message removed, and never taken below 0.
	 */
	private int mSelectedCount = 0;
	private String mQueryString;
	private EntryPointActivity activity;
    private ExpandableMessageListAdapter mAdapter;
	public Account getmAccount() {
		return mAccount;
	}
	public void setmAccount(Account mAccount) {
		this.mAccount = mAccount;
	}
    public MyMessageHandler(ExpandableMessageListAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }
    private GestureDetector gestureDetector;
    private View.OnTouchListener gestureListener;
    /**
     * One comparator per SORT_TYPE, wrapped unmodifiable after filling. getComparator looks up
     * sortType here, and also the date comparator for ties.
     */
    private static final Map<SORT_TYPE, Comparator<MessageInfoHolder>> SORT_COMPARATORS;
    static {
        // fill the SORT_COMPARATORS map
        final Map<SORT_TYPE, Comparator<MessageInfoHolder>> map = new EnumMap<SORT_TYPE, Comparator<MessageInfoHolder>>(SORT_TYPE.class);
        map.put(SORT_TYPE.SORT_ATTACHMENT, new MessageList.AttachmentComparator());
        map.put(SORT_TYPE.SORT_DATE, new MessageList.DateComparator());
        map.put(SORT_TYPE.SORT_FLAGGED, new MessageList.FlaggedComparator());
        map.put(SORT_TYPE.SORT_SENDER, new MessageList.SenderComparator());
        map.put(SORT_TYPE.SORT_SUBJECT, new MessageList.SubjectComparator());
        map.put(SORT_TYPE.SORT_UNREAD, new MessageList.UnreadComparator());

        // make it immutable to prevent accidental alteration (decorator pattern)
        SORT_COMPARATORS = Collections.unmodifiableMap(map);
    }

	public ListView getmListView() {
		return mListView;
	}
	public void setmListView(ListView mListView) {
		this.mListView = mListView;
	}
	
	public String getmFolderName() {
		return mFolderName;
	}
	public void setmFolderName(String mFolderName) {
		this.mFolderName = mFolderName;
	}

	/**
	 * Empty input returns before anything is posted. On the UI thread, null entries are skipped,
	 * and so are messages outside mFolderName when a folder is set. The removed messages leave
	 * the message list and the groups of the screen's grouped adapters.
	 */
	public void removeMessages(final List<MessageInfoHolder> messages) {
		// Returns before posting, so empty input never queues work on the UI thread.
		if (messages.isEmpty()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {


				for (MessageInfoHolder message : messages) {
					if (message == null)
						continue;

					if (mFolderName != null && (message.folder == null 
							|| !message.folder.name.equals(mFolderName))) {
						continue;
					}
					if (message.selected == true && mSelectedCount > 0) {
						mSelectedCount--;
					}
					// Removes the message from the static list shared by every grouped adapter.
					ExpandableMessageListAdapter.messages.remove(message);
				}
				// Every grouped adapter drops what left the message list from its groups.
				for (ExpandableMessageListAdapter adapter : getActivity().getManager().adapters) {
					adapter.updateGroups();
					adapter.notifyDataSetChanged();
				}
				// Unread count and title are recomputed only after all removals are done.
				resetUnreadCountOnThread();

				mAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * Each message that passes the folder filter is inserted at the head of the shared list. A
	 * batch a, b, c ends up at the front as c, b, a.
	 */
	public void addMessages(final List<MessageInfoHolder> messages) {
		if (messages.isEmpty()) {
			return;
		}
        getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (MessageInfoHolder message : messages) {
					if (mFolderName == null 
							|| (message.folder != null && message.folder.name.equals(mFolderName))) {
						int position;
						// The position is taken under the list lock and is always 0, so each
						// insert goes at the head.
						synchronized (ExpandableMessageListAdapter.messages) {
							position = 0;
						}
						if (position < 0) {
							position = -1;
						}
						ExpandableMessageListAdapter.messages.add(position, message);
						String group;
						String address = message.senderAddress;
                        // Type 0 groups by exact sender lookup and type 1 by flag substring. Other
                        // types, and messages with no matching group, are added only to the flat
                        // list.
                        switch (mAdapter.getType()) {
                            case 0:
                                group = emailaddress.get(address);
                                if (group != null) {
                                    mAdapter.addChildItem(group, message);
                                }
                                break;
                            case 1:
                                group = findFlag(address);
                                if (group != null) {
                                    mAdapter.addChildItem(group, message);
                                }
                                break;
                            default:
                                break;
                        }

                    }

				}
				// The value returned here is discarded.
				Runtime.getRuntime().totalMemory();

				resetUnreadCountOnThread();

                mAdapter.notifyDataSetChanged();


			}
		});
	}
	/**
	 * Returns the first entry of flags that occurs in the address, or null when none does. With
	 * flags ["ex", "example"], an address containing "example" returns "ex".
	 */
	String findFlag(String address)
	{
		String flag;
		for(int i=0;i<flags.size();i++)
		{
			flag = flags.get(i);
			if(address.contains(flag))
				return flag;
		}
		return null;
	}
	void resetUnreadCount() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resetUnreadCountOnThread();
			}
		});
	}

	/**
	 * With no query string this returns at once, leaving the count and title unchanged. The list
	 * lock is held while counting.
	 */
	private void resetUnreadCountOnThread() {
		if (mQueryString != null) {
			int unreadCount = 0;
			synchronized (ExpandableMessageListAdapter.messages) {
				for (MessageInfoHolder holder : ExpandableMessageListAdapter.messages) {
					unreadCount += (holder.read ? 0 : 1);
				}
			}
			mUnreadMessageCount = unreadCount;
			refreshTitleOnThread();
		}
	}

    /**
     * The comparator is built on the calling thread. The sort runs on the UI thread under the list
     * lock.
     */
    void sortMessages() {
        // build comparator chain
        final Comparator<MessageInfoHolder> chainComparator = getComparator();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (ExpandableMessageListAdapter.messages) {
                    Collections.sort(ExpandableMessageListAdapter.messages, chainComparator);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Build a Comparator to be used for sorting the list.
     *
     * @return The comparator to use to sort the message list.
     */
    protected Comparator<MessageInfoHolder> getComparator() {
        // The sortType comparator comes first, reversed when sortAscending is false, and a date
        // comparator breaks ties. For SORT_SUBJECT with sortDateAscending false, the order is
        // subject, then the reversed date comparator. For SORT_DATE the chain holds one comparator
        // and sortDateAscending has no effect.
        final List<Comparator<MessageInfoHolder>> chain = new ArrayList<Comparator<MessageInfoHolder>>(2 /* we add 2 comparators at most */);

        {
            // add the specified comparator
            final Comparator<MessageInfoHolder> comparator = SORT_COMPARATORS.get(sortType);

            if (sortAscending) {
                chain.add(comparator);
            } else {
                chain.add(new MessageList.ReverseComparator<MessageInfoHolder>(comparator));
            }
        }

        // add the date comparator if not already specified
        if (sortType != SORT_TYPE.SORT_DATE) {
            final Comparator<MessageInfoHolder> comparator = SORT_COMPARATORS.get(SORT_TYPE.SORT_DATE);

            if (sortDateAscending) {
                chain.add(comparator);
            } else {
                chain.add(new MessageList.ReverseComparator<MessageInfoHolder>(comparator));
            }
        }

        // build the comparator chain
        final Comparator<MessageInfoHolder> chainComparator = new MessageList.ComparatorChain<MessageInfoHolder>(chain);

        return chainComparator;
    }

    public void folderLoading(String folder, boolean loading) {
        // The loading flag changes only when the name matches the current folder. It then decides
        // whether setWindowProgress shows partial progress.
        if (mCurrentFolder != null && mCurrentFolder.name.equals(folder)) {
            mCurrentFolder.loading = loading;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    /**
     * Posts the work because refreshTitleOnThread touches the window and has to run on the UI
     * thread.
     */
    void refreshTitle() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshTitleOnThread();
            }
        });
    }

    private void refreshTitleOnThread() {
        setWindowTitle();
        setWindowProgress();
    }
    private void setWindowProgress() {
        // PROGRESS_END (10000) is full progress on the window's progress scale. Division happens
        // before multiplication: total 3, completed 2 gives 10000/3 = 3333, times 2 = 6666, and
        // completed equal to total gives 9999. The cap below holds completed > total at 10000.
        int level = Window.PROGRESS_END;
        // Partial progress is computed only while the current folder is loading and its total is
        // positive. Otherwise the bar shows full progress.
        if (mCurrentFolder != null && mCurrentFolder.loading
                && mAdapter.mListener.getFolderTotal() > 0)
        {
            int number = mAdapter.mListener.getFolderTotal();
            if (number != 0) {
                level = (Window.PROGRESS_END / number);

                level *= mAdapter.mListener.getFolderCompleted();
                if (level > Window.PROGRESS_END) {
                    level = Window.PROGRESS_END;
                }
            }
        }
        getActivity().getWindow().setFeatureInt(
                Window.FEATURE_PROGRESS,
                level);
    }
    /**
     * Posts to the UI thread. The no-argument overload below runs on the caller's thread and must be
     * called there.
     */
    public void setWindowTitle(final String title) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().setTitle(title);
            }
        });
    }
    /**
     * A folder name takes precedence over the query. The inbox is matched ignoring case and the
     * outbox matched exactly, and both are replaced by localized names. mAccount must be set
     * whenever mFolderName is. With neither a folder nor a query, the title is left as it is.
     */
    void setWindowTitle() {
        String displayName;
        if (mFolderName != null) {
            displayName = mFolderName;
            if (mAccount.getInboxFolderName().equalsIgnoreCase(displayName)) {
                displayName = getActivity().getString(R.string.special_mailbox_name_inbox);
            } else if (mAccount.getOutboxFolderName().equals(displayName)) {
                displayName = getActivity().getString(R.string.special_mailbox_name_outbox);
            }
            getActivity().setTitle(displayName);
        } else if (mQueryString != null) {


            // An explicit mTitle replaces the default "search results: query" text.
            if (mTitle != null) {
                getActivity().setTitle(mTitle);
            } else {
                getActivity().setTitle(getActivity().getString(R.string.search_results)
                                + ": " + mQueryString);
            }

        }

    }
	public void progress(final boolean progress) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	/**
	 * Returns null until setActivity is called. Every method that posts to the UI thread
	 * dereferences it.
	 */
	public EntryPointActivity getActivity() {
		return activity;
	}
	public void setActivity(EntryPointActivity activity) {
		this.activity = activity;
	}
	
}
