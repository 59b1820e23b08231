/*
 * Shows the messages stored in the account's local "LOCAL_VAULT" folder as a list, inside a
 * fragment whose host is the static activity field. When the host's manager has no account,
 * onCreateView inflates a different layout and builds no adapter, and the other lifecycle methods
 * then skip all list work. Otherwise onCreateView creates the adapter, onActivityCreated attaches
 * it and does the first load, and the static listDirty flag makes onResume or
 * setMenuVisibility(true) clear and reload. Tapping a row collects references to every loaded
 * message and opens the tapped one in a message view.
 */
package elite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyralin.R;
import com.cyralin.ReadOverviewActivity;
import com.cyralin.WatchOverviewActivity;
import com.fsck.k9.K9;
import com.fsck.k9.activity.MessageInfoHolder;
import com.fsck.k9.activity.MessageReference;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.helper.Contacts;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.store.LocalStore;

import java.util.ArrayList;
import java.util.List;

public class VaultFragment extends ListFragment implements AdapterView.OnItemClickListener {
	private Button mTutorialButton;
	/**
	 * Static, so it is shared by all instances; it must be set before onCreateView, because every
	 * lifecycle method here dereferences it without a null check.
	 */
	public static EntryPointActivity activity;
	/**
	 * Assigned only in onCreateView when an account exists, so it stays null in the no-account
	 * layout.
	 */
	MyMessageListAdapter adapter;
	public ExpandableListView elvContactEmails;
	private TextView tvNoContactEmails;
	
