/*
 * Draws each event row from a String[] of title, date, extras and description, using colours from
 * the app config. The constructor turns the config's opacities and hex colours into ARGB strings
 * and builds the date formats once. getView inflates a new row for each position and colours it,
 * alternating the background by position. It then fills a day and month badge and, when asked, a
 * clock time from the row's date.
 */
package com.rallalia.mobappcreator.EventModule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.R;
import com.rallalia.mobappcreator.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventViewAdapter extends ArrayAdapter<String[]> {
    private final Context context;
    private final ArrayList<String[]> labels;
    private MainConfig appState;
    private int opacity;
    private String oddBackColor, evenBackColor;
    private String titleColor, descColor, descAlphaColor;
    private SimpleDateFormat df, month_date, time_date;
    private int borderOpacity;
    private String borderColor;
    private ColorFilter cfExtra;

    public EventViewAdapter(Context context, ArrayList<String[]> myArrayList) {
        super(context, R.layout.event_e_row, myArrayList);
        this.context = context;
        this.labels = myArrayList;
		this.appState = Utils.getAppConfig(context);
		// A row opacity of "0.5" gives (int)127.5 = 127. OR-ing 0x100 gives "17f", and dropping
		// the first digit leaves "7f", so a config colour "FFFFFF" becomes "#7fFFFFFF". The 0x100
		// keeps two digits, so opacity 10 yields "0a" rather than "a". Opacity 0 to 1 maps to
		// alpha 00 to ff.
		this.opacity = (int) (Float.valueOf(appState.getWs().getConfig().getRowOpacity())*255);
		this.oddBackColor = "#"+Integer.toHexString(this.opacity | 0x100).substring(1)+appState.getWs().getConfig().getRowOddColor();
		this.evenBackColor = "#"+Integer.toHexString(this.opacity | 0x100).substring(1)+appState.getWs().getConfig().getRowEvenColor();
		this.titleColor = "#"+appState.getWs().getConfig().getTitleFontColor();
		this.descColor = "#"+appState.getWs().getConfig().getDescriptionFontColor();
		// 256 | 191 gives "1bf", so the description colour gets a fixed alpha of "bf", about 75
		// percent; the clock icon and time use it.
		this.descAlphaColor = "#"+(Integer.toHexString(256 | 191).substring(1)+appState.getWs().getConfig().getDescriptionFontColor());
		
		// df must match the row's date text, month_date gives the short month name, and time_date
		// gives the 24-hour time.
		this.df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		month_date = new SimpleDateFormat("MMM");
		time_date = new SimpleDateFormat("HH:mm");
		
		borderOpacity = (int) (Float.valueOf(appState.getWs().getConfig().getBorderOpacity())*255);
		borderColor = "#"+Integer.toHexString(this.borderOpacity | 0x100).substring(1)+appState.getWs().getConfig().getBorderColor();
		
		// MULTIPLY tints the clock icon with the translucent description colour.
		cfExtra = new PorterDuffColorFilter(Color.parseColor(descAlphaColor), PorterDuff.Mode.MULTIPLY);
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.event_e_row, parent, false);
        
    	//Border color
		LinearLayout border = (LinearLayout) rowView.findViewById(R.id.border);
		GradientDrawable borderShape = (GradientDrawable) border.getBackground();
		borderShape.setStroke(1, Color.parseColor(this.borderColor));
        
        LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.date_container);
		GradientDrawable bgShape = (GradientDrawable) ll.getBackground();
		bgShape.setStroke(2, Color.parseColor(this.titleColor));
		
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        textView.setTextColor(Color.parseColor(this.titleColor));
        
        TextView textViewDesc = (TextView) rowView.findViewById(R.id.description);
        textViewDesc.setTextColor(Color.parseColor(this.descColor));
        
        TextView textViewDay = (TextView) rowView.findViewById(R.id.day);
        textViewDay.setTextColor(Color.parseColor(this.titleColor));
        
        TextView textViewMonth = (TextView) rowView.findViewById(R.id.month);
        textViewMonth.setBackgroundColor(Color.parseColor(this.titleColor));
        
        // Positions 0, 2, 4 and so on take oddBackColor, and the others take evenBackColor. The
        // month text and day background reuse the row colour, so the month shows in the row colour
        // on a title-coloured band.
        if(position % 2 == 0){
        	rowView.setBackgroundColor(Color.parseColor(this.oddBackColor));
        	textViewMonth.setTextColor(Color.parseColor(this.oddBackColor));
        	textViewDay.setBackgroundColor(Color.parseColor(this.oddBackColor));
        } else {
        	rowView.setBackgroundColor(Color.parseColor(this.evenBackColor));
        	textViewMonth.setTextColor(Color.parseColor(this.evenBackColor));
        	textViewDay.setBackgroundColor(Color.parseColor(this.evenBackColor));
        }
        
        Date pubDate = null;
		try {
			// The date must match "yyyy-MM-dd HH:mm:ss"; the month, day and optional time are all
			// taken from it. A date that doesn't leaves them empty.
			pubDate = df.parse(labels.get(position)[1]);
		} catch (ParseException e) {}
        // myDate is a separate Date with the same time as pubDate. With no parsed date, both the
        // month and the day stay empty.
        Date myDate = pubDate == null ? null : new Date(pubDate.getTime());
        String month_name = myDate == null ? "" : month_date.format(myDate);
        
        textViewMonth.setText(month_name.toUpperCase());
        // getDate gives the day of the month without padding, such as 5.
        textViewDay.setText(pubDate == null ? "" : String.valueOf(pubDate.getDate()));
        
        textView.setText(labels.get(position)[0]);
        textViewDesc.setText(labels.get(position)[3]);
        
        ImageView iconitoView = (ImageView) rowView.findViewById(R.id.iconito);
        TextView textViewExtra = (TextView) rowView.findViewById(R.id.extra_info);
        // The clock icon and time are shown only for a date with the extras containing "-showTime-";
        // otherwise both views are removed from layout.
        if(myDate != null && labels.get(position)[2].contains("-showTime-")){
        	String extra_time = time_date.format(myDate);
        	Drawable mDrawable = context.getResources().getDrawable(R.drawable.ic_clock);
        	// mutate gives this drawable its own state, so the filter does not tint other uses of
        	// ic_clock.
        	mDrawable.mutate().setColorFilter(cfExtra);
        	iconitoView.setImageDrawable(mDrawable);

        	textViewExtra.setTextColor(Color.parseColor(this.descAlphaColor));
        	textViewExtra.setText(extra_time);
        } else {
        	iconitoView.setVisibility(View.GONE);
        	textViewExtra.setVisibility(View.GONE);
        }
        return rowView;
    }
    
    @Override
    public int getCount() {
        // The count follows labels, the same list the base ArrayAdapter was given.
        return labels.size();
    }
}
