/*
 * Shows a list of messages as rows with sender, subject and date, coloured by whether it is the
 * vault's list or the calendar's.
 */
package elite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyralin.R;
import com.fsck.k9.activity.MessageInfoHolder;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.helper.MessageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the Vault and Calendar pages: sender, subject and date of each message. Vault rows
 * and calendar rows have their own colour.
 */
public class MyMessageListAdapter extends BaseAdapter {
	/**
	 * Filled by callers; they must call notifyDataSetChanged after changing it.
	 */
	public final List<MessageInfoHolder> messages = new ArrayList<MessageInfoHolder>();
	/** True for the vault's list; the Calendar page sets it false. */
	public boolean isVaultAdapter = true;
	/**
	 * Used to inflate rows and to format dates.
	 */
	private final EntryPointActivity activity;

	public MyMessageListAdapter(MessagingController controller, EntryPointActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in messages.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.vault_row, parent, false);
		}
		MessageInfoHolder holder = messages.get(position);
		// Set on every bind so a recycled row always matches the current flag.
		row.setBackgroundResource(isVaultAdapter ? R.color.vault_row : R.color.calendar_row);
		((TextView) row.findViewById(R.id.message_sender)).setText(holder.sender);
		((TextView) row.findViewById(R.id.message_subject)).setText(holder.message.getSubject());
		((TextView) row.findViewById(R.id.message_date)).setText(holder.getDate(MessageHelper.getInstance(activity)));
		return row;
	}
}
