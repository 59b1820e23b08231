/*
 * Lists the LOCAL_VAULT messages flagged as calendar e-mail. With no account on the static
 * activity's manager, only a placeholder layout is shown and no adapter is built. Otherwise
 * onCreateView builds the adapter, onActivityCreated attaches it and loads the rows, and onResume
 * or a visible menu reloads them while the static listDirty flag is set. populate copies the
 * fields of each message into a MessageInfoHolder. A tap opens the message along with references
 * to every listed message.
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

/**
 * Lists the calendar e-mails kept in the local vault.
 * 
 */
public class CalendarFragment extends ListFragment implements AdapterView.OnItemClickListener {

	/**
	 * The adapter stays null when there is no account, because onCreateView only builds it on the
	 * account path.
	 */
	MyMessageListAdapter adapter; 
	public static EntryPointActivity activity;
	List <MessageInfoHolder> messages = new ArrayList<MessageInfoHolder>();
	/**
	 * This flag is shared by all instances. While it is true, the next onResume or visible menu
	 * clears the rows, loads them again and resets the flag.
	 */
	public static boolean listDirty;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	/**
	 * This runs after onCreateView, so with an account the adapter already exists when it is
	 * attached here.
	 */
	@Override	
	public void onActivityCreated(Bundle savedInstanceState){ 
		super.onActivityCreated(savedInstanceState);

		if(activity.getManager().mAccount != null){
			getListView().setAdapter(adapter);
			getListView().setOnItemClickListener(this);
			loadMessagesFromVault();	
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v;
		// This checks the same condition as onActivityCreated and onResume, so the layout choice
		// and the adapter use stay in step.
		if(activity.getManager().mAccount == null){
			v = inflater.inflate(R.layout.unifiedinbox, null);
		}
		else{
			v = inflater.inflate(R.layout.calendarfragment, null);
			Button tutorialButton = (Button) v.findViewById(R.id.showYouTube);
			tutorialButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((K9) getActivity().getApplication())
					.sendEvent(K9.TrackerName.APP_TRACKER,
							"Tutorial", "Watch",
							"Calendar Fragment", 0);
					new Intent(activity,
							WatchOverviewActivity.class).putExtra(
									"Subject", 2);
					Intent playIntent = new Intent(
							Intent.ACTION_VIEW);
					playIntent
					.setData(Uri
							.parse("https://www.youtube.com/watch?v=8ARzn1MgoZw"));
					playIntent.putExtra("force_fullscreen", true);
					startActivity(playIntent);
				}
			});

			tutorialButton = (Button) v.findViewById(R.id.showReadOverview);

			tutorialButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((K9) getActivity().getApplication())
					.sendEvent(K9.TrackerName.APP_TRACKER,
							"Tutorial", "Read",
							"Calendar Fragment", 0);
					Intent intent = new Intent(activity,
							ReadOverviewActivity.class);
					intent.putExtra("Subject", 2);
					startActivity(intent);
				}
			});

			
			
			adapter = new MyMessageListAdapter(MessagingController.getInstance(activity.getApplication()), activity);
			// Builds the adapter with isVaultAdapter set to false.
			adapter.isVaultAdapter = false;
		}
		return v;
	}

	@Override
	public void onResume(){
		super.onResume();
		if(activity.getManager().mAccount != null){
			Log.v("VaultFragment", "OnResume");
			// The rows are cleared first because loadMessagesFromVault appends to
			// adapter.messages, and would otherwise duplicate every message.
			if(listDirty){
				adapter.messages.clear();
				loadMessagesFromVault();
				listDirty = false;
			}
		}
	}


	/**
	 * Reads the calendar messages of the LOCAL_VAULT folder and appends those flagged E_CALENDAR_EMAIL. On
	 * MessagingException the stack trace is printed and any rows already appended stay.
	 */
	protected void loadMessagesFromVault(){
		Message[] messages;
		try {
			messages = activity.getManager().mAccount.getLocalStore().getFolder("LOCAL_VAULT").getMessagesFromVault(true);

			for (Message message: messages ){
				// Only messages with E_CALENDAR_EMAIL set become rows, and all others are skipped.
				if(message.isSet(Flag.E_CALENDAR_EMAIL)){
					MessageInfoHolder m = new MessageInfoHolder();
					populate(m, message);
					adapter.messages.add(m);
				}
			}

			// The list is notified once, after every matching message has been added.
			adapter.notifyDataSetChanged();

		} catch (MessagingException e) {
			e.printStackTrace();
		}



	}

	public void populate(MessageInfoHolder target, Message m){
		Contacts contactHelper = null;
		// contactHelper stays null unless contact names are shown, and Address.toFriendly then
		// receives that null.
		if (K9.showContactName()) {
			contactHelper = Contacts.getInstance(activity);
		}
		try
		{
			LocalStore.LocalMessage message = (LocalStore.LocalMessage) m;
			target.message = message;
			// The sent date is used for sorting when it exists, and the internal date takes its
			// place when it is null.
			target.compareDate = message.getSentDate();
			if (target.compareDate == null)
			{
				target.compareDate = message.getInternalDate();
			}
			target.folder = null;
			target.read = message.isSet(Flag.SEEN);
			target.answered = message.isSet(Flag.ANSWERED);
			target.flagged = message.isSet(Flag.FLAGGED);
			target.downloaded = message.isSet(Flag.X_DOWNLOADED_FULL);
			target.partially_downloaded = message.isSet(Flag.X_DOWNLOADED_PARTIAL);

			Address[] addrs = message.getFrom();
			// Mail the account's own address sent shows the TO recipients after the to label.
			// Other mail shows its sender.
			if (addrs.length > 0 && addrs[0].getAddress().equalsIgnoreCase(activity.getManager().mAccount.getEmail()))
			{
				{
					CharSequence to =
							Address.toFriendly(message.getRecipients(Message.RecipientType.TO), contactHelper);
					target.compareCounterparty = to.toString();
					target.sender = new SpannableStringBuilder(activity.getString(R.string.message_to_label)).append(to);
				}

			}
			else
			{
				target.sender = Address.toFriendly(addrs, contactHelper);
				target.compareCounterparty = target.sender.toString();
			}

			// The first From address becomes senderAddress, even for mail the account itself sent.
			if (addrs.length > 0)
			{
				target.senderAddress = addrs[0].getAddress();
			}
			else
			{
				// With no From address, the display text of the counterparty stands in as the
				// sender address.
				target.senderAddress = target.compareCounterparty;
			}

			target.uid = message.getUid();
			// Folder and account are left null for vault rows.
			target.account = null;
		}
		catch (MessagingException me)
		{
			// If a MessagingException occurs, the holder keeps the fields assigned before the
			// failure.
			Log.w("k9", "Unable to load message info", me);
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getActivity() != null && menuVisible) {
			((K9) getActivity().getApplication()).sendScreen(K9.TrackerName.APP_TRACKER, "Calendar Vault");
			// The adapter null check covers the no-account path, where no adapter exists.
			if(listDirty && adapter != null){
				adapter.messages.clear();
				loadMessagesFromVault();
				listDirty = false;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (activity != null)
			((K9) activity.getApplication())
			.sendEvent(K9.TrackerName.APP_TRACKER, "Calendar", "View Message", "Pending", 0l);				
		// position indexes adapter.messages.
		MessageInfoHolder message = (MessageInfoHolder) adapter.getItem(position);
		// The position is passed on but is not used when the message is opened.
		onOpenMessage(message, position);
	}
	private void onOpenMessage(MessageInfoHolder message, int position) 
	{
		ArrayList<MessageReference> messageRefs = new ArrayList<MessageReference>();
		// The list is locked while its references are copied, so the copy sees a stable set of
		// rows.
		synchronized (adapter.messages)
		{
			for (MessageInfoHolder holder : adapter.messages)
			{
				MessageReference ref = holder.message.makeMessageReference();
				messageRefs.add(ref);
			}
		}

		// The tapped message is passed as the one to show, and messageRefs lets the viewer move
		// through every listed message.
		MessageReference ref = message.message.makeMessageReference();
		// Opens the message using the activity held statically by ExpandableMessageListAdapter and
		// the extras of the host activity's intent.
		MyMessageView.actionView(ExpandableMessageListAdapter.activity, ref, messageRefs, activity.getIntent().getExtras());
	}


}
