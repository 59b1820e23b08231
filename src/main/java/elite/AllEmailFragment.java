/*
 * Shows all emails in an expandable list whose adapter and group-click handling come from the
 * static EntryPointActivity field, which must be set before the view is created. A toggle button
 * expands or collapses every group and flips the expandall flag after each click. A quick-scroll
 * button hands the adapter's full and unread message lists to another activity through its static
 * fields, then starts it. The instance is retained, so its fields survive re-creation of the host
 * activity while views are rebuilt in onCreateView.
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

public class AllEmailFragment extends Fragment {

	/**
	 * Static host reference used by setupExpandableListView, setupAllEmail and quickScrollUnread;
	 * a null value here fails on the first view creation.
	 */
	public static EntryPointActivity activity;

	private TextView tvNoEmails;
	private ExpandableListView elvAllEmails;

	private Button mQuickScrollButton;

	public Button mExpandAll;

	/**
	 * false means groups are collapsed; it starts false and is flipped after each toggle.
	 */
	protected boolean expandall;
	ExpandableMessageListAdapter adapter = null;




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setRetainInstance(true);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.allemailfragment, null);

		tvNoEmails = (TextView) v.findViewById(R.id.tvNoFlaggedEmails1);
		elvAllEmails = (ExpandableListView) v.findViewById(R.id.lAllEmailsForLastWeek1);

		mQuickScrollButton = (Button)v.findViewById(R.id.flashunreadallemail);
		mQuickScrollButton.setText(R.string.quickscrollunread);
		mQuickScrollButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				quickScrollUnread();

			}});


		mExpandAll = (Button)v.findViewById(R.id.expandallall);
		mExpandAll.setText(R.string.expandall);
		mExpandAll.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View view) {

				if (expandall)
				{
					collapseAll();
				}
				else //collapsed
				{
					expandAll();
				}
				expandall = !expandall;

			}});


		// The adapter must be obtained first, because setupExpandableListView may disable
		// mExpandAll before the button is passed to the activity.
		setupExpandableListView();
		setupAllEmail();

		return v;

	}

	private void setupAllEmail() {

		activity.setupAllEmails(mExpandAll);
	}

	protected void expandAll() {
		int count = adapter.getGroupCount();
		// Counts 1 to count but expands index position - 1, so 3 groups expand indices 0, 1 and 2.
		for (int position = 1; position <= count; position++)
		{
			elvAllEmails.expandGroup(position - 1);
		}
		// Heights are recalculated after every expand or collapse, since group sizes change.
		Utility.setInitialListViewHeightForGroups(elvAllEmails);
		mExpandAll.setText(R.string.collapseall);
	}
	protected void collapseAll() {
		int count = adapter.getGroupCount();
		for (int position = 1; position <= count; position++)
		{
			elvAllEmails.collapseGroup(position - 1);
		}
		Utility.setInitialListViewHeightForGroups(elvAllEmails);
		mExpandAll.setText(R.string.expandall);
	}

	protected void quickScrollUnread() {


		ArrayList<MessageInfoHolder> refs = adapter.getAllMessages();

		MessageInfoHolder holder = new MessageInfoHolder();
		holder.message = null;
		// The same placeholder with a null message is added to any empty list, so each list handed
		// over holds at least one entry.
		if (refs.size() == 0)
			refs.add(holder);

		// Both lists are passed through static fields rather than intent extras and must be set
		// before the activity starts.
		k.k.sharma.corouselpagerkk.MainActivity.refs = refs;


		ArrayList<MessageInfoHolder> unreadRefs = adapter.getAllUnreadMessages();

		if (unreadRefs.size() == 0)
			unreadRefs.add(holder);

		k.k.sharma.corouselpagerkk.MainActivity.unreadsrefs = unreadRefs;

		Intent i = new Intent(activity, k.k.sharma.corouselpagerkk.MainActivity.class);

		startActivityForResult(i, 0);

	}


	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);

		// Before attachment there is no activity to reach the application, so nothing is reported.
		if (this.getActivity() == null)
			return;
		else if (menuVisible) {
			//GA
			K9 app = (K9) this.getActivity().getApplication();
			app.sendScreen(K9.TrackerName.APP_TRACKER, "All Email");;

		}
	}


	private void setupExpandableListView() {

		elvAllEmails.setOnGroupClickListener(activity);	
		adapter = activity.setAllEmailFragmentAdapter(elvAllEmails);


		// With no groups there is nothing to expand, so the toggle is disabled.
		if (adapter.getGroupCount() == 0)
			mExpandAll.setEnabled(false);
	}








}