	/**
	 * Static, so code anywhere can mark every instance's list stale; it is cleared again by
	 * whichever reload runs next.
	 */
	public static boolean listDirty = false;
	List<MessageInfoHolder> messages= new ArrayList<MessageInfoHolder>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.v("VaultFragment","OnCreate");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Nothing is wired without an account, since onCreateView then built no adapter and
	    // inflated the other layout.
	    if(activity.getManager().mAccount!=null){
	    	getListView().setAdapter(adapter);
	    	getListView().setOnItemClickListener(this);
			loadMessagesFromVault();
			Log.v("VaultFragment","OnActivityCreate");
	    }
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(activity.getManager().mAccount!=null){
			Log.v("VaultFragment","OnResume");
			if(listDirty){
				// Cleared first because loadMessagesFromVault appends to the adapter's list;
				// without the clear each reload would duplicate every row.
				adapter.messages.clear();
	    		loadMessagesFromVault();
	    		listDirty = false;
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		// The account check decides the layout, and with it whether the list views, tutorial
		// buttons and adapter exist at all.
		if(activity.getManager().mAccount==null){
			v = inflater.inflate(R.layout.unifiedinbox, null);
		}
		else{
			v = inflater.inflate(R.layout.vaultfragment, null);
			tvNoContactEmails = (TextView) v.findViewById(R.id.tvNoContactEmails1);
		    elvContactEmails = (ExpandableListView) v.findViewById(R.id.lContactEmails1);	
		    
			mTutorialButton = (Button) v.findViewById(R.id.showYouTube);
		    mTutorialButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View view) {
		        	((K9) getActivity().getApplication()).sendEvent(
		                    K9.TrackerName.APP_TRACKER, "Tutorial", "Watch", "Vault Fragment", 0L);
		        	Intent myIntent = new Intent(activity, WatchOverviewActivity.class);
	    			myIntent.putExtra("Subject", 1);
		    		// The view intent is resolved by the system, so a browser or video app can
		    		// handle the watch page, and the fullscreen extra is passed along for it.
		    		String vidName = "6D_YoCOV308";
		    		Intent intent = new Intent(Intent.ACTION_VIEW);
		    		intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + vidName));
		    		intent.putExtra("force_fullscreen",true);
		        	startActivity(intent);
		        }
		    });
		    // The field is reused, so after this line it refers to the read-overview button, not
		    // the video button.
		    mTutorialButton = (Button) v.findViewById(R.id.showReadOverview);
		    mTutorialButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View view) {
		        	((K9) getActivity().getApplication()).sendEvent(
		                    K9.TrackerName.APP_TRACKER, "Tutorial", "Read", "Vault Fragment", 0L);
		        	Intent myIntent = new Intent(activity, ReadOverviewActivity.class);
	    			myIntent.putExtra("Subject", 1);
		    		startActivity(myIntent);
		        }
		    });
			// Created here, ahead of onActivityCreated, which sets it on the list and loads
			// messages into it.
			adapter = new MyMessageListAdapter(MessagingController.getInstance(activity.getApplication()), activity);
			Log.v("VaultFragment","OnCreateView");
		}
		return v;
	}
	protected void loadMessagesFromVault() {
		
		try {
			// On a MessagingException the trace is printed, rows added before the failure stay in
			// the list and the adapter is not notified.
			Message[] messages = activity.getManager().mAccount.getLocalStore().getFolder("LOCAL_VAULT").getMessagesFromVault(false);
			MessageInfoHolder m;
	        for (Message message : messages) {
	        	// Messages carrying the E_CALENDAR_EMAIL flag are left out of the list.
	        	if(!message.isSet(Flag.E_CALENDAR_EMAIL)){
		        	m = new MessageInfoHolder();
		            populate(m,message);
		            adapter.messages.add(m);
	        	}
	        	else continue;
	        }
	        adapter.notifyDataSetChanged();
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The cast requires a LocalStore.LocalMessage; a ClassCastException is not caught here,
	 * because only MessagingException is handled. Contact names are looked up only when
	 * K9.showContactName() is true; otherwise a null helper goes to toFriendly.
	 */
	public void populate(MessageInfoHolder target, Message m) {
		Contacts contactHelper = null;
        if (K9.showContactName()) {
            contactHelper = Contacts.getInstance(activity);
        }
        try {
        	LocalStore.LocalMessage message = (LocalStore.LocalMessage)m;
            target.message = message;
            target.compareDate =  message.getSentDate();
            // Falls back to the internal date when the message has no sent date.
            if (target.compareDate == null) {
            	 target.compareDate =  message.getInternalDate();
            }
            target.folder= null;
            target.read = message.isSet(Flag.SEEN);
            target.answered = message.isSet(Flag.ANSWERED);
            target.flagged = message.isSet(Flag.FLAGGED);
            target.downloaded = message.isSet(Flag.X_DOWNLOADED_FULL);
            target.partially_downloaded = message.isSet(Flag.X_DOWNLOADED_PARTIAL);
            Address[] addrs = message.getFrom();

            if (addrs.length > 0) {
            	CharSequence to = Address.toFriendly(message.getRecipients(Message.RecipientType.TO), contactHelper);
                target.compareCounterparty = to.toString();
                target.sender = new SpannableStringBuilder(activity.getString(R.string.message_to_label)).append(to);
            } 
            else {
            	target.sender = Address.toFriendly(addrs, contactHelper);
                target.compareCounterparty = target.sender.toString();
            }
            target.sender = Address.toFriendly(addrs, contactHelper);
            target.compareCounterparty = target.sender.toString();
            // The sender address is the first From address, or, when there are none, the
            // counterparty text.
            if (addrs.length > 0) {
            	target.senderAddress = addrs[0].getAddress();
            } 
            else {
            	target.senderAddress = target.compareCounterparty;
            }
            target.uid = message.getUid();
            target.account = null;
        } catch (MessagingException me) {
        	Log.w("k9", "Unable to load message info", me);
        }
	}

	@Override
	public void setMenuVisibility(boolean isVisible){
	    super.setMenuVisibility(isVisible);
	    // This can be called while the fragment is detached, when getActivity() is null and the
	    // tracker cannot be reached.
	    if (getActivity() == null)
	        return;
	    if(isVisible){
	    	((K9) getActivity().getApplication()).sendScreen(
	                K9.TrackerName.APP_TRACKER, "Vault");
	        // Same reload as onResume, so paging back to this tab also picks up changes. Without an
	        // account there is no adapter, so the flag waits.
	        if(listDirty && adapter != null){
	    		adapter.messages.clear();
	    		loadMessagesFromVault();
	    		listDirty = false;
	    	}
	    }
	}
	
	public void setupExpandableListView()
	{
		
		// The host activity receives group clicks; elvContactEmails is only set by onCreateView
		// when an account exists, so this must run after that.
		elvContactEmails.setOnGroupClickListener(activity);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(activity!=null){
			((K9) activity.getApplication()).sendEvent(
	                K9.TrackerName.APP_TRACKER, "Vault", "View Message", "Pending", 0L);
		}
		// The position indexes the adapter, which holds the holders in the order
		// loadMessagesFromVault added them.
		MessageInfoHolder message=(MessageInfoHolder)adapter.getItem(position);
			onOpenMessage(message,position); 
	}
	/**
	 * References are built for every loaded message, in list order and while holding the list's
	 * lock, so the message view gets the whole list along with the tapped message. The view is
	 * started from ExpandableMessageListAdapter's static activity and is passed the host
	 * activity's intent extras.
	 */
	private void onOpenMessage(MessageInfoHolder message, int position) {
		ArrayList<MessageReference> messageRefs = new ArrayList<MessageReference>();
		synchronized(adapter.messages) {
			for(MessageInfoHolder holder:adapter.messages){
				MessageReference ref = holder.message.makeMessageReference();
				messageRefs.add(ref);
			}
		}
		MessageReference ref = message.message.makeMessageReference();
		MyMessageView.actionView(ExpandableMessageListAdapter.activity, ref, messageRefs, activity.getIntent().getExtras());
	}
}
