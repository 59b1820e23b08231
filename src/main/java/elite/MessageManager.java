/*
 * Keeps the mail list shown by one entry activity: it holds the message holders, groups them into
 * expandable adapters, and turns user actions into controller calls. The controller reports
 * messages to the listener, which passes them to the handler, and addOrUpdateMessages merges them
 * into the messages list and sets newmessages. fillAdapters then regroups every holder by contact,
 * by flag text or by day and refreshes each list on the UI thread. Move, copy, archive and spam
 * actions check the account and each message before handing the batch to the controller. The
 * activity, context and lookup tables are static, so every instance and static method shares them.
 */
package elite;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.cyralin.R;
import com.fsck.k9.Account;
import com.fsck.k9.K9;
import com.fsck.k9.Preferences;
import com.fsck.k9.activity.ChooseFolder;
import com.fsck.k9.activity.FolderInfoHolder;
import com.fsck.k9.activity.MessageInfoHolder;
import com.fsck.k9.activity.MessageReference;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.controller.MessagingListener;
import com.fsck.k9.helper.MessageHelper;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.store.LocalStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class MessageManager  {
	
	/**
	 * Shared by every instance and by the static SMS code; the newest constructor or setActivity
	 * call decides which activity receives toasts, dialogs and UI runnables.
	 */
	public static EntryPointActivity activity;
	private static Context context;
	public static final long MILLISECS_PER_MINUTE = 60 * 1000; // millisecs per minute
	public static final long MILLISECS_PER_HOUR = 60 * MILLISECS_PER_MINUTE; // millisecs / hour
	
	/**
	 * Maps a lowercased email address to a contact name; fillAdapters reads it to group messages
	 * by contact and skips senders that have no entry.
	 */
	public static Hashtable<String,String> emailaddress=new Hashtable<String,String>();
	/**
	 * Text fragments matched in list order against sender addresses by findFlag; the first match
	 * becomes the group name.
	 */
	public static ArrayList<String> flags=new ArrayList<String>();
	
	/**
	 * Keyed by lowercased address; each entry holds a phone number that textMessageRecipients
	 * sends an SMS to.
	 */
	public static MultiHashMap<String,AutoTextEntry> autotexts=new MultiHashMap<String,AutoTextEntry>();
	
	/**
	 * Default milliseconds per day.
	 */
	protected static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
	
	/**
	 * Dialog id the activity is asked to show when marking all as read needs confirmation.
	 */
	public static final int DIALOG_MARK_ALL_AS_READ = 1;
	
	/**
	 * Request codes for the folder chooser; the result for each one tells whether the chosen
	 * folder is a move or a copy target.
	 */
	public static final int ACTIVITY_CHOOSE_FOLDER_MOVE = 1;
    public static final int ACTIVITY_CHOOSE_FOLDER_COPY = 2;
   
    /**
     * The messages a pending folder choice or spam confirmation applies to.
     */
    List<MessageInfoHolder> mActiveMessages;
    
    /**
     * Supplies the folder for onMove and onCopy when more than one message is chosen, and the
     * folder name for markAllAsRead.
     */
    public FolderInfoHolder mCurrentFolder;
    /**
     * Only updates for this folder of mAccount create new holders through updateForMe; setAccounts
     * fills it with the account's auto-expand folder.
     */
    String mFolderName;
    /**
     * When set, updates for other folders can still add holders, after an optional search check
     * against this query.
     */
    String mQueryString;
    boolean mIntegrate = false;
    Flag[] mQueryFlags = null;
    Flag[] mForbiddenFlags = null;
    MyMessageHandler2 mHandler = null;
    /**
     * Field initializers run before the constructor body, so this reads the static context as it
     * was before this instance set it; the constructor takes the helper again for its own context.
     */
    MessageHelper mMessageHelper = MessageHelper.getInstance(context);
    String[] mAccountUuids = null;
    String[] mFolderNames = null;
    /**
     * While true, an unforced fillAdapters call does nothing.
     */
    public boolean checkingmail;
    /**
     * Total of local store message counts, written by doit and by the background threads of
     * computeMessageCount.
     */
    int messagecount = 0;
    int messagenumber = 0;
    public int mUnreadMessageCount = 0;
    public int mSelectedCount = 0;
	
    MessagingController.SORT_TYPE sortType = MessagingController.SORT_TYPE.SORT_DATE;
    /**
     * Holders shown in the lists; code that iterates it locks on the list itself or works on a
     * copy.
     */
    public ArrayList<MessageInfoHolder> messages=new ArrayList<MessageInfoHolder>();
    
    public final MyActivityListener2 mListener=new MyActivityListener2(this);
    MessagingController mController;
    
    
    
    /**
     * Each adapter's getType value picks how fillAdapters groups the messages into it.
     */
    public ArrayList<ExpandableMessageListAdapter> adapters=new ArrayList<ExpandableMessageListAdapter>();
    
    /**
     * Zero-length array passed to toArray so it returns a Message[] of the right size.
     */
    private static final Message[] EMPTY_MESSAGE_ARRAY = new Message[0];
    
    public Account[] accounts;
    
    Account mAccount; 

    /**
     * Wires the chain in order: the handler gets the activity, the listener gets the handler, and
     * only then is the listener registered, so no callback reaches a listener without a handler.
     * Setting newmessages makes the first fillAdapters call scan.
     */
    public MessageManager(MessagingController controller,
			EntryPointActivity entryPoint) {
		mController=controller;
		// activity and context are static, so every new instance replaces them for all instances
		// and static methods; setActivity replaces activity alone.
		MessageManager.activity=entryPoint;
		MessageManager.context=entryPoint;
		mMessageHelper = MessageHelper.getInstance(entryPoint);
		mHandler=new MyMessageHandler2(this);
		mHandler.setActivity(activity);
		mListener.setmHandler(mHandler);
		mController.addListener(mListener);
		this.newmessages=true;
	}
	
	
	/**
	 * Replaces only the shared activity and the handler's copy; the static context keeps the
	 * activity from the last constructor call.
	 */
	public void setActivity(EntryPointActivity entryPoint) 
	{
		activity=entryPoint;
		mHandler.setActivity(activity);
	}
	
	
	/**
	 * True only for the folder this manager shows: the account must equal mAccount and mFolderName
	 * must be set and equal folderName.
	 */
	boolean updateForMe(Account account, String folderName) {
        return (account.equals(mAccount) && (mFolderName != null) && (folderName.equals(mFolderName)));
    }
	
	public void fillContactsAdapter()
	{
		
	}
    
	public void fillFlagsAdapter()
	{

	}
	
	public static boolean performedscan=false;
	
	/**
	 * Runs a scan only when forced, or when new messages arrived and no mail check is running;
	 * otherwise it returns without work, though performedscan is still set. A scan regroups every
	 * adapter from a copy of the messages, then restores the activity's views and title.
	 */
	public synchronized void fillAdapters(boolean forceupdate) 
    {
		MessageManager.performedscan=true;
        int total;
        // Make a copy so the underlying list doesn't get mutated while we're iterating
        // over it.
        
        if (!this.newmessages&&!forceupdate) 
        {
        	
        } else if (checkingmail&&!forceupdate) 
        {
        	
		}
        else
        {
            ArrayList<MessageInfoHolder> messagesClone = new ArrayList<MessageInfoHolder>(this.messages);

        	// Cleared before the scan so that messages added while it runs set the flag again and
        	// cause the next call to rescan.
        	this.newmessages=false;
        	total=this.messages.size();
            
    		int i=1;
    		
    		try
    		{
    			// Adapter types other than 0, 1 and 3 are passed over without change.
    			for (ExpandableMessageListAdapter currentadapter : adapters)
        	    {
        	    	 // What type?
        	    	switch (currentadapter.getType()) 
        	    	{
        	    	case 0: // by contact
        	    		i=1;
        	    		this.mHandler.setWindowTitle("Scanning for Emails for Contacts...");
        	    		// Do a loop though all messages
        	        	for(MessageInfoHolder e1:messagesClone)
        	        	{
        	        		// The loop counter changes each pass, so the Runnable reads this final
        	        		// copy; with 120 messages the third pass shows "[3/120]".
        	        		final int scanned=i;
        	        		activity.runOnUiThread(new Runnable() { public void run() { activity.setTitle("Scanning for Emails for Contacts..."+"["+scanned+"/"+total+"]"); } });
        	        		i++;
        	   			 		String senderAddress=e1.senderAddress.toLowerCase();
        	   			 		String contactName=MessageManager.emailaddress.get(senderAddress);
        	   			 		if (contactName!=null)
        				        {
            	   			 		currentadapter.addChildItem(contactName,e1);
        				        }
        	        	}
        	        	// Groups and children are rebuilt on this thread before the UI thread is
        	        	// asked to redraw the list.
        	        	currentadapter.updateGroups();
        	        	currentadapter.updateMessages();
        	        	// Force it
        	        	activity.runOnUiThread
        	        	(
        	        	  new Runnable() 
        	        	  {
        	        	    public void run() 
        	        	    {
        	        	    	
        	        	        // Invalidate, resize the list to its groups, then notify, so the
        	        	        // view measures the new groups before it draws them.
        	        	        currentadapter.invalidate();
        	        	    	Utility.setInitialListViewHeightForGroups(currentadapter.getListView());
        	        	    	currentadapter.notifyDataSetChanged();
        	        	    }
        	        	  }
        	        	);
        	        	break;
        	        	
        	        	
        	              	
        	         // The sender is not lowercased here because findFlag lowercases it itself.
        	         case 1: // by flag

        	        	// Do a loop though all messages
        	        	i=1;
        	        	for(MessageInfoHolder e1:messagesClone)
        	        	{
        	         		 // Progress goes through the handler here rather than straight to the
        	         		 // activity as in the contact case.
        	         		 this.mHandler.setWindowTitle("Scanning for Flagged Emails ..."+"["+i+"/"+this.messages.size()+"]");
        	         		i++;
        	   			 		String senderAddress=e1.senderAddress;
        	   			 		String flag=findFlag(senderAddress);
        	   			 		if (flag!=null)
        				        {
        	   			 			currentadapter.addChildItem(flag,e1);
        				        }
        	        	}
        	        	currentadapter.updateGroups();
        	        	currentadapter.updateMessages();

        	        	// Force it
        	        	activity.runOnUiThread
        	        	(
        	        	  new Runnable() 
        	        	  {
        	        	    public void run() 
        	        	    {
        	        	    	currentadapter.invalidate();
        	        	    	Utility.setInitialListViewHeightForGroups(currentadapter.getListView());
        	        	    	currentadapter.notifyDataSetChanged();
        	        	    }
        	        	  }
        	        	);
        	        	break;
        	        	
        	         // Groups each message under "Today", "Yesterday" or its formatted date as
        	         // given by getDateString_shortAndSmart.
        	         case 3: // by short date

        	        	// Do a loop though all messages
        	        	i=1;
        	        	for(MessageInfoHolder e1:messagesClone)
        	        	{
        	         		 this.mHandler.setWindowTitle("Sorting All Emails By Day ..."+"["+i+"/"+this.messages.size()+"]");
        	         		i++;
        	   			 		String senderAddress=e1.senderAddress;
        	   			 		String date=getDateString_shortAndSmart(e1);
        	   			 		if (date!=null)
        				        {
        	   			 			currentadapter.addChildItem(date,e1);
        				        }
        	        	}
        	        	currentadapter.updateGroups();
        	        	currentadapter.updateMessages();
	
        	        	// Force it
        	        	activity.runOnUiThread
        	        	( 
        	        	  new Runnable() 
        	        	  {
        	        	    public void run() 
        	        	    {
        	        	    	currentadapter.invalidate();
        	        	    	ExpandableListView listview=currentadapter.getListView();
        	        	    	// Only this case checks for a missing list view before sizing it.
        	        	    	if (listview!=null)
        	        	    	{
        	        	    		Utility.setInitialListViewHeightForGroups(listview);
        	        	    	}
        	        	    	currentadapter.notifyDataSetChanged();
        	        	    }
        	        	  }
        	        	);
        	        	break;
        	         }
        	    }
    		}catch( NullPointerException e)
    		{
	    		 Log.v("Exception","Foreclosure");
 				 Log.v("Exception!!", e.toString());
    		};
    		
    		// Runs once after all adapters, whether the loop finished or was cut short.
    		activity.runOnUiThread
    		(
    		  new Runnable() 
    		  {
    		    public void run() 
    		    {
    		    	activity.setVisibilities();
    		        mHandler.setWindowTitle();
    		    }
    		  }
    		);
    		
    		// Called on the thread that ran fillAdapters, not posted to the UI thread.
    		activity.drawScreen();
    		
        }
    }

	 /**
	  * Collects holders whose selected flag is set, in list order, while holding the list lock so
	  * no update changes it mid-scan.
	  */
	 public List<MessageInfoHolder> getSelectionFromCheckboxes() {
	        List<MessageInfoHolder> mesageList = new ArrayList<MessageInfoHolder>();
	        synchronized (this.messages)
	        {
	        	for(MessageInfoHolder e1:messages){if (e1.selected) mesageList.add(e1);}
	        }
	        return mesageList;
	    }
	 
	 /**
	  * Holders leave the view before the controller deletes the messages, so the list updates
	  * without waiting; no listener is passed for the result.
	  */
	 public void onDelete(List<MessageInfoHolder> messages) {
	        List<Message> messagesToRemove = new ArrayList<Message>();
	        for (MessageInfoHolder holder : messages) {
	            messagesToRemove.add(holder.message);
	        }
	        mHandler.removeMessages(messages);
	        mController.deleteMessages(messagesToRemove.toArray(EMPTY_MESSAGE_ARRAY), null);
	    }
	 
	 /**
	  * The dialog path marks nothing itself; marking happens only if the dialog later calls
	  * markAllAsRead.
	  */
	 public void onMarkAllAsRead(final Account account, final String folder) {
	        if (K9.confirmMarkAllAsRead()) {
	        	activity.showDialog(DIALOG_MARK_ALL_AS_READ);
	        } else {
	            markAllAsRead();
	        }
	    }
	 
	 /**
	  * For every recipient, each auto-text entry stored under the lowercased address gets one SMS
	  * naming the email's subject.
	  */
	 public static void textMessageRecipients(Address[] address, String subject)
	 {
		 for(Address singleaddress:address)
		 {
			 Set<AutoTextEntry> entries=MessageManager.autotexts.get(singleaddress.getAddress().toLowerCase());
			 for (AutoTextEntry entry:entries)
			 {
				 sendSMS(entry.getPhonenumber(),"I just sent you an email, subject: \""+subject+"\" using Elite Mail http://mailapp.example");
			 }
		 }
	 }
	 /**
	  * Sends one SMS and reports its sent and delivered results as toasts and tracker events
	  * through broadcasts with fixed action names.
	  */
	 private static void sendSMS(String phoneNumber, String message)
	 { 
		        String SENT = "SMS_SENT";
		        String DELIVERED = "SMS_DELIVERED";
		 
		        PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0,
		            new Intent(SENT), 0);
		 
		        PendingIntent deliveredPI = PendingIntent.getBroadcast(activity, 0,
		            new Intent(DELIVERED), 0);
		 
		        //---when the SMS has been sent---
		        activity.registerReceiver(new BroadcastReceiver(){
		            @Override
		            public void onReceive(Context ctx, Intent intent) {
		                // Each SMS registers its own pair of receivers, so each one handles one report.
		                ctx.unregisterReceiver(this);
		                // The result code of the sent broadcast picks the toast text and the
		                // tracker label; codes not listed here produce nothing.
		                switch (getResultCode())
		                {
		                    case Activity.RESULT_OK:
		                        Toast.makeText(activity, "SMS sent", 
		                                Toast.LENGTH_SHORT).show();
		                        if (activity!=null) ((K9) activity.getApplication()).sendEvent(K9.TrackerName.APP_TRACKER,  "Auto Text", "Email to Recipient", "OK",0);
		                        break;
		                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		                        Toast.makeText(activity, "Generic failure", 
		                                Toast.LENGTH_SHORT).show();
		                        if (activity!=null) ((K9) activity.getApplication()).sendEvent(K9.TrackerName.APP_TRACKER,  "Auto Text", "Email to Recipient", "Generic Failure",0);
		                        break;
		                    case SmsManager.RESULT_ERROR_NO_SERVICE:
		                        Toast.makeText(activity, "No service", 
		                                Toast.LENGTH_SHORT).show();
		                        if (activity!=null) ((K9) activity.getApplication()).sendEvent(K9.TrackerName.APP_TRACKER,  "Auto Text", "Email to Recipient", "No Service",0);
		                        break;
		                    case SmsManager.RESULT_ERROR_NULL_PDU:
		                        Toast.makeText(activity, "Null PDU", 
		                                Toast.LENGTH_SHORT).show();
		                        if (activity!=null) ((K9) activity.getApplication()).sendEvent(K9.TrackerName.APP_TRACKER,  "Auto Text", "Email to Recipient","Null PDU",0);
		                        break;
		                    case SmsManager.RESULT_ERROR_RADIO_OFF:
		                        Toast.makeText(activity, "Radio off", 
		                                Toast.LENGTH_SHORT).show();
		                        if (activity!=null) ((K9) activity.getApplication()).sendEvent(K9.TrackerName.APP_TRACKER,  "Auto Text", "Email to Recipient", "Radio off",0);
		                        break;
		                }
		            }
		        }, new IntentFilter(SENT));
		 
		        //---when the SMS has been delivered---
		        activity.registerReceiver(new BroadcastReceiver(){
		            @Override
		            public void onReceive(Context ctx, Intent intent) {
		                ctx.unregisterReceiver(this);
		                switch (getResultCode())
		                {
		                    case Activity.RESULT_OK:
		                        Toast.makeText(activity, "SMS delivered", 
		                                Toast.LENGTH_SHORT).show();
		                        if (activity!=null) ((K9) activity.getApplication()).sendEvent(K9.TrackerName.APP_TRACKER,  "Auto Text", "Email to Recipient", "Delivered",0);
		                        break;
		                    case Activity.RESULT_CANCELED:
		                        Toast.makeText(activity, "SMS not delivered", 
		                                Toast.LENGTH_SHORT).show();
		                        break;                        
		                }
		            }
		        }, new IntentFilter(DELIVERED));        
		 
		        // A null service center address makes the platform use the default one.
		        SmsManager sms = SmsManager.getDefault();
		        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);        
	}
    
	/**
	 * With confirmation on, the messages are kept in mActiveMessages for the dialog to act on
	 * later; otherwise they are moved at once.
	 */
	void onSpam(final List<MessageInfoHolder> messages) {
        if (K9.confirmSpam()) {
            mActiveMessages = messages;
            activity.showDialog(R.id.dialog_confirm_spam);
        } else {
            onSpamConfirmed(messages);
        }
    }
	
	/**
	 * The account comes from the first message alone, so the list must not be empty; a spam folder
	 * named "-NONE-" in any case means nothing is moved.
	 */
	void onSpamConfirmed(final List<MessageInfoHolder> messages) {
        Account account = messages.get(0).message.getFolder().getAccount();
        String spamFolderName = account.getSpamFolderName();

        if (!"-NONE-".equalsIgnoreCase(spamFolderName)) {
            move(messages, spamFolderName);
        }
    }
	
	/**
	 * Goes through copyOrMove, which checks the account and each message before moving anything.
	 */
	public void move(final List<MessageInfoHolder> messages, final String destination)
	{
		copyOrMove(messages,destination,FolderOperation.MOVE);	
	}

    public static enum FolderOperation { COPY, MOVE}

    //For move and copy
    void copyOrMove(List<MessageInfoHolder> messages,
            final String destination, final FolderOperation operation)
    {
			if (!"-NONE-".equalsIgnoreCase(destination)) 
			{
        			Account account = null;
        			String srcFolderName = null;
        			boolean first = true;
        			List<Message> messagesToMove = new ArrayList<Message>(messages.size());
        			for (MessageInfoHolder holder : messages) {
        	        final Message message = holder.message;
        	        if (first) 
        	        {
        	        first = false;
        	        srcFolderName = message.getFolder().getName();
        	        account = message.getFolder().getAccount();
            	        	if ((operation == FolderOperation.MOVE && !mController.isMoveCapable(account))
            	        		||(operation == FolderOperation.COPY && !mController.isCopyCapable(account))
            	        	)
            	        	{
            	        		return;
            	        	}
        	        } else 
        	        {
        		 		 // Bail out if we encounter a different source account or folder than the first message.
        	        	if (!account.equals(message.getFolder().getAccount())||!srcFolderName.equals(message.getFolder().getName())) 
        	        	{
			        		return;
        	        	}
        	        }                
                    // We currently don't support moving/copying messages that have no UID.
					//  this is because message sync works on UIDs, so messages without one
					//  aren't synced to the server and as such can be lost in the future.
					if ((operation == FolderOperation.MOVE && !mController.isMoveCapable(message))||
							(operation == FolderOperation.COPY && !mController.isCopyCapable(message))) 
							{
								Toast toast = Toast.makeText(activity, R.string.move_copy_cannot_copy_unsynced_message, Toast.LENGTH_LONG);
								toast.show();
								return;
        	        	}
                    messagesToMove.add(message);
        	    } // for each message
                
        	    // A move also takes the holders out of the view; a copy leaves them, since the
        	    // originals stay in the source folder.
        	    if (operation == FolderOperation.MOVE) 
        	    {
        	    	mController.moveMessages(account, srcFolderName, messagesToMove.toArray(new Message[messagesToMove.size()]),
        	                destination, null);
        	    	mHandler.removeMessages(messages);
        	    } else 
        	    {
        	    	mController.copyMessages(account, srcFolderName, messagesToMove.toArray(new Message[messagesToMove.size()]),
        	    			destination, null);
        	            }
			}
    }
	
	
	
	/**
	 * Same shape as onSpamConfirmed, using the first message's account's archive folder.
	 */
	public void onArchive(final List<MessageInfoHolder> messages) {
       
        Account account = messages.get(0).message.getFolder().getAccount();
        String archiveFolderName = account.getArchiveFolderName();
        if (!"-NONE-".equalsIgnoreCase(archiveFolderName)) {
            move(messages, archiveFolderName);
        }
    }
	
    /**
     * The chooser opens on the message's own folder for a single message, else on mCurrentFolder,
     * which must then be set.
     */
    public void onMove(final List<MessageInfoHolder> messages) {
        if (!checkCopyOrMovePossible(messages, FolderOperation.MOVE)) {
            return;
        }

        final Folder folder = (messages.size() == 1) ? messages.get(0).message.getFolder() : mCurrentFolder.folder;
        displayFolderChoice(ACTIVITY_CHOOSE_FOLDER_MOVE, folder, messages);
    }

    /**
     * Same flow as onMove with the copy request code.
     */
    public void onCopy(final List<MessageInfoHolder> messages) 
    {
        if (!checkCopyOrMovePossible(messages, FolderOperation.COPY)) 
        {
            return;
        }
        final Folder folder = (messages.size() == 1) ? messages.get(0).message.getFolder() : mCurrentFolder.folder;
        displayFolderChoice(ACTIVITY_CHOOSE_FOLDER_COPY, folder, messages);
    }

    /**
     * The messages are kept in mActiveMessages so that the result for requestCode can be applied
     * to them once a folder is chosen; the account's last selected folder is passed so the chooser
     * can preselect it.
     */
    private void displayFolderChoice(int requestCode, Folder folder, List<MessageInfoHolder> messages)
    {
        Intent intent = new Intent(activity, ChooseFolder.class);
        intent.putExtra(ChooseFolder.EXTRA_ACCOUNT, folder.getAccount().getUuid());
        intent.putExtra(ChooseFolder.EXTRA_CUR_FOLDER, folder.getName());
        String lsFolder=folder.getAccount().getLastSelectedFolderName();
        intent.putExtra("com.fsck.k9.ChooseFolder_selfolder", lsFolder);
        mActiveMessages = messages;
        activity.startActivityForResult(intent, requestCode);
    }

	/**
	 * Local holders are marked read at once instead of waiting for the controller's update; any
	 * exception, including one from an unset current folder, is reported with a toast.
	 */
	void markAllAsRead() {
		try
		{
	        mController.markAllMessagesRead(mAccount, mCurrentFolder.name);
	        synchronized(this.messages) 
	        {
	        	Iterator<MessageInfoHolder> iter = this.messages.iterator();
	        	while (iter.hasNext()) 
	        	{
	        		iter.next().read = true;
	        	}
	        }
	        // Re-sorting lets the handler redraw with the new read state.
	        mHandler.sortMessages();
		}catch(Exception ex)
		{
			Toast.makeText(activity, R.string.mark_all_as_read_failed, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Second half of a refresh: markAllMessagesAsDirty marks every holder, addOrUpdateMessages
	 * clears the mark on each one it updates, and this removes those still marked. Each removed
	 * holder that was selected lowers mSelectedCount and updates the batch buttons.
	 */
	public void pruneDirtyMessages() 
	{
		Log.v("pruneDirtyMessages","pruneDirtyMessages");
        // The message list must be synchronized on while it's iterated over.
        List<MessageInfoHolder> messagesToRemove = new ArrayList<MessageInfoHolder>();
       try
       {
        synchronized (this.messages)
        {
        	Iterator<MessageInfoHolder> iter = this.messages.iterator();
            while (iter.hasNext()) 
            {
            	MessageInfoHolder h = iter.next();
                if (h.dirty) 
                {
                	// Mark for removal
                	if (h.selected)
                	{
                		mSelectedCount--;
                		activity.toggleBatchButtons();
                	}
                	messagesToRemove.add(h);
                }
            }
        }
        }catch(Exception ex){}
      
        if (!messagesToRemove.isEmpty()) {
            removeMessages(messagesToRemove);
        }
    }
	
	/**
	 * Iterates without the list lock, unlike the other scans of messages.
	 */
	public void markAllMessagesAsDirty()
	{
		for(MessageInfoHolder aMessage:this.messages)
		{
			aMessage.dirty=true;
		}
	}
	
	  /**
	   * No listener is passed, so the result of the expunge is not reported here.
	   */
	  public void onExpunge(final Account account, String folderName) {
        mController.expunge(account, folderName, null);
    }
	  
	  
	  /**
	   * Logs one line per holder with its subject and compare date.
	   */
	  public void dumpMessages(String about)
	  {
		  for (MessageInfoHolder message:this.messages)
		  {
			  Log.v(about+" message: "+message.message.getSubject()," date: "+message.compareDate.toString());
		  }
	  }

	  /**
	   * True when the instant falls on today's date in the default time zone.
	   */
	  private static boolean isToday(DateTime day)
	  {
		  return (new DateMidnight()).equals(day.toDateMidnight());
	  }
	    /**
	     * Sorting is done by the handler, which holds the current sort state.
	     */
	    public void changeSort(MessagingController.SORT_TYPE toSort) {
	        mHandler.changeSort(toSort);
	    }

    
	  /**
	   * Both calendars are set to local midnight, so daysAgo counts calendar days: a message sent
	   * at 23:50 yesterday and read at 00:10 gives 1 and "Yesterday". Future dates give a negative
	   * count and fall through to the formatted date.
	   */
	  public String getDateString_shortAndSmart(MessageInfoHolder message)
	  {
		  
		Date date = message.message.getSentDate();

		    Calendar cal1 = new GregorianCalendar();
		    // The Date getters are local time; getYear counts from 1900, so 124 becomes 2024.
		    cal1.set(date.getYear()+1900, date.getMonth(), date.getDate(),0,0,0);
		    Calendar cal2 = new GregorianCalendar();
		    cal2.set(cal2.get(Calendar.YEAR),cal2.get(Calendar.MONTH),cal2.get(Calendar.DAY_OF_MONTH),0,0,0);
		     
		    // Whole local days between the message date and today
		    long daysAgo=this.getUnixDay(cal2)-this.getUnixDay(cal1);
		    
		    String dateString;
		    if (daysAgo==0) dateString="Today";
		    else if (daysAgo==1) dateString="Yesterday";
		    else
		    {
					dateString=message.getDate(mMessageHelper);
		    }
					
		    return dateString;
	  }
	  
	  // Number of whole days since the epoch, in the calendar's local time zone
	  public long getUnixDay(java.util.Calendar date)
	  {
	      long offset = date.get(java.util.Calendar.ZONE_OFFSET) +
	      date.get(java.util.Calendar.DST_OFFSET);
	      
		  // Shifting by the zone and DST offsets turns epoch milliseconds into local wall-clock
		  // milliseconds before dividing into days. In UTC+2, local midnight of day D is
		  // D*86400000 - 7200000 epoch ms; adding 7200000 gives D*86400000, which divides to D.
		  // Math.floor rather than integer division keeps instants before 1970 on the right day:
		  // -1 ms gives day -1, not 0.
		  return (long) Math.floor((date.getTime().getTime()+offset) / 
		       	      (double) MILLISECS_PER_DAY); 
	  }
	  
	  String findFlag(String address)
	  {
		  address=address.toLowerCase();
		  for (int i=0;i<flags.size();i++)
		  {
			  String flag=flags.get(i);
			  if (address.contains(flag))
			  {
				  return flag;
			  }
		  }
		  return null;
	  }

	  /**
	   * Set when holders are added; fillAdapters clears it and skips unforced scans while it is
	   * false.
	   */
	  public boolean newmessages;
	  
	  /**
	   * Wraps one message in a list so both paths share addOrUpdateMessages.
	   */
	  void addOrUpdateMessage(Account account, String folderName, Message message, boolean verifyAgainstSearch) {
		List<Message> messages = new ArrayList<Message>();
	      messages.add(message);
	      addOrUpdateMessages(account, folderName, messages, verifyAgainstSearch);
	    }

	    /**
	     * @param providedMessages
	     *            Never {@code null}.
	     * @param verifyAgainstSearch
	     */
	    void addOrUpdateMessages(final Account account, final String folderName, final List<Message> providedMessages, final boolean verifyAgainstSearch)
	    {
	    	// Working copy, so the caller's list is not changed during the loop.
	    	List<Message> messages=new ArrayList<Message>(providedMessages);
	        boolean needsSort = false;

	        final List<MessageInfoHolder> messagesToAdd = new ArrayList<MessageInfoHolder>();
	        final List<MessageInfoHolder> messagesToRemove = new ArrayList<MessageInfoHolder>();
	        List<Message> messagesToSearch = new ArrayList<Message>();

	        MessageHelper messageHelper = mMessageHelper;
	        for (Message message : messages) {
	            // Match by message reference against the shown holders; null means the message is
	            // not shown yet.
	            MessageInfoHolder m = getMessage(message);
	            // Deleted messages are taken off the view only if they are shown; otherwise they
	            // are ignored.
	            if (message.isSet(Flag.DELETED))
	            {
	                if (m != null) messagesToRemove.add(m);
	            }
	            else
	            {
	                Folder messageFolder = message.getFolder();
	                Account messageAccount = messageFolder.getAccount();
	                // A new message becomes a holder if the update is for this manager's folder,
	                // or if a query is active. With verifyAgainstSearch the query decides later;
	                // without it the message is added at once. Otherwise it is ignored.
	                if (m == null)
	                {
	                	if (updateForMe(account,folderName))
	                	{
	                		m = new MessageInfoHolder();
	                		FolderInfoHolder parentFolder=new FolderInfoHolder(activity, messageFolder, messageAccount);
	                        messageHelper.populate(m,message,parentFolder,messageAccount);
	                        messagesToAdd.add(m);
	                	}
        				else if (mQueryString != null) 
        				{
        					if (verifyAgainstSearch) 
        					{
        						messagesToSearch.add(message);
        					} 
        					else 
        					{
        						m = new MessageInfoHolder();
        						messageHelper.populate(m, message, new FolderInfoHolder(context, messageFolder, messageAccount), messageAccount);
        						messagesToAdd.add(m);
        					}
        				}
                	}
	                else
	                {
	                    // Clearing dirty keeps this holder from being removed by
	                    // pruneDirtyMessages; the holder is refreshed with the account passed in,
	                    // not the message's own.
	                    m.dirty = false;
	                    // Creating a FolderInfoHolder takes a non-zero amount of time.
	                    messageHelper.populate(m, message, new FolderInfoHolder(context, messageFolder, account), account);
	                  needsSort = true;
	                }
	            }
	        }
	        if (!messagesToSearch.isEmpty())
	        {
	        	// The search runs in the controller and answers through this listener, which calls
	        	// back in with verifyAgainstSearch false, so matches are added without being
	        	// searched again.
	        	getmController().searchLocalMessages(this.mAccountUuids, this.mFolderNames, messagesToSearch.toArray(EMPTY_MESSAGE_ARRAY), this.mQueryString, this.mIntegrate, this.mQueryFlags, this.mForbiddenFlags, new MessagingListener()
	            {
	                @Override
	                public void listLocalMessagesAddMessages(Account account, String folderName, List<Message> messages)
	                {
	                	MessageManager.this.addOrUpdateMessages(account, folderName, messages, false);
	                }
	            });
	        }

	        if (!messagesToRemove.isEmpty()) 
	        {
	            removeMessages(messagesToRemove);
	        }

	        if (!messagesToAdd.isEmpty())
	        {
	        	// Tells fillAdapters that the groups need rebuilding.
	        	newmessages=true;
	            mHandler.addMessages(messagesToAdd);
	        }

	        // Only updates to shown holders set needsSort; the unread count is recomputed along
	        // with the sort.
	        if (needsSort)
	        {
	            mHandler.sortMessages();
	            mHandler.resetUnreadCount();
	        }
	    }
    
        /**
         * An empty list does nothing. Read and flagged state is also set on the holders, so SEEN
         * and FLAGGED show at once; other flags change only through the controller.
         */
        public void setFlag(List<MessageInfoHolder> messages, final Flag flag, final boolean newState) 
        {
        	
        	if (!messages.isEmpty()) 
			{
        			Message[] msgList = new Message[messages.size()];
        			int index = 0;
        			for (MessageInfoHolder holder : messages) 
        			{
        				msgList[index++] = holder.message;
        				// And set it in the holder as well so the change is visible to the user without waiting for the server to send the update
                        if (flag == Flag.SEEN) 
                        {
                            holder.read = newState;
                        } 
                        else if (flag == Flag.FLAGGED )
                        {
                            holder.flagged = newState;
                        }
        	         }
                     // Update the messages and re-sort the list
        		     mController.setFlag(msgList, flag, newState);
        		     mHandler.sortMessages();
				}
        	}
        
        public MessagingController getmController() {
			return mController;
		}

	
    /**
     * Restarts the message numbering, takes the count from the first account's local store,
     * ignoring any error there, and asks the controller to list mFolderName of mAccount into the
     * listener.
     */
    public void doit()
    {
   		messagenumber=0;
    	Log.v("MessageManager.doit","about to listlocalmessages");
    	try
    	{
    		LocalStore localstore = this.accounts[0].getLocalStore();
       		messagecount=localstore.getMessageCount();
    	}catch( Exception e)
    	{
    		// Don't care
    	}

    	mController.listLocalMessages(mAccount, mFolderName, mListener);
    }
    
    /**
     * Counts on a background thread and writes messagecount when done; a failure leaves the
     * previous value and is logged.
     */
    public void computeMessageCount()
    {
    	Log.v("MessageManager.computeMessageCount","about to computeMessageCount");
    	Thread thethread=new Thread()
    	{
    		@Override
            public void run()
            {
    			try
    			{
    				LocalStore localstore = mAccount.getLocalStore();
    				messagecount=localstore.getMessageCount();
    			}
    			catch(Exception e)
    			{
    				Log.v("MessageManager.computeMessageCount","Problem computing MessageCount");
    			}
            }
    	};
        thethread.start();
    }
    
    public void computeMessageCount(final Preferences preferences)
    {
    	// Reset before summing; if one account's store fails, the accounts after it are not added
    	// and the partial sum stays. Each thread sums into its own total and stores it as it goes.
    	messagecount=0;
    	Log.v("MessageManager.computeMessageCount","about to computeMessageCount from Preferences");
    	final Account allAccounts[] = preferences.getAccounts();
    	Thread thethread=new Thread()
    	{
    		@Override
            public void run()
            {
    			int total=0;
    			try
    			{
    				for (Account account : allAccounts)
    				{
	    				LocalStore localstore = account.getLocalStore();
	    				total+=localstore.getMessageCount();
	    				// Stored after each account, so readers see the running total before the
	    				// thread ends.
	    				messagecount=total;
    				}
    			}
    			catch(Exception e)
    			{
    				Log.v("MessageManager.computeMessageCount","Problem computing MessageCount");
    			}
            }
    	};
        thethread.start();
    }
    
    // Only removes from Gui
    public void removeMessages(List<MessageInfoHolder> messages)
    {
    	mHandler.removeMessages(messages);
    }
   
    /**
     * Builds a reference from the message and searches by it.
     */
    public MessageInfoHolder getMessage(Message message)
    {
    	return getMessage(message.makeMessageReference());
    }
    
    /**
     * Linear search over a copy of the list, so updates on other threads do not disturb it;
     * returns the first holder whose message equals the reference, or null. Null entries are
     * skipped.
     */
    public MessageInfoHolder getMessage(MessageReference reference)
    {
    	MessageInfoHolder messageTarget=null;
    	List<MessageInfoHolder> messagesCopy = new ArrayList<MessageInfoHolder>();
    	messagesCopy.addAll(this.messages);
    	synchronized (messagesCopy)
        {
    	 	for (MessageInfoHolder messageHolder:messagesCopy)
    	 	{
    	 		if (messageHolder!=null)
    	 		if (messageHolder.message.equalsReference(reference))
    	 		{
    	 			messageTarget=messageHolder;
    	 			break;
    	 		}
    	 	}
        }
    	return messageTarget;
    }
  
	public void setHeight()
    {
    	activity.runOnUiThread(
                new Runnable()
              {
                  public void run() 
                  { 	
                  } 
                });
    }
    
    /**
     * Same checks as copyOrMove but without the same-folder rule and with no changes made: false
     * for an empty list, an account without support, or any message without support, the last also
     * showing a toast.
     */
    public boolean checkCopyOrMovePossible(final List<MessageInfoHolder> messages, final FolderOperation operation)
    {
         if (messages.isEmpty()) 
         {
        	 return false;
         }

         boolean first = true;
         for (MessageInfoHolder holder : messages)
         {
        	 Message message = holder.message;
             if (first) 
             {
            	 // account is used cross-folder. We can safely assume it's the same for all messages (without checking).
            	 first = false;
               	 Account account = message.getFolder().getAccount();

        		 // account does not support the operation
                 if ((operation == FolderOperation.MOVE && !mController.isMoveCapable(account)) || (operation == FolderOperation.COPY && !mController.isCopyCapable(account))) 
                 {
                	 return false;
                 }
             }

             // We currently don't support moving/copying messages that have no UID.
             // this is because message sync works on UIDs, so messages without one
             // aren't synced to the server and as such can be lost in the future.
             if ((operation == FolderOperation.MOVE && !mController.isMoveCapable(message)) || (operation == FolderOperation.COPY && !mController.isCopyCapable(message))) 
             {
            	Toast toast = Toast.makeText(activity, R.string.move_copy_cannot_copy_unsynced_message, Toast.LENGTH_LONG);
                toast.show();
                return false;
             }
         } // for each message

         return true;
    }

	/**
	 * Only a single account becomes mAccount, with its auto-expand folder as mFolderName; with any
	 * other count both keep their previous values.
	 */
	public void setAccounts(Account[] accountdetailsTemp) {
		this.accounts=accountdetailsTemp;
		if (accounts.length==1)
		{
			this.mAccount=accounts[0];
			mFolderName=mAccount.getAutoExpandFolderName();
		}
		
	}

	/**
	 * Only messagenumber is reset; messagecount is left as it is.
	 */
	public void resetCount() 
	{
		messagenumber=0;
	}


	/**
	 * Opens the local folder, wraps it in a holder and closes it in finally, which runs after the
	 * holder is built; any failure is logged and gives null.
	 */
	public FolderInfoHolder getFolder(String folderName,Account account) 
	{
		LocalStore.LocalFolder mailboxFolder = null;
        try 
        {
        	LocalStore localstore = account.getLocalStore();
            mailboxFolder=localstore.getFolder(folderName);
            return new FolderInfoHolder(context, mailboxFolder, account);

        }
        catch (Exception e)
        {
            Log.e("k9", "getFolder("+ folderName+ ") goes boom: ",e);
        }
        finally
        {
            if (mailboxFolder != null) {
                mailboxFolder.close();
            }
        }

    	return null;
	}
}
