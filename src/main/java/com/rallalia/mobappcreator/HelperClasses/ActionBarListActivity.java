package com.rallalia.mobappcreator.HelperClasses;

import android.support.v7.app.ActionBarActivity;

/**
 * An activity with an action bar whose layout holds a list with the id android.R.id.list.
 */
public class ActionBarListActivity extends ActionBarActivity {
}
