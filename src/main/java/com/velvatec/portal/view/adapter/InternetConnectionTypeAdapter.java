/*
 * Supplies four fixed rows for an AdapterView listing internet connection choices: automatic,
 * provider login, bridge to an existing router and static IP, each with its own text and icon.
 * Positions are public constants, so callers can map a selected position back to a choice. Row
 * views are recycled, and each one carries a ViewHolder in its tag.
 */
package com.velvatec.portal.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;

public class InternetConnectionTypeAdapter extends BaseAdapter {
	public final static int AUTO_POSITION = 0;
	public final static int LOGIN_POSITION = 1;
	public final static int BRIDGE_POSITION = 2;
	public final static int STATIC_IP_POSITION = 3;

	@Override
	public int getCount() {
		// Fixed at 4 to match constants 0 to 3. Adding a choice needs a new constant, a new count
		// and a new switch case.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// The item is the boxed position itself, and getItemId also returns the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a newly inflated view runs findViewById; a reused view gets its holder back from
		// the tag.
		if (convertView == null) {
			Context context = parent.getContext();
			convertView = LayoutInflater.from(context).inflate(R.layout.internet_connection_type_item, parent, false);
			ImageView icon = (ImageView) convertView.findViewById(R.id.item_image);
			TypefacedTextView describe = (TypefacedTextView) convertView.findViewById(R.id.item_text);
			viewHolder = new ViewHolder(describe, icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Text and icon are both set on every call, because a recycled view still shows the
		// previous row's content.
		switch (position) {
			case AUTO_POSITION:
				viewHolder.describe.setText(R.string.auto);
				viewHolder.icon.setImageResource(R.mipmap.earth);
				break;
			case LOGIN_POSITION:
				viewHolder.describe.setText(R.string.enter_my_internet_provider_login);
				viewHolder.icon.setImageResource(R.mipmap.copy);
				break;
			case BRIDGE_POSITION:
				viewHolder.describe.setText(R.string.use_existing_router_bridge);
				viewHolder.icon.setImageResource(R.mipmap.vertical);
				break;
			case STATIC_IP_POSITION:
				viewHolder.describe.setText(R.string.configure_static_ip);
				viewHolder.icon.setImageResource(R.mipmap.print);
				break;
		}
		return convertView;
	}

	static class ViewHolder {
		final ImageView icon;
		final TypefacedTextView describe;
		ViewHolder(TypefacedTextView describe, ImageView icon) {
			this.describe = describe;
			this.icon = icon;
		}
	}
}
