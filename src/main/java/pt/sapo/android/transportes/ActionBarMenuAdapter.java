/*
 * Adapts a list of ActionBarMenuItem for the action bar's list navigation. The closed view and the
 * drop-down rows both come from the platform's simple spinner layouts, and one shared binding step
 * then fills each with its item's title and icon.
 */
package pt.sapo.android.transportes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The action bar's list navigation: each row shows its item's icon and title.
 */
public class ActionBarMenuAdapter extends ArrayAdapter<ActionBarMenuItem> {

	public ActionBarMenuAdapter(Context context, ArrayList<ActionBarMenuItem> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindItem(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindItem(position, super.getDropDownView(position, convertView, parent));
	}

	/**
	 * The cast holds because both platform layouts are a single TextView. The icon goes in the
	 * left drawable slot, and the 0 ids leave the other three slots empty.
	 */
	private View bindItem(int position, View view) {
		ActionBarMenuItem item = getItem(position);
		TextView textView = (TextView) view;
		textView.setText(item.getTitle());
		textView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
		return view;
	}
}
