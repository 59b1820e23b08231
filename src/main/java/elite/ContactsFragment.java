/*
 * Shows the contact message groups in an expandable list whose adapter and group-click handling
 * come from the static EntryPointActivity, which must be assigned before the view is created. One
 * button toggles expanding or collapsing every group. The other button hands all messages and all
 * unread messages to the pager activity through its static fields and then starts it. The instance
 * is retained across configuration changes.
 */
package elite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyralin.R;
import com.fsck.k9.K9;
import com.fsck.k9.activity.MessageInfoHolder;

import java.util.ArrayList;

public class ContactsFragment extends Fragment {
	private TextView tvNoContactEmails;

	private Button mQuickScrollButton, mExpandAll;
	
	public ExpandableListView elvContactEmails;
	
	ExpandableMessageListAdapter adapter = null;
	/**
	 * Tracks which action the toggle button performs next. It is flipped after each click,
	 * matching the button text that expandAll and collapseAll set.
	 */
	private boolean expandall=false;
	public static EntryPointActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.contactsfragment, null);

		tvNoContactEmails = (TextView) v.findViewById(R.id.tvNoContactEmails1);
		elvContactEmails = (ExpandableListView) v
				.findViewById(R.id.lContactEmails1);
		mQuickScrollButton = (Button) v.findViewById(R.id.flashunreadcontacts1);
		mExpandAll = (Button) v
				.findViewById(R.id.expandallcontacts);

		mQuickScrollButton.setText(R.string.quickscrollunread);
		mExpandAll.setText(R.string.expandall);
		
		mQuickScrollButton.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View view) 
			{
				DoHyperScroll();
			}
		});
		
		mExpandAll.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View view) 
			{
				if(expandall)
					collapseAll();
				else
					expandAll();							
				expandall=!expandall;
			}
		});
		setupExpandableListView();
		setupContactEmail();
		return v;
	}

	protected void expandAll() {
		int count = adapter.getGroupCount();
		// Positions run from 1 to count and the group index is position - 1, so with 3 groups it
		// expands 0, 1 and 2. The list height is then recomputed for the new set of visible rows.
		for (int position = 1; position <= count; position++)
			elvContactEmails.expandGroup(position - 1);
		Utility.setInitialListViewHeightForGroups(elvContactEmails);
		mExpandAll.setText(R.string.collapseall);
	}

	protected void collapseAll() {
		int count = adapter.getGroupCount();
		for (int position = 1; position <= count; position++)
			elvContactEmails.collapseGroup(position - 1);
		Utility.setInitialListViewHeightForGroups(elvContactEmails);
		mExpandAll.setText(R.string.expandall);

	}

	protected void DoHyperScroll() 
	{
		ArrayList<MessageInfoHolder> refs = adapter
				.getAllMessages();
		adapter.getAllMessages();
		k.k.sharma.corouselpagerkk.MainActivity.emptyContent="No unread contact messages";
		
		// placeholder entry so the pager never gets an empty list
		MessageInfoHolder holder	= new MessageInfoHolder();
		holder.message=null;
		
		if(refs.size()==0)
			refs.add(holder);
		
		k.k.sharma.corouselpagerkk.MainActivity.refs = refs;

		ArrayList<MessageInfoHolder> unreadsrefs = adapter
				.getAllUnreadMessages();
		if(unreadsrefs.size()==0)
			unreadsrefs.add(holder);
		
		k.k.sharma.corouselpagerkk.MainActivity.unreadsrefs = unreadsrefs;
		// The lists are stored before the intent is sent because the pager reads them from its
		// static fields, not from the intent.
		Intent i = new Intent(activity, k.k.sharma.corouselpagerkk.MainActivity.class);
		startActivityForResult(i, 0);

	}

	@Override
    public void setMenuVisibility(final boolean visible) 
    {
        super.setMenuVisibility(visible);
        // Reports the screen only when it becomes visible while attached, since getActivity is
        // null otherwise.
        if (getActivity() != null && visible) 
        {
			((K9)(getActivity().getApplication())).sendScreen(K9.TrackerName.APP_TRACKER, "Contacts");
		}
    }
	
	private void setupContactEmail() {
		activity.setupContactEmail(tvNoContactEmails, mExpandAll);
	}

	public void setupExpandableListView() 
	{
		elvContactEmails.setOnGroupClickListener(activity);
		adapter=activity.setContactsFragmentAdapter(elvContactEmails);
		// With no groups there is nothing to expand, so the toggle button is disabled.
		if(adapter.getGroupCount()==0)
			mExpandAll.setEnabled(false);
	}
	

}
