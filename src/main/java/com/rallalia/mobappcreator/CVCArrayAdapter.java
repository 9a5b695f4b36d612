package com.rallalia.mobappcreator;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List rows of {name, icon URL} in the configured row colours; the icon is the saved image of its
 * URL.
 */
public class CVCArrayAdapter extends ArrayAdapter<String[]> {
	private final Context context;
	private final ArrayList<String[]> rows;
	private final boolean hasIcons;
	private final MainConfig appState;
	private String oddBackColor, evenBackColor, textColor;

	/**
	 * @param rowColor  RRGGBB of every row, or "-1" for the configured odd and even colours
	 * @param textColor RRGGBB of the names, or "" for the configured title colour
	 */
	public CVCArrayAdapter(Context context, ArrayList<String[]> rows, boolean hasIcons, String rowColor, String textColor) {
		super(context, R.layout.cvc_row, rows);
		this.context = context;
		this.rows = rows;
		this.hasIcons = hasIcons;
		this.appState = Utils.getAppConfig(context);
		JSONConfig config = appState.getWs().getConfig();
		// The configured opacity, 0 to 1, as a two-digit hex alpha before the RRGGBB
		String alpha = Integer.toHexString((int) (Float.valueOf(config.getRowOpacity()) * 255) | 0x100).substring(1);
		this.oddBackColor = "#" + alpha + (rowColor.equals("-1") ? config.getRowOddColor() : rowColor);
		this.evenBackColor = "#" + alpha + (rowColor.equals("-1") ? config.getRowEvenColor() : rowColor);
		this.textColor = "#" + (textColor.equals("") ? config.getTitleFontColor() : textColor);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = LayoutInflater.from(context).inflate(R.layout.cvc_row, parent, false);
		rowView.setBackgroundColor(Color.parseColor(position % 2 == 0 ? oddBackColor : evenBackColor));

		TextView name = (TextView) rowView.findViewById(R.id.cvc_name);
		name.setText(rows.get(position)[0]);
		name.setTextColor(Color.parseColor(textColor));

		ImageView icon = (ImageView) rowView.findViewById(R.id.cvc_icon);
		if (hasIcons)
			icon.setImageDrawable(Utils.loadDrawableFromFile(context, appState, rows.get(position)[1]));
		else
			icon.setVisibility(View.GONE);
		return rowView;
	}
}
